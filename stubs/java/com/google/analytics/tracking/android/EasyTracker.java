/*
 * Stand-in for Google Analytics' EasyTracker (Android SDK v2), which no package registry serves.
 * It sends nothing: each call is written to the log under the tag "GAV2".
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {

    private static EasyTracker instance;

    public static synchronized EasyTracker getInstance() {
        if (instance == null)
            instance = new EasyTracker();
        return instance;
    }

    /**
     * The stand-in reads no settings from the app, so it needs no context.
     */
    public void setContext(Context context) {
    }

    public void activityStart(Activity activity) {
        Log.i(GoogleAnalytics.LOG_TAG, "activityStart " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        Log.i(GoogleAnalytics.LOG_TAG, "activityStop " + activity.getClass().getSimpleName());
    }
}
