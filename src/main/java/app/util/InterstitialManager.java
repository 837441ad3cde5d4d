package app.util;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads an interstitial ad and shows it on every everyN-th call of countAndShow.
 */
public class InterstitialManager {
    private final InterstitialAd interstitial;
    private final int everyN;
    private int count;

    public InterstitialManager(Activity activity, String adUnitId, int everyN) {
        this.everyN = everyN;
        interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(adUnitId);
        load();
    }

    public void countAndShow() {
        count++;
        if (count % everyN == 0) {
            show();
        }
    }

    public void show() {
        interstitial.show();
        // an interstitial is shown once: load the next one
        load();
    }

    private void load() {
        interstitial.loadAd(new AdRequest.Builder().build());
    }
}
