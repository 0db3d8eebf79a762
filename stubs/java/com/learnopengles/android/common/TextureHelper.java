/*
 * Stand-in for the texture helper of the "learnopengles" OpenGL ES tutorials, which no package
 * registry serves. Written from this app's calls: it uploads bitmaps to GL textures for real.
 */
package com.learnopengles.android.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

public class TextureHelper {

    /**
     * Returns the texture handle, or 0 when the asset is missing or is not an image.
     * Must run on the thread that holds the GL context.
     */
    public static int loadTextureFromAssets(Context context, String path) {
        Bitmap bitmap = getBitmapFromAsset(context, path);
        if (bitmap == null)
            return 0;
        return loadTextureFromBitmap(context, bitmap);
    }

    /**
     * Returns null when the asset is missing or is not an image.
     */
    public static Bitmap getBitmapFromAsset(Context context, String path) {
        try {
            InputStream is = context.getAssets().open(path);
            try {
                return BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Uploads the bitmap with linear filtering and repeat wrapping, then recycles it.
     */
    public static int loadTextureFromBitmap(Context context, Bitmap bitmap) {
        final int[] textureHandle = new int[1];
        GLES20.glGenTextures(1, textureHandle, 0);
        if (textureHandle[0] == 0)
            return 0;

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        return textureHandle[0];
    }
}
