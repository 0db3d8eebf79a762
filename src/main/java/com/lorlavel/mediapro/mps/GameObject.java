/*
 * Wraps an OpenGLMPSObject with its own rotation angles and rebuilds a model matrix on every draw:
 * identity, translate to the wrapped object's position, rotate about X, then Y, then Z, and pass
 * the matrix to the wrapped object.
 */
package com.lorlavel.mediapro.mps;

import android.opengl.Matrix;

public class GameObject {
    OpenGLMPSObject classicObject;
    /**
     * Angles are in degrees, as Matrix.rotateM expects; the default tilts the object 20 degrees
     * about X.
     */
    float rotationX = 20.0f;
    float rotationY = 0.0f;
    float rotationZ = 0.0f;
    private float[] myModelMatrix = new float[16];
    
    public GameObject(OpenGLMPSObject classicObject)
    {
        this.classicObject = classicObject;
    }
    
    public void draw(Renderer renderer) 
    {
        Matrix.setIdentityM(myModelMatrix, 0);
        Matrix.translateM(myModelMatrix, 0, classicObject.positionX, classicObject.positionY, classicObject.positionZ);
        Matrix.rotateM(myModelMatrix, 0, rotationX, 1.0f, 0.0f, 0.0f);
        Matrix.rotateM(myModelMatrix, 0, rotationY, 0.0f, 1.0f, 0.0f);
        Matrix.rotateM(myModelMatrix, 0, rotationZ, 0.0f, 0.0f, 1.0f);
        classicObject.draw(renderer, myModelMatrix);
    }
}
