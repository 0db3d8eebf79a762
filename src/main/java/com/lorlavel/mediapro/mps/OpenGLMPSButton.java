/*
 * Builds a labelled, textured quad for an OpenGL ES 2.0 scene and tests whether a screen touch
 * lands on it. The constructor decodes the background drawables and paints the label onto them. On
 * its first call, draw turns the images into GL textures, then binds the default or highlighted
 * one according to isPressed and feeds the three vertex buffers to the shader program held in the
 * application state. actionTouch and transformPoint each rebuild a model matrix from the button
 * position and the camera angles in the shared AppController. rayIntersectTriangle uses only its
 * arguments.
 */
package com.lorlavel.mediapro.mps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLU;
import android.opengl.Matrix;

import com.learnopengles.android.common.TextureHelper;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class OpenGLMPSButton {

    /** Bytes per float. */
    public final int mBytesPerFloat = 4;    

    /** Tolerance below which a value is treated as zero. */
    public static final float SMALL_NUM = 1e-8f;
	
    /**
     * These are direct, native-order buffers so GL can read them outside the Java heap. They are
     * filled once in the constructor and rewound to position 0 before each use.
     */
    private final FloatBuffer mSquarePositionsBuffer;
    private final FloatBuffer mSquareTextureCoordinatesBuffer;
    private final FloatBuffer mSquareColorBuffer;
    
	public Vertex3D position = new Vertex3D(); 
	public float theta;
	public float alpha; 
	public double distanceBtwCameraButton;
	public boolean isPressed; 
	public boolean isVisible; 
	  // world space model matrix of button
	private volatile float[] mModelMatrix = new float[16];
	private float[] windowCoordinates = new float[3];
	
	/**
	 * The constructor and draw both check this: "defaultLabel" picks the bubble drawables, and any
	 * other value uses the entrance drawable for both states.
	 */
	public String buttonType = "defaultLabel";
	
	private Bitmap backgroundImage;
	private Bitmap finalImage; 
	private Bitmap highlightedBackgroundImage;
	private Bitmap highlightedFinalImage; 
	
	private Paint paint; 
	private Context mContext; 
	private InputStream is; 
	private String mText; 
	
	private AppController applicationState; 
	
	/**
	 * These are GL texture names returned by TextureHelper; draw wraps them in defaultTexture and
	 * highLightedTexture.
	 */
	private int mDefaultTextureDataHandle;
	private int mHLTextureDataHandle;
	
	private BitmapFactory.Options options; 
	
	/**
	 * When this is null or its mTextureID is 0, draw rebuilds both textures before drawing.
	 */
	public OpenGLMPSTexture defaultTexture;
	public OpenGLMPSTexture highLightedTexture;
	
	public OpenGLMPSButton(Context context, String text) { 
		 
		Matrix.setIdentityM(mModelMatrix, 0);
		mContext = context;
		mText = text; 
		applicationState = (AppController) mContext.getApplicationContext();
		
					
		options = new BitmapFactory.Options();
		// A sample size of 2 decodes at half width and half height, which is a quarter of the
		// pixels.
		options.inSampleSize = 2; 		
		
		
		if (buttonType.equals("defaultLabel") ) { 
		backgroundImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bubble, options); 
		highlightedBackgroundImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bubble_pressed2, options); 
		}	else {
			backgroundImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.entrance, options); 
			highlightedBackgroundImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.entrance, options); 	
		}
		
		// draw rebuilds these 196x72 composites at 256x128 before uploading them as textures.
		finalImage = combineImageWithText(backgroundImage, 196, 72, mText); 
		
		highlightedFinalImage = combineImageWithText(highlightedBackgroundImage, 196, 72, mText); 
	
		
		//Position Buffer 
		 mSquarePositionsBuffer = ByteBuffer.allocateDirect(squarePositionsData.length * mBytesPerFloat)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
	     // put advances the buffer position past the data, so it must be reset to 0 or GL would
	     // read from the end.
	     mSquarePositionsBuffer.put(squarePositionsData).position(0);
	     
		//Texture Buffer 
		 mSquareTextureCoordinatesBuffer = ByteBuffer.allocateDirect(squareTextureCoordinateData.length * mBytesPerFloat)
		    				.order(ByteOrder.nativeOrder()).asFloatBuffer();
	     mSquareTextureCoordinatesBuffer.put(squareTextureCoordinateData).position(0);
	     
			//Color Buffer 
		 mSquareColorBuffer = ByteBuffer.allocateDirect(squareColorData.length * mBytesPerFloat)
		    				.order(ByteOrder.nativeOrder()).asFloatBuffer();
	     mSquareColorBuffer.put(squareColorData).position(0);
	    				
		}
	
	/**
	 * Returns a new x-by-y ARGB_8888 bitmap with the background stretched to fill it and the text
	 * drawn in white on top. Each call replaces the shared paint field.
	 */
	public Bitmap combineImageWithText(Bitmap background, int x, int y, String text) { 
		
	        Bitmap cs = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
	 
	        
	        Canvas comboImage = new Canvas(cs);
	 
	        Bitmap scaledBackground = Bitmap.createScaledBitmap(background, x, y, true); 
	        
	        comboImage.drawBitmap(scaledBackground,   0, 0, null);
	 
	              
	        paint = new Paint();
	        paint = AppController.adjustTextSize(paint, text.length(), 260, 40); 
	        paint.setColor(Color.WHITE); 
	        paint.setTextAlign(Paint.Align.CENTER);
	        
	        Paint.FontMetrics fm = paint.getFontMetrics();
	        // This is the full line height from the lowest descent to the highest ascent.
	        float textheight = fm.bottom - fm.top;     
	      
	        // drawText takes the baseline of the text, so offset by the ascent
	        
	        float yPosition = ((y - textheight - 13) / 2 );
	        
	        // The text is centred on x = 130 whatever the bitmap width. Its baseline is |top| + (y
	        // - textheight - 13) / 2; for example, with y = 128 and textheight = 40 that is |top|
	        // + 37.5.
	        comboImage.drawText(text, 130, Math.abs(fm.top)  + yPosition, paint);
	      		 
	        return cs;
 
		
	}
	
	    
	
    /**
     * These two triangles make a 2-by-1 rectangle centred on the origin in the z = 0 plane. Vertex
     * 0 (-1, 0.5) is the top-left corner and vertex 4, at floats 12 to 14, is the bottom-right;
     * actionTouch reads both by these indices.
     */
    float[] squarePositionsData =
    	{
            // X, Y, Z
          	-1.0f,  0.5f, 0.0f,
    		-1.0f, -0.5f, 0.0f,
    		 1.0f,  0.5f, 0.0f, 
    		 
    		-1.0f, -0.5f, 0.0f, 
    		 1.0f, -0.5f, 0.0f,
    		 1.0f,  0.5f, 0.0f };    
    
    /**
     * T = 0 is paired with the top vertices, so row 0 of the bitmap lands on the upper edge of the
     * quad.
     */
    float[] squareTextureCoordinateData =
    	{
    	//S , T 
    		0.0f, 0.0f, 
    		0.0f, 1.0f, 
    		1.0f, 0.0f, 
    		
    		0.0f, 1.0f,
    		1.0f, 1.0f, 
    		1.0f, 0.0f };    
    
    /**
     * Every vertex is opaque white, which gives four floats per vertex to match the RGBA layout.
     */
    float[] squareColorData =
    	{
    	//R , G, B , A
    		1.0f, 1.0f, 1.0f, 1.0f,
    		1.0f, 1.0f, 1.0f, 1.0f,
    		1.0f, 1.0f, 1.0f, 1.0f, 
    		
    		1.0f, 1.0f, 1.0f, 1.0f,
    		1.0f, 1.0f, 1.0f, 1.0f,
    		1.0f, 1.0f, 1.0f, 1.0f };    
	
    /**
     * This must run on the GL thread with a current context, because texture creation happens
     * here. The caller's matrix array is kept by reference in mModelMatrix.
     */
    public void draw(Renderer renderer, float[] myModelMatrix){
    	
    	mModelMatrix = myModelMatrix;
    	
    	// Textures are created lazily here rather than in the constructor, because GL texture
    	// calls need the rendering context; a texture ID of 0 means none exists yet.
    	if ( (defaultTexture == null) || (defaultTexture.mTextureID == 0)  ) { 
	    	if (buttonType.equals("defaultLabel") ) { 
	    		backgroundImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bubble, options); 
	    		highlightedBackgroundImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bubble_pressed2, options); 
	    		}	else {
	    			backgroundImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.entrance, options); 
	    			highlightedBackgroundImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.entrance, options); 	
	    		}
	    		
	    		finalImage = combineImageWithText(backgroundImage, 256, 128, mText); 
	    		
	    		highlightedFinalImage = combineImageWithText(highlightedBackgroundImage, 256, 128, mText); 
	    	
		    	mDefaultTextureDataHandle = TextureHelper.loadTextureFromBitmap(mContext,
		    	            finalImage);
		    	
		    	defaultTexture =  new OpenGLMPSTexture(mText, mDefaultTextureDataHandle); 
	    	
		    	mHLTextureDataHandle = TextureHelper.loadTextureFromBitmap(mContext,
		    			highlightedFinalImage);
		    	
		    	highLightedTexture = new OpenGLMPSTexture(mText, mHLTextureDataHandle); 
    	}
    	
    	
        // The program comes from the shared application state, and the uniform and attribute
        // locations are looked up again on every draw.
        GLES20.glUseProgram(renderer.applicationState.treeShaderHandle);

		// Get handles to OpenGL ES graphics shader variables.
        int projectionMatrixHandle = GLES20.glGetUniformLocation(renderer.applicationState.treeShaderHandle, "Projection");
        int modelViewMatrixHandle = GLES20.glGetUniformLocation(renderer.applicationState.treeShaderHandle, "Modelview");      
        int textureUniformHandle = GLES20.glGetUniformLocation(renderer.applicationState.treeShaderHandle, "Texture");
      
        int positionHandle = GLES20.glGetAttribLocation(renderer.applicationState.treeShaderHandle, "Position");
        int sourceColorHandle = GLES20.glGetAttribLocation(renderer.applicationState.treeShaderHandle, "SourceColor");
        int textureCoordinateHandle = GLES20.glGetAttribLocation(renderer.applicationState.treeShaderHandle, "TexCoordIn");
 
      
        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.

		if (isPressed == false ) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, defaultTexture.mTextureID);
			GLES20.glUniform1i(textureUniformHandle, 0);
		} else {
		   // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			// The highlighted texture is bound only while isPressed is true; both branches use
			// texture unit 0.
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, highLightedTexture.mTextureID);
			GLES20.glUniform1i(textureUniformHandle, 0);
		}
		 
				
		// Pass in the position information
		mSquarePositionsBuffer.position(0);        
		// A stride of 0 means tightly packed data, so POSITION_DATA_SIZE has to be 3 to match
		// squarePositionsData.
		GLES20.glVertexAttribPointer(positionHandle, renderer.POSITION_DATA_SIZE, GLES20.GL_FLOAT, false, 
                0, mSquarePositionsBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);        
        
      
        // Pass in the texture coordinate information
        mSquareTextureCoordinatesBuffer.position(0);
        // Each vertex has two texture coordinates (S, T), packed with no gaps.
        GLES20.glVertexAttribPointer(textureCoordinateHandle, 2, GLES20.GL_FLOAT, false,  
                0, mSquareTextureCoordinatesBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordinateHandle); 
        
		mSquareColorBuffer.position(0);
        // COLOR_DATA_SIZE has to be 4 to step through the RGBA values of squareColorData.
        GLES20.glVertexAttribPointer(sourceColorHandle, renderer.COLOR_DATA_SIZE, GLES20.GL_FLOAT, false,  
                0, mSquareColorBuffer);
        GLES20.glEnableVertexAttribArray(sourceColorHandle); 
        
      
        // This multiplies the model matrix by the view matrix, and stores
        // the result in the MVP matrix
        // (which now contains ModelView )
        
		Matrix.multiplyMM(renderer.mMVPMatrix, 0, renderer.mViewMatrix, 0, myModelMatrix, 0);  
		// renderer.mMVPMatrix is shared scratch space and here holds only view × model. The
		// projection is sent separately as its own uniform.
		GLES20.glUniformMatrix4fv(modelViewMatrixHandle, 1, false, renderer.mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(projectionMatrixHandle, 1, false, renderer.mProjectionMatrix, 0);

		// Six vertices make the two triangles of the quad.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
	        
    }
    
