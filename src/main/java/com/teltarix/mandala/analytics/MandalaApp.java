/*
 * Lazily creates one analytics tracker from the global_tracker XML config, turns on exception
 * reporting, advertising-id collection and automatic activity tracking, then returns that same
 * tracker on every later call.
 */
package com.teltarix.mandala.analytics;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.teltarix.mandala.lite.R;

public class MandalaApp extends Application {

    private static Tracker tracker;
    /**
     * synchronized so that concurrent first calls cannot both see null and each build a tracker.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
            tracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);
        }
        return tracker;
    }
}
