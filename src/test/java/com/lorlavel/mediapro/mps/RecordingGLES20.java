package com.lorlavel.mediapro.mps;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Records which program each draw call used and how many vertices it drew.
 */
@Implements(GLES20.class)
public class RecordingGLES20 extends ShadowGLES20 {

    static final List<int[]> draws = new ArrayList<int[]>();
    private static int program;

    @Implementation
    protected static void glUseProgram(int handle) {
        program = handle;
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        draws.add(new int[] {program, count});
    }
}
