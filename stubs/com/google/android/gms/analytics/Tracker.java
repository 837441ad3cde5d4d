// Stand-in for the analytics SDK: a tracker that keeps its three settings and records and logs
// each hit in `hits` instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<>());
    public boolean exceptionReporting;
    public boolean advertisingIdCollection;
    public boolean autoActivityTracking;

    Tracker() {
    }

    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        advertisingIdCollection = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        autoActivityTracking = enable;
    }

    public void send(Map<String, String> hit) {
        hits.add(hit);
        Log.i("Analytics", "hit: " + hit);
    }
}
