package com.lorlavel.mediapro.mps;

/**
 * Fields are volatile so a write on one thread is seen by others without locking.
 * Read-modify-write updates such as eyeX += d are still not atomic.
 */
public class CameraHolder {
	    
	   public volatile float eyeX = 307.465F;
	   public volatile float eyeY = 106.361F;
	   public volatile float eyeZ = 292.495F;
	    
	    /* We need a look vector so that the matrix knows where we're looking at. Using this vector,
	     * we can move around our object */
	   public volatile float lookX = 0.0F;                 
	   public volatile float lookY = 20.0F;
	   public volatile float lookZ = 50.0F;
	    
	    /* We need the up vector to create our view matrix. Imagine holding a camera in your hand,
	     * and you can rotate the camera without changing the direction in which it points. You can 
	     * use this vector to rotate the camera */
	   public float upX = 0.0F;
	   /**
	    * The up vector is not volatile, unlike the eye and look values.
	    */
	   public float upY = 1.0F;
	   public float upZ = 0.0F;
	    
	    /* In order to move object in a circle, we have to maintain an angle */
	   public volatile float camAngle = (float) Math.toRadians(220.977F);
	    /* In order to rotate the object around our X axis, we have to maintain an angle */
	   public volatile float camXAngle;
	   
	   public void setEyeX(float _eyeX) {
		   eyeX = _eyeX;
	   }
	   
	   public float getEyeX() {
		   return eyeX;
	   }
	   
	   public void setEyeY(float _eyeY) {
		   eyeY = _eyeY;
	   }
	   
	   public float getEyeY() {
		   return eyeY;
	   }
	   
	   public void setEyeZ(float _eyeZ) {
		   eyeZ = _eyeZ;
	   }
	   
	   public float getEyeZ() {
		   return eyeZ;
	   }
	   
	   public void setLookX(float _lookX) {
		   lookX = _lookX;
	   }
	   
	   public float getLookX() {
		   return lookX;
	   }
	   
	   public void setLookY(float _lookY) {
		   lookY = _lookY;
	   }
	   
	   public float getLookY() {
		   return lookY;
	   }
	   
	   public void setLookZ(float _lookZ) {
		   lookZ = _lookZ;
	   }
	   
	   public float getLookZ() {
		   return lookZ;
	   }
	   
	   public void setCamAngle(float _camAngle) {
		   camAngle = _camAngle;
	   }
	   
	   public float getCamAngle() {
		   return camAngle;
	   }
	   
	   public void setCamXAngle(float _camXAngle) {
		   camXAngle = _camXAngle;
	   }
	   
	   public float getCamXAngle() {
		   return camXAngle;
	   }

}
