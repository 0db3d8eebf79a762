/*
 * Checks that a MainActivity built again after the first one is destroyed restores the menu from
 * AppController. That state outlives the activity because AppController is the Application. With a
 * submenu and the news panel open, the new screen must show the same stack, both menu views, a
 * visible container and the news panel attached to its own container. With nothing open, the
 * container stays hidden and the view holder empty.
 */
package com.lorlavel.mediapro.mps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RestoreViewsTest {

    @Test
    public void rebuiltMainScreenBringsBackTheMenuPathAndTheOpenPanel() throws Exception {
        Menus.serve();
        ActivityController<MainActivity> first = AppHost.launch();
        AppController app = (AppController) first.get().getApplication();
        first.get().findViewById(R.id.menuButton).performClick();
        Menus.tapRow(app, "Buildings");
        Menus.tapRow(app, "Building news");
        // Only the activity is destroyed. app keeps the stack and panel references that the next
        // launch reads.
        first.pause().stop().destroy();

        MainActivity again = AppHost.launch().get();
        assertEquals(List.of("0", "0"), app.appMenuStack);
        assertEquals(View.VISIBLE, again.rlayout.getVisibility());
        assertEquals(2, app.navController.viewsHolder.size());
        assertEquals("Buildings", ((TextView) Menus.top(app).findViewById(R.id.textView)).getText().toString());
        // The news panel opened before the destroy must now be a child of the new activity's
        // container.
        assertSame(again.rlayout, app.newsActivityReference.rlayout.getParent());
    }

    @Test
    public void rebuiltMainScreenWithNothingOpenShowsNoMenu() {
        ActivityController<MainActivity> first = AppHost.launch();
        first.pause().stop().destroy();

        MainActivity again = AppHost.launch().get();
        AppController app = (AppController) again.getApplication();
        assertEquals(View.INVISIBLE, again.rlayout.getVisibility());
        assertTrue(app.navController.viewsHolder.isEmpty());
    }
}
