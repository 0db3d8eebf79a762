package com.lorlavel.mediapro.mps;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLES20;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.Button;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.learnopengles.android.common.TextureHelper;
import com.lorlavel.mediapro.mps.viewcontrollers.GalleryActivity;
import com.lorlavel.mediapro.mps.viewcontrollers.UINavigationController;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Global Configuration and Handler
 * holds the single global
 * application reference
 */
public class AppController extends Application
{

   /**
    * Not initialised here; it stays null until something assigns it.
    */
   public Vector<String> appMenuStack;
   public UINavigationController navController;
   public JSONArray currentMenuObject;
   public ProgressDialog progressDialog;
   public JSONArray labelsJSONArray;
   public JSONObject menuObject;
   public JSONObject labelObject;
   public CameraHolder cameraHolder;
   /**
    * Texture cache keyed by image name, so each image is loaded once while its entry stays in the
    * map.
    */
   public HashMap<String, OpenGLMPSTexture> texturesHashMap;
   public boolean isLoaded = false;
   public boolean startedLoading = false;
   /**
    * Shader handles stay 0 until a program has been assigned to them.
    */
   public int simpleShaderHandle = 0;
   public int waterShaderHandle = 0;
   public int diffuseSpecularShaderHandle = 0;
   public int diffuseDirtShaderHandle = 0;
   public int skyShaderHandle=0;
   public int treeShaderHandle=0;
   public Bitmap cubeMapBtmp = null;
   public int cubeTexID = 0;
   public ArrayList<Button> buttonsArray;
   public OpenGLMPSScene mScene;                       //scene for biomes template
   
   public boolean galleryOpened;                       //gallery template variable
   public boolean newsOpened;						   //news template variable
   public boolean pdfOpened;						   //pdf template variable
   public boolean webViewOpened;					   //web page template variable
   public int viewPosition;							   //gallery template variable
   public PDFViewActivity pdfActivityReference;        //will store a reference of PDFViewActivity context
   public GalleryActivity galleryActivityReference;    //will store a reference of GalleryActivity context
   public NewsActivity newsActivityReference;          //will store a reference of NewsActivity context
   public FullViewNewsActivity fullNewsActivityReference; //will store a reference of FullViewNewsActivity context
   public WebViewActivity webViewActivityReference;    //will store a reference of WebViewActivity context
   public OpenGLMPSScene mTreesScene;                  //trees scene
   public VideoActivity videoActivity; 			       //video template variable
   public MainActivity mainActivity;                   //will store the activity (Context) that is started first when the app starts
   public GoogleAnalytics googleAnalytics;                  //google analytics instance for application
   public Tracker myTracker;  						   //google analytics tracker instance
   public double lastFrameTime;
   public double timeFromLastFrame;
   public boolean buttonsAreVisible = true;
    
   public ArrayList<Vertex3D> treesPositions = new ArrayList<Vertex3D>();   //array of tree positions
   public ArrayList<OpenGLMPSButton> openGLButtonsArray;
   public ArrayList<OpenGLMPSBubble> bubblesArray = new ArrayList<OpenGLMPSBubble>(); //Array of 3D bubbles for Home-Screen
   public ArrayList<Float> randomNumbersArray;   //array of random numbers
   
   public boolean galleryScrollIsEnabled = false;	
   public boolean appIsPaused = false;

	    
	/**
	 * The Application object is created before any activity, so the camera state and texture cache
	 * exist for every screen.
	 */
	public AppController() {
		super();
        //initialize and set defaults values
		cameraHolder = new CameraHolder();
		texturesHashMap = new HashMap<String, OpenGLMPSTexture>();
	}
	
    /* saves menu stack and camera position values */
    public void saveMenuStack(Context context) {
		
		// Values go to the private "MenuStack" preferences file. appMenuStack must be set before
		// this is called, because it is not created in the constructor.
		SharedPreferences settings = context.getSharedPreferences("MenuStack", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		JSONArray tempArray = new JSONArray();
		// Entries are written in stack order, index 0 first, so the JSON array can be read back
		// into the same order.
		for (int i = 0; i < appMenuStack.size(); i++) {
			tempArray.put(appMenuStack.get(i));
		}
		
		editor.putString("menuStack", tempArray.toString());
		editor.putFloat("eyeX", cameraHolder.eyeX);
		editor.putFloat("eyeY", cameraHolder.eyeY);
		editor.putFloat("eyeZ", cameraHolder.eyeZ);
		editor.putFloat("camAngle", cameraHolder.camAngle);
		editor.putFloat("camXAngle", cameraHolder.camXAngle);
		
		editor.putInt("viewPosition", viewPosition);
		editor.putBoolean("galleryOpened", galleryOpened);
		editor.putBoolean("newsOpened", newsOpened);
		editor.putBoolean("webViewOpened", webViewOpened);
		editor.putBoolean("pdfOpened", pdfOpened);
		 
		// commit() writes synchronously and blocks until the preferences are stored, so avoid
		// calling this in a tight loop on the UI thread.
		editor.commit();
	}
    		
	 
	public void sendEmail(Context _context, String [] supportEmail, String emailSubject, String emailBody, String dialogTitle) {
		
		//create the send intent
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		
		//set the type to "plain/text"
		emailIntent.setType("plain/text");
		//add the support email to the recipients array
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, supportEmail);
		//set the subject
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
		//set the body of the content
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);

