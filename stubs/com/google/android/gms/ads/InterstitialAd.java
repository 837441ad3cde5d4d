// Stand-in for the ads SDK: the interstitial ad. It only records that it was loaded and shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    public String adUnitId;
    public boolean loaded;
    public int shown;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        Log.i("Ads", "interstitial loaded: " + adUnitId);
    }

    public void show() {
        shown++;
        Log.i("Ads", "interstitial shown: " + adUnitId);
    }
}
