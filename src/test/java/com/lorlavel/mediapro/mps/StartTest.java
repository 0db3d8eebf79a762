/*
 * Tests startup of the main screen. After launch, AppController holds the labels, buttons and tree
 * positions loaded from the app's data. The menu and labels buttons exist, and the renderer has a
 * viewport wider than zero. The gallery panel is already attached to the hidden menu container.
 * One test recreates the activity while loading work is held back, then checks that loading still
 * finishes on the new activity. Another test reads the "GAV2" log tag for the start and menu-click
 * events.
 */
package com.lorlavel.mediapro.mps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsToTheMainScreenWithOneLabelPerBubbleAndTheEntrance() {
        MainActivity activity = AppHost.launch().get();
        AppController app = (AppController) activity.getApplication();

        // Two labels give three buttons: one per label plus a third button of type entranceLabel.
        assertEquals(2, app.labelsJSONArray.length());
        assertEquals(3, app.openGLButtonsArray.size());
        assertEquals("entranceLabel", app.openGLButtonsArray.get(2).buttonType);
        assertEquals(5, app.treesPositions.size());
        assertNotNull(activity.findViewById(R.id.menuButton));
        assertNotNull(activity.findViewById(R.id.labelsButton));
        assertNotNull(AppHost.renderer(activity));
        assertEquals(View.INVISIBLE, activity.rlayout.getVisibility());
        assertSame(activity.rlayout, app.galleryActivityReference.rlayout.getParent());
        assertTrue(AppHost.renderer(activity).viewport[2] > 0);
    }

    @Test
    public void activityRecreatedWhileLoadingGetsTheMainScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // setup and recreate both run while background work is held back. Only the first held task
        // is then run. The test waits for isLoaded and expects mainActivity to point at the
        // recreated activity.
        AppHost.holdBackground(() -> controller.setup().recreate()).get(0).run();
        AppController app = (AppController) controller.get().getApplication();
        AppHost.await(() -> app.isLoaded);

        assertNotNull(controller.get().findViewById(R.id.menuButton));
        assertSame(controller.get(), app.mainActivity);
    }

    @Test
    public void activityStartAndMenuClickReachTheAnalyticsStandIn() {
        MainActivity activity = AppHost.launch().get();
        activity.findViewById(R.id.menuButton).performClick();

        // The log lines are joined and passed as the assertion message, so a failure shows
        // everything that was logged.
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAV2"))
            log.append(item.msg).append('\n');
        assertTrue(log.toString(), log.toString().contains("activityStart MainActivity"));
        assertTrue(log.toString(), log.toString().contains("onClick-Android/menuClick/menu"));
    }
}
