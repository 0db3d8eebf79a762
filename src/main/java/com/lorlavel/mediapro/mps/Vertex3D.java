package com.lorlavel.mediapro.mps;

/**
 * A point or direction in 3D space.
 */
public class Vertex3D {

	public float x;
	public float y;
	public float z;

	public Vertex3D() {
	}

	public Vertex3D(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