		// NEW_TASK lets the intent start from a context that is not an Activity, such as the
		// application context.
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		//set the type of the content
		emailIntent.setType("vnd.android.cursor.dir/email");
		//send emailIntent to the activity that will be selected by the user
		try {
			_context.startActivity(Intent.createChooser(emailIntent, dialogTitle));
		}
		catch(Exception e) {
			// Failures, including having no mail app to handle the intent, are only printed; the
			// caller gets no signal.
			System.out.println(e);
		}
	}
	
	

	/**
	 * Images are read from the assets folder under "MapModel/". A name already mapped to null
	 * returns a new empty texture with handle 0, and that empty texture is not cached.
	 */
	public OpenGLMPSTexture getOpenGLTexture(final String imageName, Context _context) {
		
		//return the cached texture, loading it from assets first if needed; empty texture if missing
		if (texturesHashMap.containsKey(imageName)) {
			
			if (texturesHashMap.get(imageName)!=null) {
				return texturesHashMap.get(imageName);
			}
            else
            {
			    return new OpenGLMPSTexture(null, 0);
            }
		}
		else 
        {
			final int mTextureDataHandle = TextureHelper.loadTextureFromAssets(_context, "MapModel/"+imageName);

			OpenGLMPSTexture openGLMPSTexture = new OpenGLMPSTexture(imageName, mTextureDataHandle);
			texturesHashMap.put(imageName, openGLMPSTexture);
			
			if (texturesHashMap.get(imageName)!=null) {
				return texturesHashMap.get(imageName);
			}
            else
            {
			    return new OpenGLMPSTexture(null, 0);
            }
		}
	}
	
	
	//get cube map bitmap (loaded once and cached)
	public Bitmap getCubeMap(final String imageName, Context _context) {
		
		// The file is loaded again only after createCubeTexture has recycled the bitmap. Other
		// calls return the same bitmap whatever imageName they pass.
		if (cubeMapBtmp==null || cubeMapBtmp.isRecycled()) {
		cubeMapBtmp = TextureHelper.getBitmapFromAsset(_context, imageName);
		}
		return cubeMapBtmp;
	}
	
	/**
	 * Must run on the thread that holds the current GL context. The same image is uploaded to all
	 * six faces.
	 */
	public int createCubeTexture(Context _context) {	
		
    	final int[] cubeTexHandles = new int[1];	    	
		GLES20.glGenTextures(1, cubeTexHandles, 0);
		
		GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, cubeTexHandles[0]);

		//choose image to use for cube map
		Bitmap imgToUse = getCubeMap("MapModel/cube_map.png", _context);

		// Allocates 4 bytes per pixel, which assumes an ARGB_8888 bitmap; 512x512 gives 1,048,576
		// bytes. GL requires square cube map faces, so the image must have equal width and height.
		ByteBuffer fcbuffer = ByteBuffer.allocateDirect(4 * imgToUse.getHeight() * imgToUse.getWidth());
		
		imgToUse.copyPixelsToBuffer(fcbuffer);
		// copyPixelsToBuffer leaves the position at the end of the buffer. It is rewound here and
		// before each face so every upload reads from the first pixel.
		fcbuffer.position(0);

		//+/-X, +/-Y and +/-Z cube map images (sides)
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_X, 0, GLES20.GL_RGBA, imgToUse.getWidth(), imgToUse.getHeight(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, fcbuffer);

		fcbuffer.position(0);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_X, 0, GLES20.GL_RGBA, imgToUse.getWidth(), imgToUse.getHeight(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, fcbuffer);

		fcbuffer.position(0);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_Y, 0, GLES20.GL_RGBA, imgToUse.getWidth(), imgToUse.getHeight(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, fcbuffer);

		fcbuffer.position(0);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_Y, 0, GLES20.GL_RGBA, imgToUse.getWidth(), imgToUse.getHeight(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, fcbuffer);

		fcbuffer.position(0);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_Z, 0, GLES20.GL_RGBA, imgToUse.getWidth(), imgToUse.getHeight(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, fcbuffer);

		fcbuffer.position(0);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_Z, 0, GLES20.GL_RGBA, imgToUse.getWidth(), imgToUse.getHeight(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, fcbuffer);

		// GL keeps its own copy after glTexImage2D, so the bitmap pixels are released here.
		imgToUse.recycle();
		
		//generate mipmaps for the cube texture
		GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_CUBE_MAP);

		//set filtering
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

		//set wrapping mode for cube texture
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		
		// The texture is still bound to GL_TEXTURE_CUBE_MAP when this returns.
		return cubeTexHandles[0];
    }
		
		
		/*
		 * a device counts as a tablet if its screen is large or xlarge
		 * and its density is one of the listed ones
		 */
		public static boolean isTabletDevice(Context activityContext) 
        {
		   // Verifies the generalized size of the device screen
			boolean device_large = ((activityContext.getResources().getConfiguration().screenLayout 
		           & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		    
			// "medium" here means SCREENLAYOUT_SIZE_LARGE, one step below xlarge.
			boolean device_medium = ((activityContext.getResources().getConfiguration().screenLayout 
		           & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
			
			if(device_large) 
			{
			    DisplayMetrics metrics = new DisplayMetrics();
			    // The context must be an Activity or this cast throws ClassCastException.
			    Activity activity = (Activity) activityContext;
			    activity.getWindowManager().getDefaultDisplay()
			            .getMetrics(metrics);

			    int densityDpi=metrics.densityDpi;
			    
			    // Only the densities 160, 213, 240 and 320 count. A large screen at 120 or 480 dpi
			    // is reported as not a tablet.
			    if(densityDpi==DisplayMetrics.DENSITY_MEDIUM || densityDpi==DisplayMetrics.DENSITY_HIGH || densityDpi==DisplayMetrics.DENSITY_TV || densityDpi==DisplayMetrics.DENSITY_XHIGH){
			        return true;
			    }
			}
			if(device_medium) 
			{
		       DisplayMetrics metrics = new DisplayMetrics();
			   Activity activity = (Activity) activityContext;
			   activity.getWindowManager().getDefaultDisplay()
			              .getMetrics(metrics);

			   int densityDpi=metrics.densityDpi;
			   if(densityDpi==DisplayMetrics.DENSITY_MEDIUM || densityDpi==DisplayMetrics.DENSITY_HIGH || densityDpi==DisplayMetrics.DENSITY_TV || densityDpi==DisplayMetrics.DENSITY_XHIGH)
			   {
			        return true;
			   }
			}
			return false;
		}
		
		
		//use this so that different screen sizes will have the same font size on all of them
		public static final String text10 = "OOOOOOOOOOlll";
		/**
		 * "Words" here means characters: the average character width comes from a 13-character
		 * reference string. Example: the string measures 130 px at size 20, so one char is 10 px
		 * and 10 chars are 100 px; a target of 300 px gives size 300/100*20 = 60. This changes the
		 * Paint passed in and returns that same object.
		 */
		public static Paint adjustTextSize(Paint _pntText, final int _desiredTextWidthInWords, final int _desiredTextWidthInPixelsCorrection, final int _desiredTextHeightInPixelsCorrection) {

			// width of the desired number of characters at the current text size
			float DesiredPixsPerChar = (_pntText.measureText(text10) * _desiredTextWidthInWords) / text10.length();

			// scale the text size so that this width fits the desired pixel width
			float tempTestSize = (int) (_desiredTextWidthInPixelsCorrection / DesiredPixsPerChar * _pntText.getTextSize());
			// Text width does not scale exactly with size, so the measurement is repeated once at
			// the new size.
			_pntText.setTextSize(tempTestSize);

			// measure again with the new text size
			DesiredPixsPerChar = (_pntText.measureText(text10) * _desiredTextWidthInWords) / text10.length();

			// recalculate needed size according to the current text width
			tempTestSize = (int) (_desiredTextWidthInPixelsCorrection / DesiredPixsPerChar * _pntText.getTextSize());
			_pntText.setTextSize(tempTestSize);

			// now we get the text height from the font metrics
			Paint.FontMetricsInt pFonts = _pntText.getFontMetricsInt();

			// text height is the distance between descent and ascent
			float usedTextHeight = pFonts.descent - pFonts.ascent;

			// if the text is too high, shrink it to fit the desired height
			if (usedTextHeight > _desiredTextHeightInPixelsCorrection) {
				// The size is truncated to a whole number here, as in both width passes, and only
				// ever shrinks.
				tempTestSize = (int) (_desiredTextHeightInPixelsCorrection / usedTextHeight * tempTestSize);
				_pntText.setTextSize(tempTestSize);
			}

			return _pntText;
		}
		
		
		
		
		/**
		 * Checks Wi-Fi, then mobile, then the active network, and returns true on the first
		 * connected one. Needs the ACCESS_NETWORK_STATE permission.
		 */
		public static boolean hasConnection(Context ctx) 
		{
		    ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		    if (wifiNetwork != null && wifiNetwork.isConnected()) {
		        return true;
		    }

		    NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		    if (mobileNetwork != null && mobileNetwork.isConnected()) {
		        return true;
		    }

		    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		    if (activeNetwork != null && activeNetwork.isConnected()) {
		        return true;
		    }

		    return false;
		}
		
		
		/**
		 * mainActivity must be set before this is called. A square display is reported as
		 * landscape.
		 */
		public int getScreenOrientation()
		{
		    Display getOrient = mainActivity.getWindowManager().getDefaultDisplay();
		    int orientation;
		    if(getOrient.getWidth()<getOrient.getHeight())
		    {
		        orientation = Configuration.ORIENTATION_PORTRAIT;
		    }else 
		    { 
		         orientation = Configuration.ORIENTATION_LANDSCAPE;
		    }
		    return orientation;
		}
}
