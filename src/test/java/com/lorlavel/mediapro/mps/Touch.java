package com.lorlavel.mediapro.mps;

import android.opengl.GLU;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on a view, and where a label is drawn on the screen.
 */
class Touch {

    static void send(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static void tap(View view, float[] point) {
        send(view, MotionEvent.ACTION_DOWN, point[0], point[1]);
        send(view, MotionEvent.ACTION_UP, point[0], point[1]);
    }

    /** A two-finger event; pointer 1 goes down or up with ACTION_POINTER_DOWN / _UP. */
    static void twoFingers(View view, int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** The screen point, in view coordinates, where the label's centre is drawn. */
    static float[] labelPoint(Renderer renderer, OpenGLMPSButton label) {
        float[] window = new float[3];
        GLU.gluProject(label.position.x, label.position.y, label.position.z, renderer.mViewMatrix, 0,
                renderer.mProjectionMatrix, 0, renderer.viewport, 0, window, 0);
        return new float[] {window[0], renderer.viewport[3] - window[1]};
    }
}