/**
 * Returns true when screen point (x, y) falls inside the quad's projected window rectangle,
 * widened by 5 pixels on every side. It builds its own projection, view and model matrices instead
 * of reading the renderer's.
 */
public boolean actionTouch(float x, float y, Renderer renderer) { 
		
        float[] modelMatrix = new float[16];
        float[] viewMatrix = new float[16]; 
        float[] projectionMatrix = new float[16]; 
 
     	// Matrices for perspective
        Matrix.setIdentityM(projectionMatrix, 0); 
		// The horizontal half-extent comes from Renderer.FOV, while the vertical one uses a fixed
		// 60° and is then divided by aspectRatio.
		float width = (float) (renderer.zNear * Math.tan(Math.toRadians(Renderer.FOV)/2)); 
		float height = (float) (renderer.zNear * Math.tan(Math.toRadians(60f)/2)); 
		Matrix.frustumM(projectionMatrix, 0, -width, width, -height / renderer.aspectRatio, height / renderer.aspectRatio, renderer.zNear, renderer.zFar);
        

      // Matrices for viewing and modeling. 
		
	    Matrix.setIdentityM(viewMatrix, 0); 
	    Matrix.setIdentityM(modelMatrix, 0); 
	        
	    // The view matrix comes from the eye, look and up vectors of the shared cameraHolder.
	    Matrix.setLookAtM(viewMatrix, 0, applicationState.cameraHolder.eyeX, applicationState.cameraHolder.eyeY, applicationState.cameraHolder.eyeZ, applicationState.cameraHolder.lookX, applicationState.cameraHolder.lookY, applicationState.cameraHolder.lookZ, applicationState.cameraHolder.upX, applicationState.cameraHolder.upY, applicationState.cameraHolder.upZ);
	    
	    
	    float[] rotMatX = new float[16];
	    float[] rotMatY = new float[16];
	    float[] translate = new float[16]; 
	    
	    Matrix.setIdentityM(rotMatX, 0); 
	    Matrix.setIdentityM(rotMatY, 0); 
	    Matrix.setIdentityM(translate, 0);
	    
	    Matrix.translateM(translate, 0, position.x, position.y, position.z);     
	    // Camera angles are in radians and are converted to degrees for setRotateM. The X rotation
	    // is offset by −π/2 and the Y rotation by +π.
	    Matrix.setRotateM(rotMatX, 0, (float) Math.toDegrees(applicationState.cameraHolder.camXAngle - (Math.PI/2)), 1f, 0f, 0f);
	    Matrix.setRotateM(rotMatY, 0, (float)Math.toDegrees(applicationState.cameraHolder.camAngle + Math.PI), 0f, 1f, 0f);
	  
	    // The model is built by left-multiplying, so a vertex is scaled, then rotated about X,
	    // then about Y, and finally translated. With a scale of 8 by 10, the quad spans x from -8
	    // to 8 and y from -5 to 5 before rotation.
	    Matrix.scaleM(modelMatrix, 0, 8f, 10f, 1f); 
	    Matrix.multiplyMM(modelMatrix, 0, rotMatX, 0, modelMatrix, 0);
	    Matrix.multiplyMM(modelMatrix, 0, rotMatY, 0, modelMatrix, 0);
	    Matrix.multiplyMM(modelMatrix, 0, translate, 0, modelMatrix, 0);
	    
	    float[] point1 = new float[4]; 
	    float[] point2 = new float[4]; 
	    
	    // point1 is the top-left vertex (-1, 0.5, 0). w = 1 lets the translation apply.
	    point1[0] = squarePositionsData[0];
		point1[1] = squarePositionsData[1];
		point1[2] = squarePositionsData[2];
		point1[3] = 1f;
		
		// Floats 12 to 14 are vertex 4, (1, -0.5, 0), the bottom-right corner.
		point2[0] = squarePositionsData[12];
		point2[1] = squarePositionsData[13];
		point2[2] = squarePositionsData[14];
		point2[3] = 1f;
		
		
		Matrix.multiplyMV(point1, 0, modelMatrix, 0, point1, 0);
		Matrix.multiplyMV(point2, 0, modelMatrix, 0, point2, 0);
	   
		float worldX = x;
	    // gluProject puts window y = 0 at the bottom, while touch y grows downward. For example,
	    // with a viewport height of 1920, touch y = 100 becomes 1820.
	    float worldY = renderer.viewport[3] - y;		
		
		float[] topLeftWindow = new float[3];
		float[] bottomRightWindow =  new float[3];
			
		
		// Only the view matrix is passed here, because the model transform is already baked into
		// the points.
		GLU.gluProject(point2[0],point2[1],point2[2],viewMatrix,0,projectionMatrix,0,renderer.viewport,0, bottomRightWindow,0);
		GLU.gluProject(point1[0],point1[1],point1[2],viewMatrix,0,projectionMatrix,0,renderer.viewport,0, topLeftWindow,0);				
		
	
		// The touch is rejected if it lies more than 5 pixels left of the top-left corner, right
		// of the bottom-right corner, above the top edge or below the bottom edge.
		if (worldX< topLeftWindow[0] - 5 ) { 
			
			return false; 
			
		} else if (worldX > bottomRightWindow[0] + 5) { 
			
			return false; 
			
		} else if (worldY > topLeftWindow[1] + 5 ) {
			
			return false; 
			
		} else if (worldY < bottomRightWindow[1] - 5) { 
			
			return false; 
			
		} 		
		
		return true; 
	} 

