package com.lorlavel.mediapro.mps;

/**
 * Three values, one for each corner of a triangle.
 */
public class Face3D {
	
	//3 vertices of each face
	float v1;
	float v2;
	float v3;
	
}
