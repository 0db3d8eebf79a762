/*
 * Draws each frame of the map. The view matrix follows the shared CameraHolder along the heading
 * held in camView. The frame then draws the map scene, one copy of the tree scene per entry of
 * treesPositions and, when labels are shown, each label in front of the camera. onSurfaceCreated
 * must run first to build the six shader programs into AppController, and onSurfaceChanged then
 * sets the projection that label picking relies on. Each frame stores, per label, its distance
 * from the eye and whether it was drawn. labelActionTouch reads those values, so a tap is judged
 * against the last frame drawn.
 */
package com.lorlavel.mediapro.mps;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the map scene, a tree at every tree position and the labels. Runs on the GL thread of the
 * GLSurfaceView it is set on.
 */
public class Renderer implements GLSurfaceView.Renderer {

	/** Horizontal field of view in degrees; OpenGLMPSButton.actionTouch builds the same frustum. */
	public static float FOV = 60.0f;

	public final int POSITION_DATA_SIZE = 3;
	public final int COLOR_DATA_SIZE = 4;

	public AppController applicationState;
	public Context activityContext;
	public MainActivity mainActivity;

	public OpenGLMPSScene scene;
	public OpenGLMPSScene treesScene;
	public boolean isSceneLoaded;

	/**
	 * Viewing direction: the heading on x and z, and a fixed downward y that is never 0, so a turn
	 * pivots around the ground point eyeY / |y| ahead of the eye.
	 */
	public Vertex3D camView = new Vertex3D(0.0f, -1.0f, 1.0f);

	public float[] mMVPMatrix = new float[16];
	public float[] mViewMatrix = new float[16];
	public float[] mProjectionMatrix = new float[16];
	/**
	 * Shared scratch matrix that every draw reuses, so a draw must use its contents before the
	 * next object's matrix is built. labelModelMatrix returns this same array.
	 */
	private float[] mModelMatrix = new float[16];

	public float zNear = 1.0f;
	public float zFar = 3000.0f;
	public float aspectRatio = 1.0f;
	public int[] viewport = new int[4];

	public Renderer(Context context) {
		activityContext = context;
		applicationState = (AppController) context.getApplicationContext();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0.6f, 0.7f, 1.0f, 1.0f);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		// Labels are drawn with their transparent corners blended over the map.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		// A handle is 0 when its program failed to link; the draw code reads these handles from
		// AppController.
		applicationState.simpleShaderHandle = buildProgram(R.raw.simplevertex, R.raw.simplefragment);
		applicationState.waterShaderHandle = buildProgram(R.raw.watervertex, R.raw.waterfrag);
		applicationState.skyShaderHandle = buildProgram(R.raw.skyvertex, R.raw.skyfrag);
		applicationState.treeShaderHandle = buildProgram(R.raw.treevertex, R.raw.treefragment);
		applicationState.diffuseSpecularShaderHandle = buildProgram(R.raw.diffusespecularvertex, R.raw.diffusespecularfragment);
		applicationState.diffuseDirtShaderHandle = buildProgram(R.raw.diffusedirtvertex, R.raw.diffusedirtfragment);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		viewport = new int[] { 0, 0, width, height };
		aspectRatio = (float) width / height;

		// The same frustum as OpenGLMPSButton.actionTouch, so taps hit what is drawn.
		float halfWidth = (float) (zNear * Math.tan(Math.toRadians(FOV) / 2));
		float halfHeight = (float) (zNear * Math.tan(Math.toRadians(60f) / 2));
		// For a 320x480 surface the aspect ratio is 0.667. With zNear 1 the half width is tan(30°)
		// ≈ 0.577, and the vertical bounds are ±0.577 / 0.667 ≈ ±0.866.
		Matrix.frustumM(mProjectionMatrix, 0, -halfWidth, halfWidth, -halfHeight / aspectRatio, halfHeight / aspectRatio, zNear, zFar);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		CameraHolder camera = applicationState.cameraHolder;
		// camAngle is in radians: 0 looks along +z and PI/2 along +x. The y part stays -1, so the
		// look point is one unit ahead and one unit down.
		camView.x = (float) Math.sin(camera.camAngle);
		camView.z = (float) Math.cos(camera.camAngle);

		camera.lookX = camera.eyeX + camView.x;
		camera.lookY = camera.eyeY + camView.y;
		camera.lookZ = camera.eyeZ + camView.z;
		// The look point is also written back into CameraHolder before the view matrix is built
		// from it.
		Matrix.setLookAtM(mViewMatrix, 0, camera.eyeX, camera.eyeY, camera.eyeZ, camera.lookX, camera.lookY, camera.lookZ,
				camera.upX, camera.upY, camera.upZ);