/**
 * Returns the eye-space x, y and z of point after a 25×25×1 scale, the same camera-based
 * rotations, translation to position, and the camera view. The w component is dropped.
 */
public float [] transformPoint(float[] point, float[] ray) { 
	
	float[] retValue = new float[4];
	float[] retValueShort = new float[3]; 
	
	retValue[0] = point[0];
	retValue[1] = point[1];
	retValue[2] = point[2];
	retValue[3] = 1f;
	
	
	float[] modelViewMatrix = new float[16]; 
    float[] modelMatrix = new float[16];
    float[] viewMatrix = new float[16]; 
   
 // Matrices for viewing and modeling. 
	
    Matrix.setIdentityM(viewMatrix, 0); 
    Matrix.setIdentityM(modelMatrix, 0); 
    Matrix.setIdentityM(modelViewMatrix, 0); 
        
    Matrix.setLookAtM(viewMatrix, 0, applicationState.cameraHolder.eyeX, applicationState.cameraHolder.eyeY, applicationState.cameraHolder.eyeZ, applicationState.cameraHolder.lookX, applicationState.cameraHolder.lookY, applicationState.cameraHolder.lookZ, applicationState.cameraHolder.upX, applicationState.cameraHolder.upY, applicationState.cameraHolder.upZ);
    
    
    float[] rotMatX = new float[16];
    float[] rotMatY = new float[16];
    float[] translate = new float[16]; 
    
    Matrix.setIdentityM(rotMatX, 0); 
    Matrix.setIdentityM(rotMatY, 0); 
    Matrix.setIdentityM(translate, 0);
    
    Matrix.translateM(translate, 0, position.x, position.y, position.z);     
    Matrix.setRotateM(rotMatX, 0, (float) Math.toDegrees(applicationState.cameraHolder.camXAngle - (Math.PI/2)), 1f, 0f, 0f);
    Matrix.setRotateM(rotMatY, 0, (float)Math.toDegrees(applicationState.cameraHolder.camAngle + Math.PI), 0f, 1f, 0f);
  
    // This scale differs from the 8×10 used in actionTouch.
    Matrix.scaleM(modelMatrix, 0, 25f, 25f, 1f); 
    Matrix.multiplyMM(modelMatrix, 0, rotMatX, 0, modelMatrix, 0);
    Matrix.multiplyMM(modelMatrix, 0, rotMatY, 0, modelMatrix, 0);
    Matrix.multiplyMM(modelMatrix, 0, translate, 0, modelMatrix, 0);
    
    Matrix.multiplyMM(modelViewMatrix, 0, viewMatrix, 0, modelMatrix, 0);
   
	
	Matrix.multiplyMV(retValue, 0, modelViewMatrix, 0, retValue, 0);
	
	retValueShort[0] = retValue[0]; 
	retValueShort[1] = retValue[1]; 
	retValueShort[2] = retValue[2]; 
	
	
	return retValueShort; 
	
	
	
}

	/**
	 * Returns false when the triangle is degenerate, when the ray is parallel to its plane within
	 * SMALL_NUM, or when the plane is hit behind P (r < 0). Otherwise it returns true.
	 */
	public boolean rayIntersectTriangle( float Px,float Py,float Pz,
			float Dx,float Dy,float Dz, float V0x, float V0y, float V0z, float V1x, float V1y, float V1z,
			float V2x, float V2y, float V2z
			) {
	
		  float     a,b;  // params to calc ray-plane intersect
	
		// get triangle edge vectors and plane normal
		  float [] u = new float[3]; 
		  float [] v = new float[3]; 
		  float [] n = new float[3]; 
		  		      
		  u[0] = V1x - V0x; 
		  u[1] = V1y - V0y; 
		  u[2] = V1z - V0z; 
		  
		  v[0] = V2x - V0x; 
		  v[1] = V2y - V0y; 
		  v[2] = V2z - V0z; 
	
		  // n = u × v. For example, V0 = (0,0,0), V1 = (1,0,0) and V2 = (0,1,0) give u = (1,0,0),
		  // v = (0,1,0) and n = (0,0,1).
		  n[0] = (u[1] * v[2] - u[2] * v[1] ); 
		  n[1] = (u[2] * v[0] - u[0] * v[2] ); 
		  n[2] = (u[0] * v[1] - u[1] * v[0] ); // cross product
		 
		  
		  // A zero-length normal means the three vertices are collinear or coincide.
		  if (Math.abs(Math.sqrt (n[0]*n[0] + n[1]*n[1] + n[2]*n[2]) ) == 0.0)              // triangle is degenerate
		       return false;                  // do not deal with this case
	
		  
		  float [] dir = new float[3]; 
		  float [] w0 = new float[3]; 
				  
		  dir[0] = Dx; 
		  dir[1] = Dy; 
		  dir[2] = Dz; 
		  
		  w0[0] = Px - V0x; 
		  w0[1] = Py - V0y; 
		  w0[2] = Pz - V0z;
	
		    // The plane is hit at parameter r = n·(V0−P) / n·D. For example, P = (0,0,5) and D =
		    // (0,0,-1) against the triangle above give a = -5, b = -1 and r = 5, so the result is
		    // true.
		    a = -(n[0] * w0[0] + n[1] * w0[1] + n[2] * w0[2]);
		    b = (n[0] * dir[0] + n[1] * dir[1] + n[2] * dir[2]);
		    if (Math.abs(b) < SMALL_NUM) {      // ray is parallel to the triangle plane
		         return false;
		    } else { 
				float r = a/b;
		
			  if (r < 0.0)                     // ray goes away from triangle
			       return false;                   
		    }
		    
		    return true;
	}
	
}
