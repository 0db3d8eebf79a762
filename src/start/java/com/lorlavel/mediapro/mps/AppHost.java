package com.lorlavel.mediapro.mps;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the host's part for the app under Robolectric: launches MainActivity as a device's
 * launcher does, lets the background work finish, and drives the renderer as a device's GL
 * thread does (Robolectric runs no GL thread).
 */
public class AppHost {

    /**
     * Launches the app, waits for the loading task and builds the GL surface at the map view's size.
     */
    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // The device reports OpenGL ES 2.0, as the app requires.
        ConfigurationInfo glEs2 = new ConfigurationInfo();
        glEs2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(glEs2);
        controller.setup();
        final AppController app = (AppController) controller.get().getApplicationContext();
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return app.isLoaded;
            }
        });
        surfaceCreated(controller.get());
        return controller;
    }

    /**
     * Runs the UI thread's queue, and lets background threads work, until the condition holds.
     */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("Timed out waiting for the app");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the action and returns the background work that it started, unstarted, so that the
     * caller can run it where the UI thread cannot see it yet.
     */
    public static List<Runnable> holdBackground(Runnable action) {
        List<Runnable> background = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        try {
            action.run();
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        return background;
    }

    /**
     * Lets the UI thread's clock run on, playing animations.
     */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static GLSurfaceView surfaceView(MainActivity activity) {
        return (GLSurfaceView) activity.findViewById(R.id.glSurfaceView);
    }

    public static Renderer renderer(MainActivity activity) {
        return ReflectionHelpers.getField(surfaceView(activity), "mRenderer");
    }

    /**
     * The GL thread's calls when the surface is made: onSurfaceCreated, then onSurfaceChanged
     * with the view's size.
     */
    public static void surfaceCreated(MainActivity activity) {
        GLSurfaceView view = surfaceView(activity);
        Renderer renderer = renderer(activity);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
    }

    /**
     * The GL thread's call for one frame.
     */
    public static void drawFrame(MainActivity activity) {
        renderer(activity).onDrawFrame(null);
    }
}