		// No part of the map is drawn until the scene is loaded, but the labels below still are.
		if (isSceneLoaded) {
			if (scene != null) {
				Matrix.setIdentityM(mModelMatrix, 0);
				scene.draw(this, mModelMatrix);
			}
			if (treesScene != null) {
				for (int i = 0; i < applicationState.treesPositions.size(); i++) {
					Vertex3D position = applicationState.treesPositions.get(i);
					// Reset for each tree, since translateM multiplies onto the matrix; without
					// the reset each tree would be offset by all the trees before it.
					Matrix.setIdentityM(mModelMatrix, 0);
					Matrix.translateM(mModelMatrix, 0, position.x, position.y, position.z);
					treesScene.draw(this, mModelMatrix);
				}
			}
		}

		// Without a label list the frame ends after the map.
		if (applicationState.openGLButtonsArray == null)
			return;
		for (int i = 0; i < applicationState.openGLButtonsArray.size(); i++) {
			OpenGLMPSButton button = applicationState.openGLButtonsArray.get(i);
			float toX = button.position.x - camera.eyeX;
			float toY = button.position.y - camera.eyeY;
			float toZ = button.position.z - camera.eyeZ;
			// Stored for labelActionTouch, which uses it to pick the nearest of overlapping
			// labels.
			button.distanceBtwCameraButton = Math.sqrt(toX * toX + toY * toY + toZ * toZ);
			// A label behind the camera is not drawn and cannot be tapped.
			button.isVisible = applicationState.buttonsAreVisible
					&& toX * camView.x + toY * camView.y + toZ * camView.z > 0;
			// The dot product uses the whole camView, including its downward y, so "in front" is
			// measured against the tilted viewing direction. Hiding labels also clears isVisible,
			// which blocks taps.
			if (button.isVisible)
				button.draw(this, labelModelMatrix(button));
		}
	}

	/**
	 * The label's model matrix as OpenGLMPSButton.actionTouch rebuilds it:
	 * translate * rotY(camAngle + PI) * rotX(camXAngle - PI/2) * scale(8, 10, 1).
	 */
	private float[] labelModelMatrix(OpenGLMPSButton button) {
		CameraHolder camera = applicationState.cameraHolder;
		// Each translateM, rotateM and scaleM post-multiplies, so the quad is scaled first, then
		// tilted, turned and moved. actionTouch must keep the same order for taps to match the
		// drawing.
		Matrix.setIdentityM(mModelMatrix, 0);
		Matrix.translateM(mModelMatrix, 0, button.position.x, button.position.y, button.position.z);
		Matrix.rotateM(mModelMatrix, 0, (float) Math.toDegrees(camera.camAngle + Math.PI), 0f, 1f, 0f);
		Matrix.rotateM(mModelMatrix, 0, (float) Math.toDegrees(camera.camXAngle - Math.PI / 2), 1f, 0f, 0f);
		Matrix.scaleM(mModelMatrix, 0, 8f, 10f, 1f);
		return mModelMatrix;
	}

	/**
	 * Returns the index in openGLButtonsArray of the visible label under the touch, the nearest to
	 * the camera when several are, or -1.
	 */
	public int labelActionTouch(float x, float y) {
		// Visibility and distance come from the last onDrawFrame. Because the comparison is
		// strict, equal distances keep the earlier index.
		int hit = -1;
		if (applicationState.openGLButtonsArray == null)
			return hit;
		for (int i = 0; i < applicationState.openGLButtonsArray.size(); i++) {
			OpenGLMPSButton button = applicationState.openGLButtonsArray.get(i);
			if (button.isVisible && button.actionTouch(x, y, this)
					&& (hit == -1 || button.distanceBtwCameraButton < applicationState.openGLButtonsArray.get(hit).distanceBtwCameraButton))
				hit = i;
		}
		return hit;
	}

	private int buildProgram(int vertexResource, int fragmentResource) {
		// A failed link is logged, the program is deleted and 0 is returned. A shader that failed
		// to compile is still attached, so its failure shows up as a failed link.
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, compileShader(GLES20.GL_VERTEX_SHADER, vertexResource));
		GLES20.glAttachShader(program, compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentResource));
		GLES20.glLinkProgram(program);

		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] == 0) {
			Log.e("Renderer", "Cannot link program: " + GLES20.glGetProgramInfoLog(program));
			GLES20.glDeleteProgram(program);
			return 0;
		}
		return program;
	}

	private int compileShader(int type, int resource) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, readRawText(resource));
		GLES20.glCompileShader(shader);

		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0)
			Log.e("Renderer", "Cannot compile " + activityContext.getResources().getResourceEntryName(resource) + ": "
					+ GLES20.glGetShaderInfoLog(shader));
		return shader;
	}

	private String readRawText(int resource) {
		try {
			// readAll closes the raw resource stream. An unreadable shader stops setup with an
			// unchecked exception instead of yielding a 0 handle.
			return JSONParser.readAll(activityContext.getResources().openRawResource(resource));
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read shader " + resource, e);
		}
	}
}
