/*
 * Stand-in for Google Analytics' GoogleAnalytics entry point (Android SDK v2), which no package
 * registry serves. It sends nothing: its trackers write each event to the log.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

    static final String LOG_TAG = "GAV2";

    private static GoogleAnalytics instance;

    private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    /**
     * The stand-in always logs its calls, so the debug switch changes nothing.
     */
    public void setDebug(boolean debug) {
    }

    public synchronized Tracker getTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }
}
