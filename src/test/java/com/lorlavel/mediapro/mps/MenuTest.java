/*
 * Tests the menu on the main screen under Robolectric. Before each test, openMenu starts the app
 * through Menus.openMenu and opens the root menu. Each test then taps menu rows by their titles
 * and checks what changed: AppController's menu stack, view holder, open flags and panel
 * references, and the view added last to the activity's menu container. The AppHost.idleFor calls
 * give animations and posted work time to run before the checks. Rows that need the network go
 * through the news and gallery server that Menus.serve starts as an HTTP proxy. noConnection
 * clears the device's networks so a test can take the offline path.
 */
package com.lorlavel.mediapro.mps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlavel.mediapro.mps.viewcontrollers.GalleryActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Both fields are set again before every test. app is the Application cast to AppController,
     * so it is the object that holds all menu and panel state.
     */
    private MainActivity activity;
    private AppController app;

    /**
     * Menus.serve starts the proxy server only on its first call, so each test after the first
     * reuses it. Each test still launches a fresh activity, taps the menu button and idles 2500
     * ms.
     */
    @Before
    public void openMenu() throws Exception {
        activity = Menus.openMenu();
        app = (AppController) activity.getApplication();
    }

    /** Taps the row, then runs its download as the background thread does, leaving its result queued. */
    private void tapRowAndDownload(String title) {
        // AppHost.holdBackground returns the background tasks that the tap queued. Running each of
        // them here, on the test thread, makes the download finish before the caller's next line.
        for (Runnable task : AppHost.holdBackground(() -> Menus.tapRow(app, title)))
            task.run();
    }

    /**
     * Removes every network from the shadowed ConnectivityManager and sets the active network info
     * to null. Any check for an active network then finds none.
     */
    private void noConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    @Test
    public void menuButtonOpensTheRootMenuAndFliesTheCamera() {
        // After the 2500 ms idle in openMenu, the container is visible and the stack holds the
        // single root entry "0". The camera eye is checked to within 0.01 of the position it lands
        // on.
        assertEquals(View.VISIBLE, activity.rlayout.getVisibility());
        assertEquals(List.of("0"), app.appMenuStack);
        assertEquals(1, app.navController.viewsHolder.size());
        assertEquals(307.465f, app.cameraHolder.eyeX, 0.01f);
        assertEquals(106.361f, app.cameraHolder.eyeY, 0.01f);
    }

    @Test
    public void menuRowOpensItsSubmenuAndBackRowAndHeaderGoUp() {
        Menus.tapRow(app, "Buildings");
        // A submenu pushes a second "0" onto the stack. The 2500 ms idle gives the camera time to
        // reach x 230. The stack is also written to the "MenuStack" preferences as a JSON array
        // string.
        AppHost.idleFor(2500);
        assertEquals(List.of("0", "0"), app.appMenuStack);
        assertEquals("Buildings", ((TextView) Menus.top(app).findViewById(R.id.textView)).getText().toString());
        assertEquals(230f, app.cameraHolder.eyeX, 0.01f);
        assertEquals("[\"0\",\"0\"]", activity.getSharedPreferences("MenuStack", 0).getString("menuStack", null));

        // The Back row pops one level at once and needs no idle. The header's back button, used at
        // the root, empties the stack and hides the container after 400 ms.
        Menus.tapRow(app, "Back");
        assertEquals(List.of("0"), app.appMenuStack);
        assertEquals(1, app.navController.viewsHolder.size());

        Menus.top(app).findViewById(R.id.buttonBack).performClick();
        AppHost.idleFor(400);
        assertTrue(app.appMenuStack.isEmpty());
        assertEquals(View.INVISIBLE, activity.rlayout.getVisibility());
    }

    @Test
    public void webRowOpensThePageAndCloseClearsTheFlag() {
        // The Website row loads its page into a WebView in the panel added last. It sets
        // webViewOpened and viewPosition 1. The About row sets viewPosition 2.
        Menus.tapRow(app, "Website");
        WebView webView = (WebView) Menus.lastPanel(activity).findViewById(R.id.webView);
        assertEquals("http://www.acme.example/", shadowOf(webView).getLastLoadedUrl());
        assertTrue(app.webViewOpened);
        assertEquals(1, app.viewPosition);
        assertSame(app.webViewActivityReference.rlayout, Menus.lastPanel(activity));

        Menus.lastPanel(activity).findViewById(R.id.buttonClose).performClick();
        assertFalse(app.webViewOpened);
    }

    @Test
    public void webRowWithoutConnectionShowsAToast() {
        // With no connection, the Website row only shows a toast: no panel reference is created
        // and the flag stays false.
        noConnection();
        Menus.tapRow(app, "Website");
        assertEquals("No active Internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(app.webViewOpened);
        assertNull(app.webViewActivityReference);
    }

    @Test
    public void localwebRowOpensTheBundledPage() {
        // About still opens while offline, because it loads a page bundled in the app's assets.
        noConnection();
        Menus.tapRow(app, "About");
        WebView webView = (WebView) Menus.lastPanel(activity).findViewById(R.id.webView);
        assertEquals("file:///android_asset/HTML/about.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(app.webViewOpened);
        assertEquals(2, app.viewPosition);
    }

    @Test
    public void pdfRowOpensTheViewerForTheFile() {
        // The viewer's WebView is checked only by the end of its URL, the path of the PDF file.
        // Close clears pdfOpened.
        Menus.tapRow(app, "Brochure");
        WebView webView = (WebView) Menus.lastPanel(activity).findViewById(R.id.webView);
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/pdf/brochure.pdf"));
        assertTrue(app.pdfOpened);

        Menus.lastPanel(activity).findViewById(R.id.buttonClose).performClick();
        assertFalse(app.pdfOpened);
    }

    @Test
    public void newsRowListsTheServersPostsAndARowOpensTheFullView() {
        tapRowAndDownload("News");
        assertTrue(app.newsOpened);
        ListView list = (ListView) app.newsActivityReference.rlayout.findViewById(R.id.listView);
        // The list learns of the posts on the UI thread only.
        assertEquals(0, list.getAdapter().getCount());
        AppHost.await(() -> list.getAdapter().getCount() == 3);

        // Content is cut, with "...", only where it runs past the lines that fit.
        AppHost.idleFor(400);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = (TextView) list.getChildAt(i).findViewById(R.id.textViewContent);
            TextView whole = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textViewContent);
            whole.measure(View.MeasureSpec.makeMeasureSpec(shown.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            // The number of lines that fit is the shown height divided by the line height, using
            // integer division. For example, a height of 120 with a line height of 40 gives 3. A
            // fresh copy of the row, measured at the shown width with no height limit, gives the
            // full line count. If that count is 5, runsPast is true, so the shown text must differ
            // from the full text and end with "...".
            boolean runsPast = whole.getLineCount() > shown.getHeight() / shown.getLineHeight();
            assertEquals(runsPast, !shown.getText().toString().equals(whole.getText().toString()));
            assertEquals(runsPast, shown.getText().toString().endsWith("..."));
        }

        // Row 1 is the second post from the server. Clicking it opens the full-news panel on top,
        // with the content loaded into a WebView as data. The image starts as the loading
        // drawable, and the test waits until it is replaced.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Offices ready for tenants", ((TextView) row.findViewById(R.id.textViewTitle)).getText().toString());
        row.performClick();
        View full = app.fullNewsActivityReference.rlayout;
        assertSame(full, Menus.lastPanel(activity));
        assertEquals("Offices ready for tenants", ((TextView) full.findViewById(R.id.textViewTitle)).getText().toString());
        assertTrue(shadowOf((WebView) full.findViewById(R.id.contentWebView)).getLastLoadDataWithBaseURL().data.contains("400 to 1200"));
        AppHost.await(() -> shadowOf(((android.widget.ImageView) full.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId() != R.drawable.loading);

        // The panel's button hides it once the 400 ms idle has passed.
        full.findViewById(R.id.button).performClick();
        AppHost.idleFor(400);
        assertEquals(View.INVISIBLE, full.getVisibility());
    }

    @Test
    public void newsServerThatAnswersNothingLeavesAnEmptyList() {
        // Port 1 is set as the HTTP proxy port, so the news request gets no answer and the list
        // stays empty. The finally block puts the old port back, so later tests in the same JVM
        // reach the proxy again.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            Menus.tapRow(app, "News");
            ListView list = (ListView) app.newsActivityReference.rlayout.findViewById(R.id.listView);
            AppHost.idleFor(1000);
            AppHost.await(() -> true);
            assertEquals(0, list.getAdapter().getCount());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void galleryRowPagesTheImagesWithOneDotEachAndCloseLetsThemGo() {
        // The gallery builds one dot per image once the images arrive on the UI thread. The dot
        // for the current page is white and the others are gray. Moving to page 2 turns dot 0 gray
        // and dot 2 white.
        tapRowAndDownload("Photos");
        GalleryActivity gallery = app.galleryActivityReference;
        // The pager learns of the images on the UI thread only.
        assertEquals(0, gallery.viewPagerGallery.getAdapter().getCount());
        AppHost.await(() -> gallery.mDotsText != null);
        assertTrue(app.galleryOpened);
        assertEquals(View.VISIBLE, gallery.view.getVisibility());
        assertEquals(3, gallery.mDotsText.length);
        assertEquals(Color.WHITE, gallery.mDotsText[0].getCurrentTextColor());

        gallery.viewPagerGallery.setCurrentItem(2);
        AppHost.idleFor(400);
        assertEquals(Color.GRAY, gallery.mDotsText[0].getCurrentTextColor());
        assertEquals(Color.WHITE, gallery.mDotsText[2].getCurrentTextColor());

        // Close clears galleryOpened and drops every image's drawable at once. The gallery view
        // itself turns invisible only after the 400 ms idle.
        gallery.rlayout.findViewById(R.id.buttonClose).performClick();
        assertFalse(app.galleryOpened);
        for (android.widget.ImageView image : gallery.adapter.mImages)
            assertNull(image.getDrawable());
        AppHost.idleFor(400);
        assertEquals(View.INVISIBLE, gallery.view.getVisibility());
    }

    @Test
    public void requestInfoRowOpensAnEmailChooserToSales() {
        // The row starts a chooser that wraps an email intent. The sales address is the first
        // entry of that intent's EXTRA_EMAIL.
        Menus.tapRow(app, "Request info");
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("sales@acme.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
