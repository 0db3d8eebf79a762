package com.lorlavel.mediapro.mps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

import stubs.NewsGalleryServer;

/**
 * Taps on the open menu, and the stand-in news and gallery server.
 */
class Menus {

    private static NewsGalleryServer server;

    static synchronized void serve() throws IOException {
        if (server == null)
            server = NewsGalleryServer.startAsHttpProxy();
    }

    /** Starts the app with the stand-in server and opens the root menu, letting the camera land. */
    static MainActivity openMenu() throws IOException {
        serve();
        MainActivity activity = AppHost.launch().get();
        activity.findViewById(R.id.menuButton).performClick();
        AppHost.idleFor(2500);
        return activity;
    }

    static View top(AppController app) {
        return app.navController.viewsHolder.lastElement();
    }

    /** Taps the row of the open menu that shows the title. */
    static void tapRow(AppController app, String title) {
        LinearLayout rows = (LinearLayout) top(app).findViewById(R.id.layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(title)) {
                rows.getChildAt(i).performClick();
                AppHost.idleFor(400);
                return;
            }
        }
        throw new AssertionError("No row " + title);
    }

    /** The last view the menu container holds: the panel opened last. */
    static View lastPanel(MainActivity activity) {
        ViewGroup container = activity.rlayout;
        return container.getChildAt(container.getChildCount() - 1);
    }
}
