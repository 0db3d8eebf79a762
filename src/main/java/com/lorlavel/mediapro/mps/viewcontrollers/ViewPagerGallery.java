/*
 * Uses ViewPager's behavior unchanged, adding only the application object cast to AppController.
 * The two-argument constructor is the one layout inflation calls, as GalleryActivity does when it
 * finds Gallery01 by id.
 */
package com.lorlavel.mediapro.mps.viewcontrollers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.lorlavel.mediapro.mps.AppController;

public class ViewPagerGallery extends ViewPager{

	private AppController applicationState;

	public ViewPagerGallery(Context context){
		super(context);
		applicationState = (AppController)context.getApplicationContext();
	}

	public ViewPagerGallery(Context context, AttributeSet attrs){
		super(context,attrs);
		applicationState = (AppController)context.getApplicationContext();
	}
}
