/*
 * Shows an OpenGL ES 2.0 map scene with tappable 3D labels and a menu built from JSON, behind a
 * scaled loading image on first launch. On a first onCreate, LoadMapTask parses MenuConfig.json
 * and BubblesConfig.json in the background, reads tree positions, loads the scenes and builds one
 * OpenGLMPSButton per bubble; its onPostExecute then calls onActivityDidLoad on whatever instance
 * is registered in AppController. All lasting state lives in the AppController application object:
 * camera holder, menu stack, bubble and button lists, and the isLoaded and startedLoading flags
 * that pick the onCreate branch. Touch input pans the camera with one finger and rotates or zooms
 * with two. A label tap rebuilds the menu stack from the bubble's link and animates the camera to
 * that menu item's location. onPause deletes GL textures and clears the texture references,
 * because the GL context goes away with the paused surface.
 */
package com.lorlavel.mediapro.mps;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.lorlavel.mediapro.mps.viewcontrollers.FlexibleMenuView;
import com.lorlavel.mediapro.mps.viewcontrollers.GalleryActivity;
import com.lorlavel.mediapro.mps.viewcontrollers.UINavigationController;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    /**
     * Created only in onActivityDidLoad, and only when the device reports ES 2.0, so it stays null
     * before loading ends or on older devices; onResume and onPause check for that.
     */
    private GLSurfaceView mGLSurfaceView;
    public TriangleForTest triangle;
    /**
     * Scales both one-finger panning and pinch zoom; the touch handler multiplies it into every
     * camera delta.
     */
    private float inputSensitivity = 0.07f;
    /**
     * startX/startZ hold the screen point already applied to the camera and stopX/stopZ the newest
     * one; screen Y drives movement along the world Z axis, hence the names.
     */
    private float startX = 0, startZ = 0, stopX = 0, stopZ = 0;

    /**
     * When true, the loading task reads the tree positions and both scenes, and the renderer is
     * told the scene is loaded.
     */
    private boolean withMap = true;
    private Renderer renderer;
    /**
     * Indices into openGLButtonsArray of the label under the finger at touch down and touch up; -1
     * means no label, and both return to -1 after each up while labels are visible.
     */
    private int actionDownButtonIndex = -1, actionUpButtonIndex = -1;

    private ValueAnimator animEyeX, animEyeY, animEyeZ, animCamAngle, animCamXAngle;
    /**
     * One set is reused for every camera flight; each flight calls playTogether with freshly built
     * animators before starting it.
     */
    private AnimatorSet animSet;

    public float buttonTextSize;

    /**
     * The application object cast to AppController; it outlives this activity, so state kept here
     * survives the activity being recreated while loading.
     */
    private AppController applicationState;

    public View mainView;
    /**
     * Container for the menus, gallery, web and news views; it is the view UINavigationController
     * pushes into and starts invisible.
     */
    public RelativeLayout rlayout;

    public GalleryActivity photoGallery;

    public int j;

    /* Loading screen */
    public View loadingView;
    /**
     * Root of the loading layout; the orientation branch in onCreate looks up only the image view
     * that matches the current orientation.
     */
    public RelativeLayout lsLayout;
    public ImageView loadingScreenPortrait;
    public ImageView loadingScreenLandscape;

    /**
     * Reused as a scratch object that AppController.adjustTextSize sizes to fit a menu title
     * before that size is copied to the title view.
     */
    private Paint paint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display on for as long as this window is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        applicationState = (AppController) getApplicationContext();
        // Registered so onPostExecute reaches the newest instance, including one created after a
        // configuration change while the task was still running.
        applicationState.mainActivity = this;

        /* LOADING LAYOUT INIT */

        applicationState.progressDialog = new ProgressDialog(this);
        applicationState.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        applicationState.progressDialog.setCancelable(false);
        applicationState.progressDialog.setIndeterminate(true);

        // Called from onCreate on the UI thread, runOnUiThread runs this at once, so lsLayout is
        // set before the orientation block below reads it.
        runOnUiThread(new Runnable() {
            public void run() {

                // Load loading layout from an XML definition
                final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // inflate the loading view
                loadingView = inflater.inflate(R.layout.loading_screen_layout, null);
                // Added first; the main view added later by onActivityDidLoad, also through
                // addContentView, stacks above this loading view.
                addContentView(loadingView, params);

                lsLayout = (RelativeLayout) loadingView.findViewById(R.id.layout);
            }
        });

        // Three cases: nothing started (first launch, so show the splash and start loading),
        // loading in progress (a recreated activity waits for the running task), or data already
        // loaded (build the screen now).
        if (applicationState.isLoaded == false && applicationState.startedLoading == false) {
            // Ignores the orientation sensor so turning the device does not change the screen
            // orientation while the splash is up.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

            runOnUiThread(new Runnable() {
                public void run() {
                    // Fits the splash image inside the screen with its aspect ratio kept, then
                    // centres it. For a 720x1280 screen and a 1000x1000 image, xFactor is 0.72 and
                    // yFactor 1.28, the smaller one wins, the view becomes 720x720 and sits at x
                    // 0, y 280.
                    if (applicationState.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                        WindowManager wm = (WindowManager) MainActivity.this.getSystemService(Context.WINDOW_SERVICE);
                        Display display = wm.getDefaultDisplay();
                        int screenWidth = display.getWidth();
                        int screenHeight = display.getHeight();

                        // The bitmap is decoded only to read its pixel size and is recycled right
                        // away.
                        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.default_portrait);
                        float imageWidth = bmp.getWidth();
                        float imageHeight = bmp.getHeight();
                        bmp.recycle();

                        float xFactor = screenWidth / imageWidth;
                        float yFactor = screenHeight / imageHeight;

                        float finalX, finalY;

                        // Using the smaller factor for both axes means neither side goes past the
                        // screen; the other axis is left with equal bands.
                        if (xFactor < yFactor) {
                            finalX = imageWidth * xFactor;
                            finalY = imageHeight * xFactor;
                        } else {
                            finalX = imageWidth * yFactor;
                            finalY = imageHeight * yFactor;
                        }

                        loadingScreenPortrait = (ImageView) lsLayout.findViewById(R.id.loadingScreenPortrait);

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) finalX, (int) finalY);

                        loadingScreenPortrait.setLayoutParams(params);
                        loadingScreenPortrait.setX((screenWidth - finalX) / 2);
                        loadingScreenPortrait.setY((screenHeight - finalY) / 2);
                        loadingScreenPortrait.setVisibility(View.VISIBLE);
                    } else if (applicationState.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                        WindowManager wm = (WindowManager) MainActivity.this.getSystemService(Context.WINDOW_SERVICE);
                        Display display = wm.getDefaultDisplay();
                        int screenWidth = display.getWidth();
                        int screenHeight = display.getHeight();

                        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.default_landscape);
                        float imageWidth = bmp.getWidth();
                        float imageHeight = bmp.getHeight();
                        bmp.recycle();

                        float xFactor = screenWidth / imageWidth;
                        float yFactor = screenHeight / imageHeight;

                        float finalX, finalY;

                        if (xFactor < yFactor) {
                            finalX = imageWidth * xFactor;
                            finalY = imageHeight * xFactor;
                        } else {
                            finalX = imageWidth * yFactor;
                            finalY = imageHeight * yFactor;
                        }

                        loadingScreenLandscape = (ImageView) lsLayout.findViewById(R.id.loadingScreenLandscape);

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) finalX, (int) finalY);

                        loadingScreenLandscape.setLayoutParams(params);
                        loadingScreenLandscape.setX((screenWidth - finalX) / 2);
                        loadingScreenLandscape.setY((screenHeight - finalY) / 2);
                        loadingScreenLandscape.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Set before the task starts, so an onCreate that runs during loading takes the middle
            // branch and does not start a second task.
            applicationState.startedLoading = true;
            // The string argument is never read by doInBackground.
            new LoadMapTask(this).execute("");
        } else if (applicationState.isLoaded == false && applicationState.startedLoading == true) {
            // A recreated activity only locks orientation again; the running task's onPostExecute
            // builds the screen on this instance through applicationState.mainActivity.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        } else if (applicationState.isLoaded == true) {

            onActivityDidLoad();

            // Cleared once the screen is built, so the flag is set only while the task is running.
            applicationState.startedLoading = false;
        }

        // Created after the branches above, which is fine since the click handlers that use it
        // only read it when they fire.
        animSet = new AnimatorSet();

        // Analytics setup; the tracker set here is used by the menu button and label taps, each
        // wrapped in try/catch so a tracking failure does not stop navigation.
        EasyTracker.getInstance().setContext(getApplicationContext());

        applicationState.googleAnalytics = GoogleAnalytics.getInstance(getApplicationContext());
        applicationState.googleAnalytics.setDebug(true);

        applicationState.myTracker = applicationState.googleAnalytics.getTracker("UA-XXXXXXXX-X");

    }

    @Override
    protected void onResume() {
    	super.onResume();

        if (mGLSurfaceView != null) {
            // GLSurfaceView has to be told about activity lifecycle so its render thread resumes.
            mGLSurfaceView.onResume();
        }

        applicationState.appIsPaused = false;
    }

    @Override
    protected void onPause() {
    	super.onPause();
        // Set before the surface pauses; the flag is kept on the application.
        applicationState.appIsPaused = true;

        if (mGLSurfaceView != null) {
            mGLSurfaceView.onPause();
        }

        // Deletes the texture stored under each integer key from 0 to size-1, skipping missing
        // entries and id 0, since GL never hands out 0 as a texture name.
        if (applicationState.texturesHashMap != null) {

            for (int i = 0; i < applicationState.texturesHashMap.size(); i++) {
                if (applicationState.texturesHashMap.get(i) != null && applicationState.texturesHashMap.get(i).mTextureID != 0) {
                    GLES20.glDeleteTextures(1, new int[]{applicationState.texturesHashMap.get(i).mTextureID}, 0);
                    GLES20.glFlush();
                }
            }
        }

        // An empty map replaces the old one so no texture id from the lost context is looked up
        // again.
        applicationState.texturesHashMap = new HashMap<>();
        // The cube map goes with the GL context too; the next DiffuseSpecular draw builds it again.
        applicationState.cubeTexID = 0;

        // Each label button owns a default and a highlighted texture; both are deleted in one call
        // only when both are set, but both references are cleared for every button.
        if (applicationState.openGLButtonsArray != null) {
            for (int i = 0; i < applicationState.openGLButtonsArray.size(); i++) {

                if (applicationState.openGLButtonsArray.get(i).defaultTexture != null
                && applicationState.openGLButtonsArray.get(i).highLightedTexture != null) {

                    GLES20.glDeleteTextures(2, new int[]{applicationState.openGLButtonsArray.get(i).defaultTexture.mTextureID,
                                                         applicationState.openGLButtonsArray.get(i).highLightedTexture.mTextureID}, 0);

                    GLES20.glFlush();

                }

                applicationState.openGLButtonsArray.get(i).defaultTexture = null;
                applicationState.openGLButtonsArray.get(i).highLightedTexture = null;
            }
        }

    }

    /**
     * Analytics start and stop are paired with the activity lifecycle; any exception they throw is
     * swallowed.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            EasyTracker.getInstance().activityStart(this);

        } catch (Exception e) {}
    }
    
    @Override
    public void onStop() {
        super.onStop();

        try {
            EasyTracker.getInstance().activityStop(this);

        } catch (Exception e) {}
    }

    /**
     * This builds the main screen once loading is done. It is called from onCreate when data is
     * already present, or from onPostExecute, and must run on the UI thread. It keeps the menu
     * stack, reopens its path with restoreViews and resets buttonsArray each time.
     */
    private void onActivityDidLoad() {

        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // The main layout goes on top of the loading view added in onCreate.
        mainView = inflater.inflate(R.layout.activity_main, null);
        addContentView(mainView, params);

/*      LOAD GALLERY    */

        rlayout = (RelativeLayout) mainView.findViewById(R.id.rel_layout);
        // The whole overlay starts invisible; the gallery added to it is hidden too, so it shows
        // only after fadeIn.
        rlayout.setVisibility(View.INVISIBLE);

        // The gallery is built once per activity, stored on the application, and initialised
        // before its view is added to rlayout.
        photoGallery = new GalleryActivity(this);
        applicationState.galleryActivityReference = photoGallery;
        applicationState.galleryActivityReference.initGallery();

        if (applicationState.galleryActivityReference != null) {
            rlayout.addView(applicationState.galleryActivityReference.rlayout, new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT));

            applicationState.galleryActivityReference.rlayout.setVisibility(View.INVISIBLE);
        }

        // A new navigation controller bound to this activity's rlayout; any old one pointed at the
        // previous activity's views.
        applicationState.navController = new UINavigationController(rlayout, this);

        // The menu path lives on in the application while the activity is built again.
        if (applicationState.appMenuStack == null) {
            applicationState.appMenuStack = new Vector<>();
        }
        // Rebuilds the menu views from the stored stack, so the user returns to the same place
        // after the activity is recreated.
        restoreViews();

        Button menuButton = (Button) findViewById(R.id.menuButton);

        // Flies the camera to the root menu's location, pushes "0" (the root marker) on the menu
        // stack, saves the stack and shows the root menu.
        menuButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                try {
                    applicationState.myTracker.trackEvent("onClick-Android", "menuClick", "menu", -1L);
                } catch (Exception e) {}

                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // Open menu
                            String[] separated = applicationState.menuObject.getString("location").split(",");

                            animEyeX = ObjectAnimator.ofFloat(applicationState.cameraHolder, "eyeX", Float.parseFloat(separated[0])).setDuration(2000);
                            animEyeY = ObjectAnimator.ofFloat(applicationState.cameraHolder, "eyeY", Float.parseFloat(separated[1])).setDuration(2000);
                            animEyeZ = ObjectAnimator.ofFloat(applicationState.cameraHolder, "eyeZ", Float.parseFloat(separated[2])).setDuration(2000);
                            animCamAngle = ObjectAnimator.ofFloat(applicationState.cameraHolder, "camAngle", (float) ((Math.toRadians(Float.parseFloat(separated[3]))) + Math.PI)).setDuration(2000);

                            // setupStartValues takes the current camera values as each animation's
                            // start, so the flight begins from where the user is.
                            animSet.playTogether(animEyeX, animEyeY, animEyeZ, animCamAngle);
                            animSet.setupStartValues();
                            animSet.start();

                            Log.d("camXAngle Final", "" + applicationState.cameraHolder.getCamXAngle());

                            // Element 0 of the stack always stands for the root menu; later
                            // elements are option indices into each level's "options" array.
                            applicationState.appMenuStack.add("0");
                            applicationState.saveMenuStack(MainActivity.this);

                            JSONArray menuOptions = applicationState.menuObject.getJSONArray("options");

                            FlexibleMenuView newMenu = new FlexibleMenuView(MainActivity.this, menuOptions);

                            applicationState.navController.pushView(newMenu.rlayout);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        // Flips buttonsAreVisible, which the touch handler checks before testing label hits; the
        // text names the action the next tap will take.
        final Button labelsButton = (Button) findViewById(R.id.labelsButton);
        labelsButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Toggle the visibility of the map labels
                if (applicationState.buttonsAreVisible) {
                    labelsButton.setText("Show labels");
                    applicationState.buttonsAreVisible = false;
                } else {
                    labelsButton.setText("Hide labels");
                    applicationState.buttonsAreVisible = true;
                }
			}
		});

        // The list on the application is reset each time the screen is built.
        applicationState.buttonsArray = new ArrayList<>();

    	ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
	       ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
	       // reqGlEsVersion keeps the major version in the high 16 bits and the minor in the low
	       // 16, so 0x20000 is ES 2.0.
	       final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;

	       if (supportsEs2) {
			       
	             // Request an OpenGL ES 2.0 compatible context.
			       mGLSurfaceView = (GLSurfaceView) findViewById(R.id.glSurfaceView);
			       // Must be called before setRenderer, which starts the render thread.
			       mGLSurfaceView.setEGLContextClientVersion(2);
			       
			       renderer = new Renderer(this);
			       
			       // Initial scene load
			       renderer.scene = applicationState.mScene;

			       renderer.treesScene = applicationState.mTreesScene;

			       if (withMap) {
			    	   renderer.isSceneLoaded = true;
			       }
			       else {
			    	   renderer.isSceneLoaded = false;
			       }
			       
		           mGLSurfaceView.setRenderer(renderer);
		           
		           renderer.mainActivity = this;
		           
		           // The anonymous subclass reads angle, isMultiTouch, wasMultiTouch and the two
		           // distance fields declared by RotationGestureListener, after
		           // super.onRotationEvent has run for the same event.
		           mGLSurfaceView.setOnTouchListener(new RotationGestureListener() {
		        	   
		        	   public boolean onRotationEvent(MotionEvent event) {
		        		   super.onRotationEvent(event);
		        		   
		        		   // The eye position moves by the change in (sin, cos) of the heading
		        		   // times eyeY/|camView.y|, so the point that far ahead of the eye stays
		        		   // fixed and the view turns about it instead of about the eye.
		        		   if (isMultiTouch) {
		        			   /* Rotating the world around the Y axis (pitch)! */
		        		   		   
		        			   float dfx1 = (float)Math.sin(applicationState.cameraHolder.camAngle);
		        			   float dfz1 = (float)Math.cos(applicationState.cameraHolder.camAngle);
		        			   applicationState.cameraHolder.camAngle += angle;
		        			   float yAbs = Math.abs(renderer.camView.y);
		        			   
		        			   float dfx2 = (float)Math.sin(applicationState.cameraHolder.camAngle);
		        			   float dfz2 = (float)Math.cos(applicationState.cameraHolder.camAngle);
		        		   
				               applicationState.cameraHolder.eyeX -= (dfx2 - dfx1) * applicationState.cameraHolder.eyeY / yAbs;
				               applicationState.cameraHolder.eyeZ -= (dfz2 - dfz1) * applicationState.cameraHolder.eyeY / yAbs;
				               // Cleared so the same rotation amount is not applied again on the
				               // next event.
				               angle = 0;
				               
				               /* Zooming the world! */
		        			   applicationState.cameraHolder.eyeY += (lastDistanceBtwTouches - currentDistanceBtwTouches) * inputSensitivity * 8.0f;
		        			   
		        			   lastDistanceBtwTouches = currentDistanceBtwTouches;
		        			   
		        			   // Height is clamped to the range 30 to 200 after each zoom step.
		        			   if(applicationState.cameraHolder.eyeY < 30.0f){
			                       applicationState.cameraHolder.eyeY = 30.0f;
			                   }
		        			   if(applicationState.cameraHolder.eyeY > 200.0f){
			                       applicationState.cameraHolder.eyeY = 200.0f;
			                   }
		    	           }

		        	       return true;
		        	   }
				       
			           @Override
		               public boolean onTouch(View v, MotionEvent event) {

			               // Runs first, so isMultiTouch reflects this event before the branch
			               // below tests it.
			               onRotationEvent(event);
			               
			               boolean eventHandled;
			               
			               /* If the user is pressing with 2 fingers, discard the event */
			               if (isMultiTouch) {
			            	   if (actionDownButtonIndex != -1) {
			            		   applicationState.openGLButtonsArray.get(actionDownButtonIndex).isPressed = false;
                               }
			            	   eventHandled = false;
			               }
			               /* Single finger: label presses and camera scrolling */
			               else { // Event handled
			            	   switch (event.getAction()) {
			            	   case MotionEvent.ACTION_DOWN :
			            		   // Down sets stop equal to start, so the pan step below moves
			            		   // the camera by zero for this event.
			            		   startX = event.getX();
			                	   startZ = event.getY();
			                	   stopX = startX;
			                	   stopZ = startZ;
                                   if (applicationState.buttonsAreVisible) {
                                       /* STEP 1: DETECT IF USER PRESSED AN OPENGL BUTTON */
                                       actionDownButtonIndex = renderer.labelActionTouch(startX, startZ);

                                       if (actionDownButtonIndex != -1 && applicationState.openGLButtonsArray.get(actionDownButtonIndex).isVisible) {
                                           if (applicationState.openGLButtonsArray.get(actionDownButtonIndex).buttonType.equals("defaultLabel")) {
                                               applicationState.openGLButtonsArray.get(actionDownButtonIndex).isPressed = true;
                                           }
                                       }
                                   }
			            		   break;
			                	   
			            	   case MotionEvent.ACTION_UP :

                                   if (applicationState.buttonsAreVisible) {
                                       /* STEP 2: DETECT IF USER LIFTED FINGER ON AN OPENGL BUTTON AND CALL ACTION */
                                       actionUpButtonIndex = renderer.labelActionTouch(stopX, stopZ);

                                       if (actionUpButtonIndex != -1) {
                                           // The action fires only when down and up hit the same
                                           // label, it is still pressed and it is visible.
                                           if (actionDownButtonIndex == actionUpButtonIndex
                                                   && applicationState.openGLButtonsArray.get(actionDownButtonIndex).isPressed
                                                   && applicationState.openGLButtonsArray.get(actionDownButtonIndex).isVisible) {

                                               Log.d("Am apasat pe", "" + applicationState.openGLButtonsArray.get(actionDownButtonIndex).defaultTexture.mName);

                                               try {
                                                   applicationState.myTracker.trackEvent("onClick-Android", "labelClick", applicationState.openGLButtonsArray.get(actionDownButtonIndex).defaultTexture.mName, -1L);
                                               } catch (Exception e) {}

                                               /* STEP 3: BUTTON PRESSED -> DO ACTION!!! */

                                               runOnUiThread(new Runnable() {
                                                   public void run() {
                                                       // A non-empty stack is cleared and saved, and the
                                                       // view stack popped to root, so the new path
                                                       // replaces the old one.
                                                       if (!applicationState.appMenuStack.isEmpty()) {
                                                           applicationState.appMenuStack.removeAllElements();
                                                           applicationState.saveMenuStack(getApplicationContext());
                                                           applicationState.navController.popToRootObject();
                                                       }

                                                       applicationState.appMenuStack.add("0");

                                                       // Buttons were built in bubble order, so the button
                                                       // index is also the bubble index; the stack becomes
                                                       // "0" followed by the bubble's option indices, for
                                                       // example ["0","2","0"].
                                                       for (int i = 0; i < applicationState.bubblesArray.get(actionUpButtonIndex).menuLink.length; i++) {
                                                           applicationState.appMenuStack.add(applicationState.bubblesArray.get(actionUpButtonIndex).menuLink[i]);
                                                       }

                                                       applicationState.saveMenuStack(getApplicationContext());

                                                       // Pushes only the deepest menu of the new path,
                                                       // since the views were just popped to root.
                                                       restoreLastView();

                                                       try {
                                                           JSONObject row = applicationState.menuObject;
                                                           // Walks the stored indices from the root; for
                                                           // ["0","2","0"] the row ends up as
                                                           // options[2].options[0], whose location drives the
                                                           // flight.
                                                           for(int i=1; i<applicationState.appMenuStack.size(); i++) {
                                                               Log.d("appMenuStack(i)", "" + applicationState.appMenuStack.get(i));
                                                               row = (JSONObject) row.getJSONArray("options").get(Integer.parseInt(applicationState.appMenuStack.get(i)));
                                                           }

                                                           // Open menu
                                                           String[] separated = row.getString("location").split(",");

                                                           animEyeX = ObjectAnimator.ofFloat(applicationState.cameraHolder, "eyeX", Float.parseFloat(separated[0])).setDuration(2000);
                                                           animEyeY = ObjectAnimator.ofFloat(applicationState.cameraHolder, "eyeY", Float.parseFloat(separated[1])).setDuration(2000);
                                                           animEyeZ = ObjectAnimator.ofFloat(applicationState.cameraHolder, "eyeZ", Float.parseFloat(separated[2])).setDuration(2000);
                                                           animCamAngle = ObjectAnimator.ofFloat(applicationState.cameraHolder, "camAngle", (float) ((Math.toRadians(Float.parseFloat(separated[3]))) + Math.PI)).setDuration(2000);

                                                           animSet.playTogether(animEyeX, animEyeY, animEyeZ, animCamAngle);
                                                           animSet.setupStartValues();
                                                           animSet.start();
                                                       } catch (Exception e) {
                                                           e.printStackTrace();
                                                       }
                                                   }
                                               });
                                           }
                                       }

                                       // The press is cleared whether or not an action fired, and
                                       // both indices return to -1 for the next gesture.
                                       if(actionDownButtonIndex != -1) {
                                           applicationState.openGLButtonsArray.get(actionDownButtonIndex).isPressed = false;
                                       }

                                       actionDownButtonIndex = -1;
                                       actionUpButtonIndex = -1;
                                   }

			            		   break;
			            		   
			                   case MotionEvent.ACTION_MOVE:
			                	   // While the gesture listener reports wasMultiTouch, moves do
			                	   // not update the stop point, so that finger does not pan the
			                	   // camera.
			                	   if(!wasMultiTouch){
			                           stopX = event.getX();
			                           stopZ = event.getY();
			                       }

                                   // Any move cancels a label press, which stops a drag from
                                   // counting as a tap.
                                   if (actionDownButtonIndex != -1)
                                       applicationState.openGLButtonsArray.get(actionDownButtonIndex).isPressed = false;

			                	   break;
				                   
			            	   }

			            	   /* Scrolling the camera x-z plane */
			            	   float deltaX = (stopX - startX);
			            	   float deltaZ = (stopZ - startZ);

			            	   deltaX *= 2.0f * inputSensitivity * (applicationState.cameraHolder.eyeY / 30.0f);
			                   deltaZ *= 2.0f * inputSensitivity * (applicationState.cameraHolder.eyeY / 30.0f);
			                   
			                   // Vertical screen motion moves the eye along the camera's view
			                   // direction in the ground plane.
			                   applicationState.cameraHolder.eyeX += renderer.camView.x * deltaZ;
			                   applicationState.cameraHolder.eyeZ += renderer.camView.z * deltaZ;
			                   
			                   // The heading turned by π/2 gives the sideways direction for
			                   // horizontal drags; its y value of -1 is never read.
			                   Vertex3D camTView = new Vertex3D((float)Math.sin(applicationState.cameraHolder.camAngle + Math.PI/2), -1, (float)Math.cos(applicationState.cameraHolder.camAngle + Math.PI/2));
			                   applicationState.cameraHolder.eyeX += camTView.x * deltaX;
			                   applicationState.cameraHolder.eyeZ += camTView.z * deltaX;
			                   
			                   // The applied point becomes the new start, so each event moves the
			                   // camera only by motion not yet applied.
			                   startX = stopX;
			                   startZ = stopZ;
			                   eventHandled = true;
			               }
			               // Single-finger events report handled so the view keeps sending the
			               // rest of the gesture.
			               return eventHandled;
			           }
			       });
	       }
    }

    /*
     * Open the previous view stored in the vector
     */

    private void restoreViews() {
        // When the stack is non-empty the root menu is always pushed first; a stack of one then
        // opens item viewPosition of the root, and a longer stack takes the block further down.
        if (applicationState.appMenuStack.size() > 0) {
            try {
                JSONArray menuOptions = applicationState.menuObject.getJSONArray("options");

                FlexibleMenuView newMenu = new FlexibleMenuView(MainActivity.this, menuOptions);

                // The title's text size comes from adjustTextSize, given the title length and
                // separate arguments for tablets and phones.
                paint = new Paint();
                newMenu.menuName.setText("Menu");
                if (AppController.isTabletDevice(MainActivity.this)) {
                    paint = AppController.adjustTextSize(paint, newMenu.menuName.getText().length(), 230, 35);
                    newMenu.menuName.setTextSize(TypedValue.COMPLEX_UNIT_PX, paint.getTextSize());
                } else {
                    paint = AppController.adjustTextSize(paint, newMenu.menuName.getText().length(), 275, 30);
                    newMenu.menuName.setTextSize(TypedValue.COMPLEX_UNIT_PX, paint.getTextSize());
                }

                applicationState.navController.pushView(newMenu.rlayout);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reopens the content the user had open at root level; web, gallery and news also need
            // their opened flag set on the application, and web, gallery and news need a network
            // connection or a toast is shown instead.
            if (applicationState.appMenuStack.size() == 1) {
                try {
                    JSONObject row = (JSONObject) applicationState.menuObject.getJSONArray("options").get(applicationState.viewPosition);

                    if (row.getString("type").equals("web") && applicationState.webViewOpened) {
                        if (AppController.hasConnection(MainActivity.this)) {
                            WebViewActivity webV = new WebViewActivity(MainActivity.this, row.getString("url"), null, null, false);
                            applicationState.webViewActivityReference = webV;

                            // Tablets get a fixed 380x500 pixel panel; phones get a view filling
                            // rlayout.
                            if (AppController.isTabletDevice(MainActivity.this))
                                applicationState.mainActivity.rlayout.addView(webV.rlayout,
                                        new RelativeLayout.LayoutParams(380, 500));
                            else
                                applicationState.mainActivity.rlayout.addView(webV.rlayout,
                                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                        } else
                            Toast.makeText(MainActivity.this, "No active Internet connection", Toast.LENGTH_SHORT).show();
                    }
                    // Local HTML opens from a file name without a network check.
                    if (row.getString("type").equals("localweb") && row.getString("filetype").equals("html") && applicationState.webViewOpened) {
                        WebViewActivity webV = new WebViewActivity(MainActivity.this, null, row.getString("filename"), row.getString("filetype"), false);
                        applicationState.webViewActivityReference = webV;
                        if (AppController.isTabletDevice(MainActivity.this))
                            applicationState.mainActivity.rlayout.addView(webV.rlayout,
                                    new RelativeLayout.LayoutParams(380, 500));
                        else
                            applicationState.mainActivity.rlayout.addView(webV.rlayout,
                                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    }
                    if (row.getString("type").equals("pdf")) {
                    }
                    // The gallery view already sits in rlayout; it is loaded with the row's slug
                    // and brought to the front before fading in.
                    if (row.getString("type").equals("photogallery") && applicationState.galleryOpened) {
                        if (AppController.hasConnection(MainActivity.this)) {
                            applicationState.galleryActivityReference.setImages(row.getString("slug"));

                            rlayout.bringChildToFront(applicationState.galleryActivityReference.rlayout);
                            applicationState.galleryActivityReference.fadeIn();
                        } else
                            Toast.makeText(MainActivity.this, "No active Internet connection", Toast.LENGTH_SHORT).show();
                    }
                    if (row.getString("type").equals("back")) {

                    }
                    // A "requestinfo" row at this position sends the email request again on every
                    // restore.
                    if (row.getString("type").equals("requestinfo")) {
                        String[] recipientList = {"sales@acme.example"};
                        applicationState.sendEmail(MainActivity.this, recipientList, "Request info from Acme Works", null, null);
                    }

                    if (row.getString("type").equals("news") && applicationState.newsOpened) {
                        if (AppController.hasConnection(MainActivity.this)) {
                            NewsActivity newsView = new NewsActivity(MainActivity.this);
                            applicationState.newsActivityReference = newsView;

                            if (AppController.isTabletDevice(MainActivity.this))
                                applicationState.mainActivity.rlayout.addView(newsView.rlayout,
                                        new RelativeLayout.LayoutParams(380, 500));
                            else
                                applicationState.mainActivity.rlayout.addView(newsView.rlayout,
                                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                        } else
                            Toast.makeText(MainActivity.this, "No active Internet connection", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Pushes a menu view for each "menu" row on the stored path, on top of the root already
        // pushed above, then opens item viewPosition of the deepest row.
        if (applicationState.appMenuStack.size() > 1) {
            try {

                JSONObject row = applicationState.menuObject;
                for (int i = 1; i < applicationState.appMenuStack.size(); i++) {
                    // Each stack element after the root indexes into the current row's options; a
                    // non-numeric element makes parseInt throw, caught below.
                    row = (JSONObject) row.getJSONArray("options").get(Integer.parseInt(applicationState.appMenuStack.get(i)));
                    if (row.getString("type").equals("menu")) {
                        FlexibleMenuView nMenu = new FlexibleMenuView(MainActivity.this, row.getJSONArray("options"));
                        nMenu.menuName.setText(row.getString("title"));

                        paint = new Paint();
                        nMenu.menuName.setText(row.getString("title"));
                        if (AppController.isTabletDevice(MainActivity.this)) {
                            paint = AppController.adjustTextSize(paint, nMenu.menuName.getText().length(), 230, 35);
                            nMenu.menuName.setTextSize(TypedValue.COMPLEX_UNIT_PX, paint.getTextSize());
                        } else {
                            paint = AppController.adjustTextSize(paint, nMenu.menuName.getText().length(), 275, 30);
                            nMenu.menuName.setTextSize(TypedValue.COMPLEX_UNIT_PX, paint.getTextSize());
                        }

                        applicationState.navController.pushView(nMenu.rlayout);
                    }
                }

                // If the deepest row has no "options" array this throws, the catch below logs it
                // and no content view opens.
                JSONObject row1 = (JSONObject) row.getJSONArray("options").get(applicationState.viewPosition);


                // Same content types and conditions as the single-level case above, applied to the
                // deepest row's item.
                if (row1.getString("type").equals("web") && applicationState.webViewOpened) {
                    if (AppController.hasConnection(MainActivity.this)) {
                        WebViewActivity webV = new WebViewActivity(MainActivity.this, row1.getString("url"), null, null, false);
                        applicationState.webViewActivityReference = webV;

                        if (AppController.isTabletDevice(MainActivity.this))
                            applicationState.mainActivity.rlayout.addView(webV.rlayout,
                                    new RelativeLayout.LayoutParams(380, 500));
                        else
                            applicationState.mainActivity.rlayout.addView(webV.rlayout,
                                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                    } else
                        Toast.makeText(MainActivity.this, "No active Internet connection", Toast.LENGTH_SHORT).show();
                }
                if (row1.getString("type").equals("localweb") && row1.getString("filetype").equals("html") && applicationState.webViewOpened) {
                    WebViewActivity webV = new WebViewActivity(MainActivity.this, null, row1.getString("filename"), row1.getString("filetype"), false);
                    applicationState.webViewActivityReference = webV;
                    if (AppController.isTabletDevice(MainActivity.this))
                        applicationState.mainActivity.rlayout.addView(webV.rlayout,
                                new RelativeLayout.LayoutParams(380, 500));
                    else
                        applicationState.mainActivity.rlayout.addView(webV.rlayout,
                                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                }
                if (row1.getString("type").equals("pdf")) {
                }
                if (row1.getString("type").equals("photogallery") && applicationState.galleryOpened) {
                    if (AppController.hasConnection(MainActivity.this)) {
                        applicationState.galleryActivityReference.setImages(row1.getString("slug"));
                        rlayout.bringChildToFront(applicationState.galleryActivityReference.rlayout);
                        applicationState.galleryActivityReference.fadeIn();
                    } else
                        Toast.makeText(MainActivity.this, "No active Internet connection", Toast.LENGTH_SHORT).show();
                }
                if (row1.getString("type").equals("back")) {

                }
                if (row1.getString("type").equals("requestinfo")) {
                    String[] recipientList = {"sales@acme.example"};
                    applicationState.sendEmail(MainActivity.this, recipientList, "Request info from Acme Works", null, null);
                }

                if (row1.getString("type").equals("news") && applicationState.newsOpened) {
                    if (AppController.hasConnection(MainActivity.this)) {
                        NewsActivity newsView = new NewsActivity(MainActivity.this);
                        applicationState.newsActivityReference = newsView;

                        if (AppController.isTabletDevice(MainActivity.this))
                            applicationState.mainActivity.rlayout.addView(newsView.rlayout,
                                    new RelativeLayout.LayoutParams(380, 500));
                        else
                            applicationState.mainActivity.rlayout.addView(newsView.rlayout,
                                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    } else
                        Toast.makeText(MainActivity.this, "No active Internet connection", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Walks the whole stored path but builds only the menu at the last level; with a stack of just
     * "0" the loop does not run and nothing is pushed.
     */
    private void restoreLastView() {
        try {

            JSONObject row = applicationState.menuObject;

            for(int i=1; i<applicationState.appMenuStack.size(); i++) {
                row = (JSONObject) row.getJSONArray("options").get(Integer.parseInt(applicationState.appMenuStack.get(i)));
                // Every row on the path is assumed to be a menu with "options" and a "title";
                // otherwise the JSON call throws and the catch logs it.
                if(i == applicationState.appMenuStack.size() - 1) {
                    FlexibleMenuView nMenu = new FlexibleMenuView(MainActivity.this, row.getJSONArray("options"));
                    nMenu.menuName.setText(row.getString("title"));

                    paint = new Paint();
                    nMenu.menuName.setText(row.getString("title"));
                    if (AppController.isTabletDevice(MainActivity.this)) {
                        paint = AppController.adjustTextSize(paint, nMenu.menuName.getText().length(), 230, 35);
                        nMenu.menuName.setTextSize(TypedValue.COMPLEX_UNIT_PX, paint.getTextSize());
                    } else {
                        paint = AppController.adjustTextSize(paint, nMenu.menuName.getText().length(), 275, 30);
                        nMenu.menuName.setTextSize(TypedValue.COMPLEX_UNIT_PX, paint.getTextSize());
                    }

                    applicationState.navController.pushView(nMenu.rlayout);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public boolean fileExists(String fname){
	    // Looks in the app's private files directory, where openFileOutput writes, not in the
	    // assets.
	    File file = getBaseContext().getFileStreamPath(fname);
	    return file.exists();
	}

    /* Loading screen */
	class LoadMapTask extends AsyncTask<String, Integer, Long> {

		MainActivity activity;

        public LoadMapTask(MainActivity activity) {
        	this.activity = activity;
        }
        
        @Override
        protected Long doInBackground(String... urls) {

            JSONParser jParser = new JSONParser();

	        // The results are stored on the application, so a recreated activity reads them
	        // without parsing again.
	        applicationState.menuObject = jParser.getJSONObject("MenuConfig.json", getApplicationContext());

            try {
                applicationState.currentMenuObject = applicationState.menuObject.getJSONArray("options");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            applicationState.labelObject = jParser.getJSONObject("BubblesConfig.json", getApplicationContext());
            try {
                applicationState.labelsJSONArray = applicationState.labelObject.getJSONArray("bubbles");
            } catch (JSONException e) {
                e.printStackTrace();
            }
	        
	        // One bubble per JSON entry; an entry that throws JSONException is skipped and later
	        // entries still load.
	        for (int i = 0; i < applicationState.labelsJSONArray.length(); i++) {
	        	OpenGLMPSBubble bubble = new OpenGLMPSBubble();
	        	
	        	try {
					JSONObject bubbleJson = (JSONObject) applicationState.labelsJSONArray.get(i);
					bubble.title = bubbleJson.getString("title");
		
					String bubbleLocation = bubbleJson.getString("location");
			        
			        // The location string holds x,y,z separated by commas.
			        String[] separated = bubbleLocation.split(",");
		
			        bubble.location.x = Float.parseFloat(separated[0]);
			        bubble.location.y = Float.parseFloat(separated[1]);
			        bubble.location.z = Float.parseFloat(separated[2]);

			        // Drops the first 8 characters and splits on ".options.". For
			        // "options.2.options.0" this leaves "2.options.0" and gives ["2","0"], the
			        // option indices the label tap appends after "0".
			        bubble.menuLink = bubbleJson.getString("menu_link").substring(8).split("\\.options.");
			        
			        applicationState.bubblesArray.add(bubble);

				} catch (JSONException e) {
					e.printStackTrace();
				}
	        }

            /* Spawn a label on the phone button location */
            OpenGLMPSBubble bubble = new OpenGLMPSBubble();
            bubble.title = "";
            bubble.location.x = -110.0f;
            bubble.location.y = 0.0f;
            bubble.location.z = -240.0f;
            bubble.buttonType = "entranceLabel";

            applicationState.bubblesArray.add(bubble);

            if (withMap) {
            	// Open the file and extract the info about the tree location
            	
            	AssetManager am = getApplicationContext().getAssets();
            	
            	try {
    				InputStream is = am.open("pozitii_copaci.txt");
    				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	            	String mLine;
	            	
    				// Each line holds x, y and z separated by single spaces and becomes one tree
    				// position.
    				for (mLine = reader.readLine(); mLine != null; mLine = reader.readLine()) {
    					String[] separated = mLine.split(" ");
    					
				        Vertex3D auxTreeLocation = new Vertex3D();
	    				auxTreeLocation.x = Float.parseFloat(separated[0]);
	    				auxTreeLocation.y = Float.parseFloat(separated[1]);
	    				auxTreeLocation.z = Float.parseFloat(separated[2]);
				        
				        applicationState.treesPositions.add(auxTreeLocation);
	    			}
    				reader.close();
            	} catch (IOException e) {
                    e.printStackTrace();
                }
            	
            	// Load the tree model and the map scene
            	applicationState.mTreesScene = new OpenGLMPSScene("gl_copac.fii", MainActivity.this, true);
            	applicationState.mScene = new OpenGLMPSScene("gl_expTest.fii", MainActivity.this, true);
            }

            // Button i is built from bubble i, so the two lists share indices; label taps rely on
            // that.
            applicationState.openGLButtonsArray = new ArrayList<OpenGLMPSButton>();

            // Stops one short of the end; those buttons keep OpenGLMPSButton's own buttonType and
            // float 20 units above their bubble.
            for (int i = 0; i < applicationState.bubblesArray.size() - 1; i++) {
                OpenGLMPSButton button = new OpenGLMPSButton(MainActivity.this, applicationState.bubblesArray.get(i).title);
                button.position.x = applicationState.bubblesArray.get(i).location.x;
                button.position.y = applicationState.bubblesArray.get(i).location.y + 20.0f;
                button.position.z = applicationState.bubblesArray.get(i).location.z;

                applicationState.openGLButtonsArray.add(button);
            }

            // The last bubble, the entrance label, also copies its buttonType, so the touch
            // handler never gives it the pressed state.
            OpenGLMPSButton button = new OpenGLMPSButton(MainActivity.this, applicationState.bubblesArray.get(applicationState.bubblesArray.size() - 1).title);
            button.position.x = applicationState.bubblesArray.get(applicationState.bubblesArray.size() - 1).location.x;
            button.position.y = applicationState.bubblesArray.get(applicationState.bubblesArray.size() - 1).location.y + 20.0f;
            button.position.z = applicationState.bubblesArray.get(applicationState.bubblesArray.size() - 1).location.z;
            button.buttonType = applicationState.bubblesArray.get(applicationState.bubblesArray.size() - 1).buttonType;

            applicationState.openGLButtonsArray.add(button);

            // The result is not used by onPostExecute.
            return 0L;
        }
        
        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPreExecute(){

        }

		/**
		 * This runs on the UI thread. The flag is set before the screen is built, so a later
		 * onCreate takes the already-loaded branch. The screen is built on the activity shown
		 * now, which is a new one when the first was recreated while loading.
		 */
		protected void onPostExecute(Long result) {
			applicationState.isLoaded = true;
            applicationState.mainActivity.onActivityDidLoad();
        }
    }
}
