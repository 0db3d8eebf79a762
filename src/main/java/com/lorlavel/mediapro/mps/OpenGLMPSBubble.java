/*
 * Holds a bubble's 3D location, title, button type, link list and context, starting at a new
 * Vertex3D with type "defaultLabel".
 */
package com.lorlavel.mediapro.mps;

import android.content.Context;

public class OpenGLMPSBubble {

	public AppController applicationState;
	public Vertex3D location;
	public String title;
	public String buttonType;
	public Context mContext;
	public String[] menuLink;

	public OpenGLMPSBubble() {

		location = new Vertex3D();

		buttonType = "defaultLabel";
	}
}
