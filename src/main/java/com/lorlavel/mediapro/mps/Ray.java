package com.lorlavel.mediapro.mps;

/**
 * A pick ray between a point on the near plane and one on the far plane, in world space.
 */
public class Ray {

	public float[] nearCoords = new float[3];
	public float[] farCoords = new float[3];
}
