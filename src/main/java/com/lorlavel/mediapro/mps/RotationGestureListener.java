package com.lorlavel.mediapro.mps;

import android.view.MotionEvent;
import android.view.View;

/**
 * onTouch ignores every event. Callers pass events to onRotationEvent and, after each two-finger
 * move, read angle, currentDistanceBtwTouches and lastDistanceBtwTouches.
 */
class RotationGestureListener implements View.OnTouchListener {
    private static final int INVALID_POINTER_ID = -1;
    private float downX, downY, newDownX, newDownY, secondDownX, secondDownY, newSecondDownX, newSecondDownY;

    public float angle;
    
    public boolean isMultiTouch = false;
    
    public boolean firstTouchOn = false;
    
    public boolean secondTouchOn = false;
    
    /**
     * Set when a finger lifts while both were down, and cleared by the next down, so a caller can
     * tell that the gesture just ended was a two-finger one.
     */
    public boolean wasMultiTouch = false; //bool for knowing if the picture was a rotation one's 

    public float currentDistanceBtwTouches;
    
    public float lastDistanceBtwTouches;
    
    // Pointer ids of the first and second touch.
    private int ptrID1 = INVALID_POINTER_ID;
    private int ptrID2 = INVALID_POINTER_ID;

    public RotationGestureListener() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	
    	return false;
    }
    
    public boolean onRotationEvent(MotionEvent event) {
        // Track both touches and compute rotation angle and touch distances
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN: {
                // The coordinates of first touch
                
            	firstTouchOn = true;
            	// A new gesture starts with one finger, even when the last one was cancelled
            	// before its second finger went up.
            	secondTouchOn = false;
            	ptrID2 = INVALID_POINTER_ID;

            	wasMultiTouch = false;
            	
            	// Recomputed after every flag change, so isMultiTouch is true only while both
            	// fingers are down.
            	if (firstTouchOn && secondTouchOn){
            		isMultiTouch = true;
            	}
            	else{
            		isMultiTouch = false;
            	}
            	  
            	downX = event.getX();
                downY = event.getY();

                // Save the ID of this pointer
                ptrID1 = event.getPointerId(0);

                break;

            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                
            	secondTouchOn = true;
                
                wasMultiTouch = false;
                
            	if (firstTouchOn && secondTouchOn){
            		isMultiTouch = true;
            	}
            	else{
            		isMultiTouch = false;
            	}
            	
                // The coordinates of the current screen contact, relative to
                // the responding View.
            	
                secondDownX = event.getX(1);
                secondDownY = event.getY(1);
                // The first finger's baseline is taken again too: it may have moved, or be
                // another finger, since its own down.
                downX = event.getX(0);
                downY = event.getY(0);

                // Coordinates come from index 1 but the id comes from the action index, so this
                // assumes the new pointer sits at index 1.
                ptrID2 = event.getPointerId(event.getActionIndex());

                break;

            }

            case MotionEvent.ACTION_MOVE: {

                // With fewer than two pointers the public results keep their values from the last
                // two-finger move.
                if (ptrID1 != INVALID_POINTER_ID && ptrID2 != INVALID_POINTER_ID && isMultiTouch) {

                    //data for angle detection
                    
                    newDownX = event.getX(0);
                    newDownY = event.getY(0);
                    newSecondDownX = event.getX(1);
                    newSecondDownY = event.getY(1);
                 
                    
                    // Result is in degrees, converted to radians on the next line. Example: lines
                    // at 0° and 10° give 10°, about 0.1745 rad.
                    angle = angleBetweenLines(secondDownX, secondDownY, downX, downY, newSecondDownX, newSecondDownY, newDownX, newDownY);
                    
                    angle = (float) Math.toRadians(angle);
                    
                    currentDistanceBtwTouches = (float) Math.sqrt(Math.pow(newSecondDownX-newDownX,2) + Math.pow(newSecondDownY-newDownY, 2));
                    
                    // Uses the previous positions, so current/last is a per-move scale factor,
                    // e.g. 220/200 = 1.1.
                    lastDistanceBtwTouches = (float) Math.sqrt(Math.pow(secondDownX-downX,2) + Math.pow(secondDownY-downY, 2));
                                        
                    // The baseline advances on every move, so angle and distance change are per
                    // event, not since the gesture started.
                    downX = newDownX;
                    
                    downY = newDownY;
                    
                    secondDownX = newSecondDownX;
                    
                    secondDownY = newSecondDownY;
                }
                
                break;

            }

            case MotionEvent.ACTION_UP: {

            	if (isMultiTouch){
            		wasMultiTouch = true;
            	}
            	
            	firstTouchOn = false;
            	
            	if (firstTouchOn && secondTouchOn){
            		isMultiTouch = true;
            	}
            	else{
            		isMultiTouch = false;
            	}
            	
                ptrID1 = INVALID_POINTER_ID;

                break;

            }

            case MotionEvent.ACTION_POINTER_UP: {

            	if (isMultiTouch){
            		wasMultiTouch = true;
            	}
            	
            	secondTouchOn = false;
            	
            	if (firstTouchOn && secondTouchOn ){
            		isMultiTouch = true;
            	}
            	else{
            		isMultiTouch = false;
            	}
            	
                ptrID2 = INVALID_POINTER_ID;

                break;

            }

        }

		// Always returns false.
		return false;

    }

//Signed angle in degrees from the line through the old touches to the line through the new ones.
private float angleBetweenLines(float firstPtrX1, float firstPtrY1, float firstPtrX2, float firstPtrY2,
                        float secondPtrX1, float secondPtrY1, float secondPtrX2, float secondPtrY2)
{   
float angle1 = (float) Math.atan2( (firstPtrY1 - firstPtrY2), (firstPtrX1 - firstPtrX2) );
    float angle2 = (float) Math.atan2( (secondPtrY1 - secondPtrY2), (secondPtrX1 - secondPtrX2) );

    return findAngleDelta((float)Math.toDegrees(angle1), (float)Math.toDegrees(angle2));
}

    
//Angle calculation methods

float findAngleDelta(float lastAngle, float currentAngle)
{ 
 //get angles to 0-360 range 
   lastAngle = clipAngleTo0_360(lastAngle); 
   currentAngle = clipAngleTo0_360(currentAngle);
   float angleDelta = currentAngle - lastAngle;
 //normalise delta between -180 to +180 range 
   if (angleDelta < -180.0f) angleDelta += 360.0f;
   else if (angleDelta > +180.0f) angleDelta -= 360.0f; 
   return angleDelta;
}

/**
 * Loops, so any finite angle lands in [0, 360): -30 becomes 330 and 725 becomes 5.
 */
float clipAngleTo0_360(float angle)  {
   while (angle < 0.0) 
      angle += 360.0;
   while(angle >= 360.0) 
   angle -= 360.0;
   return angle; 
}

}
