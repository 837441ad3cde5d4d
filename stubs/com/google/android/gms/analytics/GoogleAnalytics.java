// Stand-in for the analytics SDK: the reporter that makes trackers and hears activity start/stop
// (reportActivityStart / reportActivityStop). Nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final List<Tracker> trackers = new ArrayList<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker newTracker(int configResId) {
        Tracker tracker = new Tracker();
        trackers.add(tracker);
        return tracker;
    }

    // trackers with auto activity tracking send a screen view
    public synchronized void reportActivityStart(Activity activity) {
        Log.i("Analytics", "activity start: " + activity.getClass().getName());
        for (Tracker tracker : trackers) {
            if (tracker.autoActivityTracking) {
                Map<String, String> hit = new HitBuilders.ScreenViewBuilder().build();
                hit.put("&cd", activity.getClass().getName());
                tracker.send(hit);
            }
        }
    }

    public void reportActivityStop(Activity activity) {
        Log.i("Analytics", "activity stop: " + activity.getClass().getName());
    }
}
