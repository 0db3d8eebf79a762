/*
 * Shows a swipeable gallery of remote images for a slug, with one dot per image and a close
 * button. The constructor inflates the layout and wires the close button. initGallery must run
 * next, because it creates the URL list and the adapter, and both the close handler and
 * LoadJSONTask use them. setImages starts LoadJSONTask, which reads a JSON array of image URLs off
 * the UI thread. onPostExecute then refills the shared URL list, grows the adapter's ImageViews,
 * re-sets the adapter and rebuilds the dots, whose colors follow the selected page. Closing clears
 * galleryOpened, fades out and drops every loaded drawable.
 */
package com.lorlavel.mediapro.mps.viewcontrollers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlavel.mediapro.mps.AppController;
import com.lorlavel.mediapro.mps.JSONParser;
import com.lorlavel.mediapro.mps.R;
import com.lorlavel.utils.urlimageview.UrlImageViewHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GalleryActivity{

    private Context mContext;
    private AppController applicationState;
    public View view;
    public RelativeLayout rlayout;

    public ViewPagerGallery viewPagerGallery;
    public ImagePageAdapter adapter;

    private ArrayList<String> images;
    private String mSlug;

    private Button closeButton;

    private LinearLayout mDotsLayout;
    /**
     * Rebuilt on each load, one TextView per URL; index i is the dot for page i.
     */
    public TextView[] mDotsText;
    public int mDotsCount;

    public GalleryActivity(Context mcontext){
        mContext = mcontext;
        applicationState = (AppController) mContext.getApplicationContext();

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view = inflater.inflate(R.layout.layout_viewpager_gallery,null);
        rlayout = (RelativeLayout)view.findViewById(R.id.galleryRelLayout);
        mDotsLayout = (LinearLayout)view.findViewById(R.id.image_count);

        closeButton = (Button)view.findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        applicationState.mainActivity.runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                applicationState.galleryOpened = false;
                                fadeOut();
                                // Only the ImageView list is null-checked; adapter itself must
                                // exist, so closing before initGallery throws a
                                // NullPointerException.
                                if(adapter.mImages!=null){
                                    for (int i = 0; i<adapter.mImages.size(); i++)
                                        if(adapter.mImages.get(i)!=null)
                                            adapter.mImages.get(i).setImageDrawable(null);
                                }
                                System.gc();
                                //Free memory
                                UrlImageViewHelper.cleanup(mContext, 1000);

                                // Only the dot views are removed; mDotsText keeps the old array
                                // until the next load replaces it.
                                mDotsLayout.removeAllViews();
                            }
                        });
                    }
                });
    }
    
	public void setImages(String slug){
	    mSlug = slug;
		// With no connection, a toast is shown and no task starts, so the pager keeps whatever it
		// showed before.
		if(AppController.hasConnection(mContext))
		    new LoadJSONTask().execute("");
        else{
            Toast.makeText(mContext,"No active Internet connection",Toast.LENGTH_SHORT).show();
        }
    }

    public void initGallery(){
        images = new ArrayList<String>();
        // The adapter holds this very list object, so filling images later also changes the
        // adapter's count.
        adapter = new ImagePageAdapter(mContext,images);

        viewPagerGallery = (ViewPagerGallery)view.findViewById(R.id.Gallery01);
        viewPagerGallery.setAdapter(adapter);
    }

    public void fadeIn(){
        AlphaAnimation alphaAnimationFadeIn = new AlphaAnimation(0.0f,1.0f);
        alphaAnimationFadeIn.setDuration(300);
        view.startAnimation(alphaAnimationFadeIn);
        view.setVisibility(View.VISIBLE);
    }

	public void fadeOut(){
        AlphaAnimation alphaAnimationFadeOut = new AlphaAnimation(1.0f,0.0f);
        alphaAnimationFadeOut.setDuration(300);
        alphaAnimationFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }
        });
        view.startAnimation(alphaAnimationFadeOut);
    }

    /**
     * doInBackground reads the URLs. onPostExecute then fills the URL list and the adapter's
     * ImageViews, and rebuilds the pager and dots, all on the UI thread.
     */
    class LoadJSONTask extends AsyncTask<String, Integer, Long>{
        // Kept apart from the list the pager reads until onPostExecute, so the pager's count
        // never changes between its layouts.
        private ArrayList<String> loaded = new ArrayList<String>();

		@Override
		protected Long doInBackground(String... args){
		    JSONParser jParser = new JSONParser();
        	try{
        		// The response must be a JSON array whose elements are strings. If parsing throws
        		// JSONException, the URLs read before the error stay in loaded and are still
        		// shown.
        		JSONArray urlList= new JSONArray(jParser.getJSONFromUrl("http://iphone.gallery.example/get_gallery.php?gslug="+mSlug));
        		for(int i = 0; i<urlList.length(); i++)
        		    loaded.add((String)urlList.get(i));
        	}catch (JSONException e){
        		e.printStackTrace();
        	}
            // onPostExecute ignores this value; only loaded carries the result.
            return 0L;
        }

		protected void onProgressUpdate(Integer... progress){

		}

		@Override
		protected void onPostExecute(Long data){
		    // The list is cleared before it is refilled, so a second load replaces the earlier
		    // URLs instead of appending to them.
		    images.clear();
		    images.addAll(loaded);
		    // Grows the ImageView list to the new URL count. For example, a first load of 5 URLs
		    // adds 5 views; a reload that returns 3 adds none and leaves 5 views, of which the
		    // pager uses the first 3.
		    adapter.populateArrayWithEmptyImages();
		    // Setting the adapter again makes the pager drop its old pages and build them from the
		    // new count.
		    viewPagerGallery.setAdapter(adapter);

		    mDotsLayout.removeAllViews();
            // With no URLs the array has length zero, so no dots are drawn and the check below
            // skips the highlight.
            mDotsText = new TextView[images.size()];
            for (int i = 0; i < images.size(); i++) {
                mDotsText[i] = new TextView(mContext);
                mDotsText[i].setText(".");
                mDotsText[i].setTextSize(45);
                mDotsText[i].setTypeface(null, Typeface.BOLD);
                mDotsText[i].setTextColor(Color.GRAY);
                mDotsLayout.addView(mDotsText[i]);
            }
            if (mDotsText.length > 0)
                mDotsText[0].setTextColor(Color.WHITE);

            // One page is kept on each side of the current one; pages farther away go through
            // destroyItem, which clears their drawables.
            viewPagerGallery.setOffscreenPageLimit(1);
		    viewPagerGallery.setOnPageChangeListener(
		        new ViewPager.OnPageChangeListener() {
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){

                    }
                    public void onPageScrollStateChanged(int state){

                    }
                    public void onPageSelected(int position){
                        final int pos = position;
                        // The bounds check guards against a page index the dot array does not
                        // cover.
                        if(pos<mDotsText.length)
                            applicationState.mainActivity.runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    // Every dot is reset to gray and then only the selected one is
                                    // made white. For example, selecting position 2 of 4 leaves
                                    // dots 0, 1 and 3 gray and dot 2 white.
                                    for (int i = 0; i < mDotsText.length; i ++)
                                        mDotsText[i].setTextColor(Color.GRAY);
                                    mDotsText[pos].setTextColor(Color.WHITE);
                                }
                            });
                    }
                });
		}
	}
}
