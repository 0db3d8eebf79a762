/*
 * Builds a web overlay: a WebView that loads either a given URL or a bundled HTML asset, plus a
 * close button and, on tablets, a button that toggles between a side panel and a full-parent
 * layout. The constructor inflates a tablet or a phone layout, wires both buttons, enables
 * JavaScript and starts the load. The view is inflated without a parent, so the caller must add
 * view to a layout. fadeIn and fadeOut then show and hide it with 300 ms alpha animations, and the
 * close button goes through fadeOut after clearing the application's webViewOpened flag.
 */
package com.lorlavel.mediapro.mps;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

public class WebViewActivity{
    private Context mContext;
    private String localUrl;
    private String mFilename;
    private String mFiletype;

    private AppController applicationState;

    public RelativeLayout rlayout;
    private RelativeLayout.LayoutParams params;
    private AlphaAnimation alphaAnimationFadeIn;
    private AlphaAnimation alphaAnimationFadeOut;
    private ViewGroup parentView;
    public WebView webView;
    public View view;

    private Button buttonClose;
    private Button buttonFullScreen;

    /**
     * urlForWebView wins when it is non-null; only when it is null do filename and filetype form
     * the asset path. fullScreen is read only on tablets, to choose the panel's starting offset.
     */
    public WebViewActivity(Context context,String urlForWebView, String filename, String filetype, boolean fullScreen){
        mContext = context;
        // The cast requires the application object to be an AppController; both click handlers
        // later use its mainActivity, and the close handler writes its webViewOpened flag.
        applicationState = (AppController) mContext.getApplicationContext();

        mFilename = filename;
        mFiletype = filetype;

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Tablet device
        if(AppController.isTabletDevice(mContext)){
            view = inflater.inflate(R.layout.web_view_layout_tablet,null);
    		rlayout = (RelativeLayout)view.findViewById(R.id.webViewLayout);
    		// A panel that is not full screen starts 400 px from the left edge; with fullScreen
    		// true it stays at x 0.
    		if(fullScreen==false)
    		    rlayout.setX(400);
    		
            buttonFullScreen = (Button)view.findViewById(R.id.buttonFullScreen);
            buttonFullScreen.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    applicationState.mainActivity.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            // The width check reads rlayout, but the new params go on the root
                            // view. For example, a 380 px wide panel is under 450, so it moves to
                            // x 0, fills the parent and shows the blue icon. Any width of 450 or
                            // more goes back to x 400 at 380 x 500 with the gray icon.
                            if(rlayout.getWidth()<450){
                                rlayout.setX(0);
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                view.setLayoutParams(params); 
                                buttonFullScreen.setBackgroundResource(R.drawable.fullscreenblue);
                                view.invalidate();
                            }
    			            else{
    			                rlayout.setX(400);
    				            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(380, 500);
    				            view.setLayoutParams(params); 
    				            buttonFullScreen.setBackgroundResource(R.drawable.fullscreengray);
    				            view.invalidate();
    			            }
    			        }
    			    });
    			}
    		}
    		);
        } else{
            view = inflater.inflate(R.layout.web_view_layout,null);
    		rlayout = (RelativeLayout)view.findViewById(R.id.webViewLayout);
        }

        buttonClose = (Button)view.findViewById(R.id.buttonClose);

        webView = (WebView)view.findViewById(R.id.webView);
        // Whatever is behind the overlay shows through the page background.
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The WebView is drawn in a software layer rather than a hardware one.
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        buttonClose.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        applicationState.mainActivity.runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                // The flag is cleared before the fade starts, so code that reads
                                // it during the 300 ms already sees the overlay as closed.
                                applicationState.webViewOpened = false;
                                fadeOut();
                            }
                        });
                    }
                });

        webView.getSettings().setJavaScriptEnabled(true);
        if(urlForWebView!=null)
            webView.loadUrl(urlForWebView);
        else{
        localUrl = "file:///android_asset/HTML/"+mFilename+"."+mFiletype;
        webView.loadUrl(localUrl);
        }
    }

    /**
     * The same 300 ms as fadeOut. The view is made visible right away, and the animation only
     * changes its drawn alpha.
     */
    public void fadeIn(){
        AlphaAnimation alphaAnimationFadeIn = new AlphaAnimation(0.0f,1.0f);
        alphaAnimationFadeIn.setDuration(300);
        view.startAnimation(alphaAnimationFadeIn);
        view.setVisibility(View.VISIBLE);
    }

	/**
	 * Runs for 300 ms, then sets INVISIBLE rather than GONE, so the view keeps its place in the
	 * layout. A later fadeIn on the same instance makes it visible again.
	 */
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
}
