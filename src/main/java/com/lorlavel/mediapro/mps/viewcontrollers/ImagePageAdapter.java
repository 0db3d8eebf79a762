/*
 * Feeds a ViewPager from a list of image URLs and a matching list of ImageViews, one per position.
 * The URL list belongs to the caller and decides getCount; populateArrayWithEmptyImages must grow
 * the ImageView list before the pager asks for a new position. instantiateItem starts loading the
 * position's URL into its ImageView, with a loading placeholder, and adds the view at 70% of the
 * screen size read in the constructor. The page key is the ImageView itself, so isViewFromObject
 * compares identity, and destroyItem detaches the view and drops its drawable.
 */
package com.lorlavel.mediapro.mps.viewcontrollers;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlavel.mediapro.mps.AppController;
import com.lorlavel.mediapro.mps.R;
import com.lorlavel.utils.urlimageview.UrlImageViewHelper;

import java.util.ArrayList;

public class ImagePageAdapter extends PagerAdapter{
	
	private Context mContext;
	private ArrayList<String> mImageURLS;
	public ArrayList<ImageView> mImages;
	
	private int width;
	private int height;

	private AppController applicationState;
	
	public ImagePageAdapter(Context context, ArrayList<String> imageURLs){
		mContext = context;
		mImageURLS = imageURLs;
		mImages = new ArrayList<ImageView>();
		applicationState = (AppController)mContext.getApplicationContext();
				
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    // Read once, so a later rotation does not change the page size.
	    width = display.getWidth();
	    height = display.getHeight();
	}
	
	/**
	 * Call this only after the URLs are added; instantiateItem indexes mImages by position. Views
	 * are added only for positions that have none yet, so a reload reuses the earlier ones.
	 */
	public void populateArrayWithEmptyImages(){
	    for(int i = mImages.size(); i<mImageURLS.size(); i++){
	        ImageView img = new ImageView(mContext);
	        mImages.add(img);
	    }
	}
	
	@Override
	public int getCount(){
		return mImageURLS.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object){
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position){
	    System.gc();
        UrlImageViewHelper.setUrlDrawable(mImages.get(position),mImageURLS.get(position),R.drawable.loading,null);
	    // Each page is 70% of each screen dimension. For example, a 1080 x 1920 display gives 756
	    // x 1344 pixels.
	    container.addView(mImages.get(position), new RelativeLayout.LayoutParams((int)(width*0.70f), (int)(height*0.70f)));
		return mImages.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object){
		container.removeView((View) object);
	
		// The ImageView stays in mImages, so instantiateItem can reuse it for this position.
		mImages.get(position).setImageDrawable(null);
        System.gc();
	}

}
