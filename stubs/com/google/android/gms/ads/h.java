// Stand-in for the ads SDK: the interstitial ad. It only records that it was loaded and shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class h {
    public String adUnitId;
    public boolean loaded;
    public int shown;

    public h(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    // load
    public void a(d request) {
        loaded = true;
        Log.i("Ads", "interstitial loaded: " + adUnitId);
    }

    // show
    public void b() {
        shown++;
        Log.i("Ads", "interstitial shown: " + adUnitId);
    }
}
