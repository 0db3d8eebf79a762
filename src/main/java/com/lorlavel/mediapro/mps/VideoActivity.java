package com.lorlavel.mediapro.mps;

/**
 * The video template. AppController keeps a field of this type for it; nothing opens it yet.
 */
public class VideoActivity {
}
