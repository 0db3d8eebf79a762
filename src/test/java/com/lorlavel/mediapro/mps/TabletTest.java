/*
 * Tests the menu and panels on an extra-large landscape screen at mdpi. In this layout the menu
 * and each panel open as a 380-pixel-wide side panel. assertToggles opens a panel full screen and
 * back again, checking its size and position at each step. The PDF panel does not resize itself:
 * its full-screen button adds a second, full-width panel on top. Closing that second panel leaves
 * the side panel still shown.
 */
package com.lorlavel.mediapro.mps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land-mdpi")
public class TabletTest {

    private MainActivity activity;
    private AppController app;

    @Before
    public void openMenu() throws Exception {
        activity = Menus.openMenu();
        app = (AppController) activity.getApplication();
    }

    /**
     * The panel starts at 380 by 500. The first click, after 100 ms, makes it MATCH_PARENT wide at
     * x 0. The second click sets the width back to 380 and moves the panel to x 400.
     */
    private void assertToggles(View panel) {
        assertEquals(380, panel.getLayoutParams().width);
        assertEquals(500, panel.getLayoutParams().height);
        panel.findViewById(R.id.buttonFullScreen).performClick();
        AppHost.idleFor(100);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, panel.getLayoutParams().width);
        assertEquals(0f, panel.getX(), 0f);
        panel.findViewById(R.id.buttonFullScreen).performClick();
        AppHost.idleFor(100);
        assertEquals(380, panel.getLayoutParams().width);
        assertEquals(400f, panel.getX(), 0f);
    }

    @Test
    public void menuIsAPanelOnTheSide() {
        assertEquals(380, Menus.top(app).getLayoutParams().width);
    }

    @Test
    public void webPanelTogglesFullscreen() {
        Menus.tapRow(app, "Website");
        assertToggles(app.webViewActivityReference.rlayout);
    }

    @Test
    public void newsPanelTogglesFullscreen() {
        Menus.tapRow(app, "News");
        assertToggles(app.newsActivityReference.rlayout);
    }

    @Test
    public void pdfFullscreenOpensASecondFullScreenPanel() {
        Menus.tapRow(app, "Brochure");
        View side = app.pdfActivityReference.rlayout;
        side.findViewById(R.id.buttonFullScreen).performClick();
        AppHost.idleFor(100);

        View full = Menus.lastPanel(activity);
        assertNotSame(side, full);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, full.getLayoutParams().width);
        assertEquals(0f, full.getX(), 0f);
        full.findViewById(R.id.buttonFullScreen).performClick();
        AppHost.idleFor(400);
        assertEquals(View.INVISIBLE, full.getVisibility());
        assertTrue(side.isShown());
    }
}
