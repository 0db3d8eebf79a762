/*
 * Builds a full-article news panel from a title, HTML content and image URL, inflating a tablet or
 * phone layout depending on AppController.isTabletDevice. On tablets an extra button toggles the
 * panel between a small box and a full-screen layout. Back and close buttons both call fadeOut,
 * and fadeIn shows the panel again. Every click handler posts its work through the shared
 * AppController's mainActivity, so that field must be set before any button is pressed.
 */
package com.lorlavel.mediapro.mps;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlavel.utils.urlimageview.UrlImageViewHelper;

public class FullViewNewsActivity {
	
	    /**
	     * Shared application object, taken from the context's application context; it supplies
	     * mainActivity for the click handlers.
	     */
	    private AppController applicationState;
	    
	    public View view;
	    public RelativeLayout rlayout;
	    public Button buttonFullScreen;
	    private Context mContext;
	    
	    public FullViewNewsActivity(Context _mContext, String _title, String _content, String _imageURL) {
	    	
	    	mContext = _mContext;
	    	applicationState = (AppController)mContext.getApplicationContext();
			/*  inflate the xml layout into a new View  */  
			 LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 
			 if(AppController.isTabletDevice(mContext)) {
			 
				 view = layoutInflater.inflate(R.layout.full_view_news_layout_tablet, null);
				 rlayout = (RelativeLayout) view.findViewById(R.id.fullNewsLayout);
				 // Starts in the small-panel position, which matches the state the toggle's else
				 // branch restores.
				 rlayout.setX(400.0F);
				 
				 buttonFullScreen = (Button) view.findViewById(R.id.buttonFullScreen);
				 
				 buttonFullScreen.setOnClickListener(new View.OnClickListener() {
					 @Override
						public void onClick(View v) {

						 applicationState.mainActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								// The current width decides the state: the small layout is 380
								// wide, so a width of 380 counts as small and expands to full
								// screen, while a width of 1280 is at least 450 and shrinks back
								// to 380x500 at x=400.
								if (rlayout.getWidth()<(380+70)) {
									rlayout.setX(0.0F);
									RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

						    	    view.setLayoutParams(layoutParams);							    	    
						    	    buttonFullScreen.setBackgroundResource(R.drawable.fullscreenblue);
						    	    view.invalidate();
								}
								else {
									rlayout.setX(400.0F);
									RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(380, 500);

						    	    view.setLayoutParams(layoutParams);
						    	    buttonFullScreen.setBackgroundResource(R.drawable.fullscreengray);
						    	    view.invalidate();
								}
							}
						 });
					 }
				 });
			 }
			 else {
				 view = layoutInflater.inflate(R.layout.full_view_news_layout, null);
				 rlayout = (RelativeLayout) view.findViewById(R.id.fullNewsLayout);
			 }
        
			 /*  Get subviews of the layout  */
			 ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
			 // The loading drawable is shown in the image view until the image at _imageURL has
			 // been fetched.
			 UrlImageViewHelper.setUrlDrawable(imageView, _imageURL, R.drawable.loading, null);
			 TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
			 WebView contentWebView = (WebView) view.findViewById(R.id.contentWebView);
			 
			 Button backButton = (Button) view.findViewById(R.id.button);
			 Button closeButton = (Button) view.findViewById(R.id.buttonClose);
        
			 /*  Set news properties  */		
			 textViewTitle.setText(_title);
			 // The article body is rendered as HTML, so _content must be markup or plain text, not
			 // a URL.
			 contentWebView.loadDataWithBaseURL(null, _content, "text/html", "utf-8", null);
			 contentWebView.setBackgroundColor(Color.TRANSPARENT);
			 
			 contentWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE,null);
			 backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					applicationState.mainActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							fadeOut();
						}
					});
				}
		 	 });
        	
			 closeButton.setOnClickListener(new View.OnClickListener() {
        	
				@Override
				public void onClick(View v) {
					applicationState.mainActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							fadeOut();
						}
					});
				}
			 });
	    }
	    
	    public void fadeIn() {
			AlphaAnimation alphaAnimationFadeIn = new AlphaAnimation(0.0f, 1.0f);
			alphaAnimationFadeIn.setDuration(300);
			
			view.startAnimation(alphaAnimationFadeIn);
			// Made visible as the animation starts, so the panel fades in from alpha 0 instead of
			// appearing at once.
			view.setVisibility(View.VISIBLE);
		}
	    
	    public void fadeOut() {
			AlphaAnimation alphaAnimationFadeOut = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimationFadeOut.setDuration(300);
			alphaAnimationFadeOut.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					// An AlphaAnimation does not keep its end alpha here, so without hiding the
					// view when the animation ends the panel would snap back to fully opaque after
					// the 300 ms fade.
					view.setVisibility(View.INVISIBLE);
					
				}
			});
			
			view.startAnimation(alphaAnimationFadeOut);
		}
}
