package com.lorlavel.mediapro.mps;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Records which program each draw call used and how many vertices it drew, and the last vec4
 * uniform set.
 */
@Implements(GLES20.class)
public class RecordingGLES20 extends ShadowGLES20 {

    static final List<int[]> draws = new ArrayList<int[]>();
    static float[] uniform4f;
    private static int program;

    @Implementation
    protected static void glUseProgram(int handle) {
        program = handle;
    }

    @Implementation
    protected static void glUniform4f(int location, float x, float y, float z, float w) {
        uniform4f = new float[] {x, y, z, w};
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        draws.add(new int[] {program, count});
    }
}
