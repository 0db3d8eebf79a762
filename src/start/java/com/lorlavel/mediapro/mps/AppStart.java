/*
 * Smoke run of the whole app under Robolectric: with the stub server running, it launches the app,
 * draws one frame, lets the UI clock run and saves the window as a PNG.
 */
package com.lorlavel.mediapro.mps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.NewsGalleryServer;

/**
 * Starts the app with Robolectric as its host, draws a frame of the map and writes the screen to
 * target/screen.png. Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Stopped in the finally block, so a failed launch does not leave the server running.
        NewsGalleryServer server = NewsGalleryServer.startAsHttpProxy();
        try {
            MainActivity activity = AppHost.launch().get();
            AppHost.drawFrame(activity);
            // Half a second of UI time lets pending animations settle before the capture.
            AppHost.idleFor(500);

            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // A relative path, resolved against the working directory of the test run.
            File file = new File("target/screen.png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("App started; screen written to " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
