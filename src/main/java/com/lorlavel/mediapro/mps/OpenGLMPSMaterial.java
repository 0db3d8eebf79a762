/*
 * Holds a material ID with file names and channel numbers for diffuse, specular and dirt maps.
 */
package com.lorlavel.mediapro.mps;

public class OpenGLMPSMaterial {

    public int matID; 
	
	public String diffuseFileName;   
	
	public int diffuseChannel; 
	public int specularChannel;
	public int dirtChannel;
	
	public String specularFileName;
	public String dirtFileName; 
	
}
