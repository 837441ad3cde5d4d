/*
 * Keeps one shared instance that stores, in the "setts" preferences, a flag per permission once it
 * has been asked for. canRequestPermission reads the flag, and blockPermissionRequest sets it.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Remembers which permissions were already asked for, so each one is requested only once.
 */
public class PermissionStore {
    private static PermissionStore instance;
    private final SharedPreferences prefs;

    private PermissionStore(Context context) {
        // The application context is kept rather than the caller's, because the instance lives in
        // a static field.
        prefs = context.getApplicationContext().getSharedPreferences("setts", Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static synchronized PermissionStore getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionStore(context);
        }
        return instance;
    }

    public boolean isPermissionGranted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean canRequestPermission(String permission) {
        // An unrecorded permission reads as false, so it may be requested.
        return !prefs.getBoolean("PermissionAsked_" + permission, false);
    }

    /**
     * The flag persists across launches, and no method here clears it.
     */
    public void blockPermissionRequest(String permission) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("PermissionAsked_" + permission, true);
        editor.apply();
    }
}
