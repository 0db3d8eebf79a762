/*
 * Plain 3D arithmetic on the first three elements of float arrays; every call allocates its result
 * and leaves its inputs unchanged.
 */
package com.lorlavel.mediapro.mps;

/**
 * Operations on 3-component float vectors. Each returns a new array.
 */
public class Vector {

	public static float[] minus(float[] a, float[] b) {
		return new float[] { a[0] - b[0], a[1] - b[1], a[2] - b[2] };
	}

	public static float[] addition(float[] a, float[] b) {
		return new float[] { a[0] + b[0], a[1] + b[1], a[2] + b[2] };
	}

	/**
	 * Right-handed cross product: for (1,0,0) and (0,1,0) it gives (0,0,1).
	 */
	public static float[] crossProduct(float[] a, float[] b) {
		return new float[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
	}

	public static float[] scalarProduct(float s, float[] a) {
		return new float[] { s * a[0], s * a[1], s * a[2] };
	}

	public static float dot(float[] a, float[] b) {
		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
	}
}
