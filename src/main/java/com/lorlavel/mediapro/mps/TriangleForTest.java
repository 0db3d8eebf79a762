/*
 * Draws a single white triangle with the shared tree shader, and each call rebuilds its vertices
 * from a near point, a point 10 units along x from it, and a far point. The constructor copies the
 * static arrays into direct native-order float buffers once. draw then rewrites the position
 * buffer, binds every attribute and uniform, and issues one glDrawArrays call. It must run on a
 * thread with a current GL context, and it overwrites renderer.mMVPMatrix.
 */
package com.lorlavel.mediapro.mps;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TriangleForTest {

	/**
	 * Sizes the direct buffers: for example, 9 position floats need 36 bytes.
	 */
	public final int mBytesPerFloat = 4;

	private float[] identity = new float[16];

	/**
	 * These values are only a start, because draw replaces all nine before every draw.
	 */
	float[] trianglePositionsData = { 
			-1.0f, 0.5f, 0.0f,
	        -1.0f, -0.5f, 0.0f,
	        1.0f, 0.5f, 0.0f			
		};	
	private FloatBuffer mTrianglePositionsBuffer;
	
	float[] triangleTextureCoordinateData = {
			0.0f, 0.0f, 
			0.0f, 1.0f, 
            1.0f, 0.0f
    };
	private FloatBuffer mTriangleTextureCoordinatesBuffer;

	float[] triangleColorData = { 
			1.0f, 1.0f, 1.0f, 1.0f,  
			1.0f, 1.0f, 1.0f, 1.0f,  
			1.0f, 1.0f, 1.0f, 1.0f   
	};
	private FloatBuffer mTriangleColorBuffer;
	
	private Context mContext;
	private AppController applicationState;

	/**
	 * Initialize the model data.
	 */
	public TriangleForTest(Context context) {
		mContext = context;
		applicationState = (AppController)mContext.getApplicationContext();

		// Initialize the buffers.
		mTrianglePositionsBuffer = ByteBuffer
				.allocateDirect(trianglePositionsData.length * mBytesPerFloat)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		// put leaves the position after the last float, so it is reset to 0 for GL to read from
		// the start.
		mTrianglePositionsBuffer.put(trianglePositionsData).position(0);

		mTriangleTextureCoordinatesBuffer = ByteBuffer.allocateDirect(triangleTextureCoordinateData.length * mBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mTriangleTextureCoordinatesBuffer.put(triangleTextureCoordinateData).position(0);

		mTriangleColorBuffer = ByteBuffer
				.allocateDirect(triangleColorData.length * mBytesPerFloat)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		mTriangleColorBuffer.put(triangleColorData).position(0);
	}

	public void draw(Renderer renderer, float[] myModelMatrix, float[] lastNearCoords, float[] openGLButtonCoordsFar) {
		
		trianglePositionsData[0] = lastNearCoords[0];
		trianglePositionsData[1] = lastNearCoords[1];
		trianglePositionsData[2] = lastNearCoords[2];
		
		
		// Placing the second vertex 10 units along x gives the near-to-far line a visible width,
		// unless that line itself runs along x.
		trianglePositionsData[3] = lastNearCoords[0] + 10f;
		trianglePositionsData[4] = lastNearCoords[1];
		trianglePositionsData[5] = lastNearCoords[2];

		trianglePositionsData[6] = openGLButtonCoordsFar[0];
		trianglePositionsData[7] = openGLButtonCoordsFar[1];
		trianglePositionsData[8] = openGLButtonCoordsFar[2];
		
		// put starts at position 0 here because both the constructor and the previous draw reset
		// it.
		mTrianglePositionsBuffer.put(trianglePositionsData).position(0);

			// Use the tree shader program.
			GLES20.glUseProgram(renderer.applicationState.treeShaderHandle);
			
			// Set program handles for triangle drawing.
			int mProjectionMatrixHandle = GLES20.glGetUniformLocation(
					renderer.applicationState.treeShaderHandle, "Projection");
			int mMVMatrixHandle = GLES20.glGetUniformLocation(
					renderer.applicationState.treeShaderHandle, "Modelview");
			int mTextureUniformHandle = GLES20.glGetUniformLocation(
					renderer.applicationState.treeShaderHandle, "Texture");

			int mPositionHandle = GLES20.glGetAttribLocation(
					renderer.applicationState.treeShaderHandle, "Position");
			int mColorHandle = GLES20.glGetAttribLocation(
					renderer.applicationState.treeShaderHandle, "SourceColor");
			int mTextureCoordinateHandle = GLES20.glGetAttribLocation(renderer.applicationState.treeShaderHandle, "TexCoordIn");
			
	        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
	        // Binding 0 unbinds any texture on unit 0, and the sampler reads that unit.
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	        GLES20.glUniform1i(mTextureUniformHandle, 0);
			
			// Pass in the position information
			mTrianglePositionsBuffer.position(0);
			// The data holds 3 floats per vertex with stride 0, so POSITION_DATA_SIZE must be 3;
			// COLOR_DATA_SIZE must likewise be 4.
			GLES20.glVertexAttribPointer(mPositionHandle, renderer.POSITION_DATA_SIZE,
					GLES20.GL_FLOAT, false, 0, mTrianglePositionsBuffer);

			GLES20.glEnableVertexAttribArray(mPositionHandle);

			// Pass in the color information
			mTriangleColorBuffer.position(0);
			GLES20.glVertexAttribPointer(mColorHandle, renderer.COLOR_DATA_SIZE, GLES20.GL_FLOAT,
					false, 0, mTriangleColorBuffer);

			GLES20.glEnableVertexAttribArray(mColorHandle);
			
	        mTriangleTextureCoordinatesBuffer.position(0);
	        GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, mTriangleTextureCoordinatesBuffer);
	        GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
	        
			// Multiplies the identity matrix by the model matrix and stores the
			// result in the MVP matrix.
			Matrix.setIdentityM(identity, 0);

			// Multiplying by identity only copies myModelMatrix into the renderer's shared
			// mMVPMatrix, so no view matrix is applied before it is uploaded as Modelview.
			Matrix.multiplyMM(renderer.mMVPMatrix, 0, identity, 0,
					myModelMatrix, 0);

			// Pass in the modelview matrix.
			GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, renderer.mMVPMatrix,
					0);

			// Pass in the projection matrix.
			GLES20.glUniformMatrix4fv(mProjectionMatrixHandle, 1, false, renderer.mProjectionMatrix,
					0);

			// Draw the triangle.
		    GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 3);		
	}
}
