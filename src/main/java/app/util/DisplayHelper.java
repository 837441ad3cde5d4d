/*
 * Converts millimetres to screen pixels using the display density, and reports the screen size in
 * pixels. Instances read the metrics once, while the static methods read them fresh on each call.
 */
package app.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DisplayHelper {
    /**
     * Captured in the constructor, so later display changes are not seen by toMmWidth or
     * toMmHeight.
     */
    private final DisplayMetrics metrics;

    public DisplayHelper(Activity activity) {
        metrics = getMetrics(activity);
    }

    /** Millimetres to pixels along the screen's x axis. */
    public int toMmWidth(int mm) {
        // A millimetre is 1/25.4 inch, so 10 mm at xdpi 320 gives 125.98, truncated to 125 pixels.
        return (int) (mm * metrics.xdpi / 25.4f);
    }

    /** Millimetres to pixels along the screen's y axis. */
    public int toMmHeight(int mm) {
        return (int) (mm * metrics.ydpi / 25.4f);
    }

    public static int getScreenWidth(Activity activity) {
        return getMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getMetrics(activity).heightPixels;
    }

    private static DisplayMetrics getMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }
}
