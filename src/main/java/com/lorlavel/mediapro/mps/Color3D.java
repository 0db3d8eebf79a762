package com.lorlavel.mediapro.mps;

/**
 * RGBA components, each stored as a float.
 */
public class Color3D {

	//red, green, blue and alpha components
	float red;
	float green;
	float blue;
	float alpha;

}
