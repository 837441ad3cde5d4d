package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    private final Activity activity;
    private final Callback callback;

    public NetworkChecker(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Stores whether a network is connected as "NetworkAvailable" in the "setts" preferences
     * (RateMe reads it) and hands the answer to the callback.
     */
    public void checkConnectivity() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean available = info != null && info.isConnected();

        SharedPreferences.Editor editor = activity.getSharedPreferences("setts", Activity.MODE_PRIVATE).edit();
        editor.putBoolean("NetworkAvailable", available);
        editor.apply();

        callback.onResult(available);
    }
}
