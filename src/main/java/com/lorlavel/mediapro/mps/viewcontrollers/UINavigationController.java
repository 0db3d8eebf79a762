/*
 * Keeps a stack of views over one root ViewGroup; the last element of viewsHolder is the top. A
 * push fades the old top to INVISIBLE, which keeps it attached, adds the new view and fades it in.
 * On tablets a view that is not full screen is capped at 380 x 500. A pop can fade the view below
 * back in and takes the top off the stack at once. The popped view stays a child of the root until
 * its 300 ms fade ends, and then it is removed. Both push methods also log the application's
 * appMenuStack.
 */
package com.lorlavel.mediapro.mps.viewcontrollers;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.lorlavel.mediapro.mps.AppController;
import com.lorlavel.mediapro.mps.NewsActivity;

import java.util.Vector;

public class UINavigationController{

    /**
     * Views in push order; every view in it has been added to rootController.
     */
    public Vector<View> viewsHolder;
    public ViewGroup rootController;

    private Context mContext;
	private AppController applicationState;

    public UINavigationController(ViewGroup root, Context context){
        rootController = root;
        viewsHolder = new Vector<View>();
        mContext = context;
        applicationState = (AppController)mContext.getApplicationContext();
    }

    public void pushView(View view){
        
        // This check changes nothing; it only writes a log entry when the top view's parent is a
        // NewsActivity.
        if(viewsHolder.size()>=1 && viewsHolder.get(viewsHolder.size()-1).getParent() instanceof NewsActivity){
            Log.d("DA","DA");
        }
        
        if(viewsHolder.size()>=1){
	        final View lastView = viewsHolder.get(viewsHolder.size()-1);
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
	                // The old top is hidden, not removed, so a later pop can make it visible
	                // again.
	                lastView.setVisibility(View.INVISIBLE);
	            }
	        });
	        lastView.startAnimation(alphaAnimationFadeOut);
        }

        viewsHolder.add(view);
        // The root is made visible on each push through this overload; the three-argument overload
        // does not do this.
        rootController.setVisibility(View.VISIBLE);

        for(int i = 0; i<applicationState.appMenuStack.size(); i++)
            Log.d("Elemente menu stack",""+applicationState.appMenuStack.get(i));
        
        //Tablet
        if(AppController.isTabletDevice(mContext)){
        	rootController.addView(view, new ViewGroup.LayoutParams(380,ViewGroup.LayoutParams.WRAP_CONTENT));
        	// measure(0,0) measures with UNSPECIFIED in both dimensions, so the result is the
        	// content's natural height. For example, content of 620 px is capped at 380 x 500,
        	// while 300 px keeps the wrap-content height.
        	view.measure(0,0);
        	if(view.getMeasuredHeight()>=500){
	        	ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(380, 500);
		        view.setLayoutParams(params);
        	}
        }else{
            rootController.addView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        
        AlphaAnimation alphaAnimationFadeIn = new AlphaAnimation(0.0f,1.0f);
        alphaAnimationFadeIn.setDuration(300);
        view.startAnimation(alphaAnimationFadeIn);
    }

    /**
     * fadeOut false leaves the old top fully visible under the new view. fullScreen true fills the
     * root on any device. Otherwise tablets get the 380 px panel and phones a full-width,
     * wrap-content view.
     */
    public void pushView(View view, boolean fadeOut, boolean fullScreen){
        if(viewsHolder.size()>=1){
            final View lastView = viewsHolder.get(viewsHolder.size()-1);
            if(fadeOut){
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
	                    lastView.setVisibility(View.INVISIBLE);
	                }
	            });
	            lastView.startAnimation(alphaAnimationFadeOut);
            }
        }
        
        viewsHolder.add(view);

        for(int i = 0; i<applicationState.appMenuStack.size(); i++)
            Log.d("Elemente menu stack",""+applicationState.appMenuStack.get(i));
        
        //Tablet
        if(AppController.isTabletDevice(mContext) && fullScreen==false){
        	rootController.addView(view, new ViewGroup.LayoutParams(380,ViewGroup.LayoutParams.WRAP_CONTENT));
        	view.measure(0,0);
        	if(view.getMeasuredHeight()>=500){
	        	ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(380, 500);
		        view.setLayoutParams(params);
        	}
        }
        else if (fullScreen){
            rootController.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        }
        else{
            rootController.addView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        
        AlphaAnimation alphaAnimationFadeIn = new AlphaAnimation(0.0f,1.0f);
        alphaAnimationFadeIn.setDuration(300);
        view.startAnimation(alphaAnimationFadeIn);
    }

    public void popView(){
	    // The view below becomes the new top, so it is made visible before fading in, which undoes
	    // the INVISIBLE set by the push that covered it.
	    if(viewsHolder.size()>=2){
	        View lastView = viewsHolder.get(viewsHolder.size()-2);
	        AlphaAnimation alphaAnimationFadeIn = new AlphaAnimation(0.0f,1.0f);
	        alphaAnimationFadeIn.setDuration(300);
	        lastView.setVisibility(View.VISIBLE);
	        lastView.startAnimation(alphaAnimationFadeIn);
	    }
	    
        if(viewsHolder.size()>=1){
            final View poppedElement = viewsHolder.get(viewsHolder.size()-1);
            // The view leaves the stack at once, so a push or pop during the fade already sees the
            // new top, while the root still holds the popped view until the fade ends.
            viewsHolder.removeElementAt(viewsHolder.size()-1);
    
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
                    rootController.removeView(poppedElement);
                }
            });
            poppedElement.startAnimation(alphaAnimationFadeOut);
        }
    }

    /**
     * With fadeIn false, the view below is neither faded in nor made visible; if a push hid it, it
     * stays invisible.
     */
    public void popView(boolean fadeIn){
        if(viewsHolder.size()>=2){
            View lastView = viewsHolder.get(viewsHolder.size()-2);
            if(fadeIn){
	            AlphaAnimation alphaAnimationFadeIn = new AlphaAnimation(0.0f,1.0f);
	            alphaAnimationFadeIn.setDuration(300);
	            lastView.setVisibility(View.VISIBLE);
	            lastView.startAnimation(alphaAnimationFadeIn);
            }
        }
        
        if(viewsHolder.size()>=1){
            final View poppedElement = viewsHolder.get(viewsHolder.size()-1);
            viewsHolder.removeElementAt(viewsHolder.size()-1);
    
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
                    rootController.removeView(poppedElement);
                }
            });
            poppedElement.startAnimation(alphaAnimationFadeOut);
        }
    }

    public void popToRootObject(){
        // Every view below the top is removed at once, with no animation. On an empty stack, size
        // minus one is -1, so the loop does not run.
        for(int i = 0;i<(viewsHolder.size()-1);i++)
            rootController.removeView(viewsHolder.get(i));
    
        if(viewsHolder.size()>=1){
            final View poppedElement = viewsHolder.get(viewsHolder.size()-1);
            // The stack is left empty, with no root view kept; only the last top stays in the
            // layout, and only for its 300 ms fade.
            viewsHolder.removeAllElements();
    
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
                    rootController.removeView(poppedElement);
                }
            });
            poppedElement.startAnimation(alphaAnimationFadeOut);
        }
    }
}
