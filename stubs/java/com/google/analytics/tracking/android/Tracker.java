/*
 * Stand-in for Google Analytics' Tracker (Android SDK v2), which no package registry serves.
 * It sends nothing: each event is written to the log under the tag "GAV2".
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void trackEvent(String category, String action, String label, Long value) {
        Log.i(GoogleAnalytics.LOG_TAG, trackingId + " event " + category + "/" + action + "/" + label + "/" + value);
    }
}
