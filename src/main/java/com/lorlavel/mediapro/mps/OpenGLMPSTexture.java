/*
 * Holds an integer texture ID and optionally a name; the ID-only constructor leaves mName null.
 */
package com.lorlavel.mediapro.mps;

public class OpenGLMPSTexture {
    
	public String mName;
	public int mTextureID;

	public OpenGLMPSTexture(String name, int textureID){
		mName = name;
		mTextureID = textureID;
	}
	
	public OpenGLMPSTexture(int textureID)
	{
		mTextureID = textureID;
	}
	
	
}
