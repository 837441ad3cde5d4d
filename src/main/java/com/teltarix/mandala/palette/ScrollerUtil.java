/*
 * Returns an OverScroller's current velocity on API 14 and above, and zero on older platforms.
 */
package com.teltarix.mandala.palette;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.OverScroller;

public class ScrollerUtil {
    @TargetApi(14)
    public static float getCurrentVelocity(OverScroller scroller) {
        if (Build.VERSION.SDK_INT >= 14) {
            return scroller.getCurrVelocity();
        }
        return 0;
    }
}
