/*
 * Builds a PDF viewer panel around a WebView rather than an Activity: the constructor inflates
 * either the tablet or the phone layout, wires the buttons and starts loading the document at
 * once. On tablets the panel is shifted right unless it is built as full screen, and its extra
 * button either opens a full-screen copy or closes the panel. Closing clears
 * applicationState.pdfOpened and fades the view out. Callers attach view or rlayout to a hierarchy
 * themselves and may call fadeIn.
 */
package com.lorlavel.mediapro.mps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

public class PDFViewActivity {
	private AppController applicationState;
	private Context mContext;
	public View view;
	private WebView webView;
	private String mFileName;
	private Button buttonClose;
	public RelativeLayout rlayout;
	private Button buttonFullScreen;

	@SuppressLint("SetJavaScriptEnabled")
	public PDFViewActivity(Context context, String fileName, boolean isFullScreen) {
		mContext = context;
		applicationState = (AppController)mContext.getApplicationContext();
		mFileName = fileName;
		LayoutInflater inflater = (LayoutInflater)mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (AppController.isTabletDevice(mContext)){
			view = inflater.inflate(R.layout.web_view_layout_tablet, null);
		    rlayout = (RelativeLayout)view.findViewById(R.id.webViewLayout);
		    if (!isFullScreen)
		    	rlayout.setX(400);
		    buttonFullScreen = (Button) view.findViewById(R.id.buttonFullScreen);
		    buttonFullScreen.setText("Fullscreen");
		    buttonFullScreen.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					applicationState.mainActivity.runOnUiThread(new Runnable() {				
						@Override
						public void run() {
							// The width tells the two states apart: a panel narrower than 450 px
							// opens a full-screen copy, and a wider one, such as a 1280 px
							// full-screen copy, closes itself.
							if (rlayout.getWidth() < 450){
								// Passing true skips the 400 px shift; the new copy is added above
								// this panel, which stays where it is.
								PDFViewActivity newPDFView = new PDFViewActivity(mContext, mFileName, true);
								applicationState.mainActivity.rlayout.addView(newPDFView.rlayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
							}
							else{
								applicationState.pdfOpened = false;
						    	fadeOut();
							}
						}
					});	
				}
			});
		}
		else{
			view = inflater.inflate(R.layout.web_view_layout, null);
			rlayout = (RelativeLayout)view.findViewById(R.id.webViewLayout);
		}
	     
	     webView = (WebView)  view.findViewById(R.id.webView);
	     WebSettings webSettings = webView.getSettings();
	     webSettings.setJavaScriptEnabled(true);    
	     buttonClose = (Button) view.findViewById(R.id.buttonClose);
	     buttonClose.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				applicationState.mainActivity.runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						// The flag is cleared before the fade starts, so applicationState stops
						// treating the PDF as open even while it is still fading.
						applicationState.pdfOpened = false;
				    	fadeOut();
					}
				});	
			}
		}); 
	     // The file name is put between a fixed path and ".pdf" with no encoding, so it must
	     // already be safe to use in a URL.
	     webView.loadUrl("https://docs.google.com/gview?embedded=true&url=http://files.example/wp-content/themes/twentyeleven/pdf/"+mFileName+".pdf");
	}
	
	/**
	 * Fade in animation
	 */
	public void fadeIn(){
		AlphaAnimation alphaAnimationFadeIn = new AlphaAnimation(0.0f, 1.0f);
	    alphaAnimationFadeIn.setDuration(300);
	    view.startAnimation(alphaAnimationFadeIn);
	    // Visibility is set after the animation starts, so a view that an earlier fadeOut left
	    // INVISIBLE shows again.
	    view.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Fade out animation
	 */
	public void fadeOut(){
		AlphaAnimation alphaAnimationFadeOut = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimationFadeOut.setDuration(300);
		alphaAnimationFadeOut.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// An AlphaAnimation changes only how the view is drawn, so without this the view
				// would be fully opaque again once the fade ends.
				view.setVisibility(View.INVISIBLE);
			}
		});
		view.startAnimation(alphaAnimationFadeOut);				
	}

}
