/*
 * Eases a float from zero toward finalValue over the platform's short animation time. Each
 * computeScrollOffset call samples the clock and sets currValue, and getCurrent reads that value
 * back.
 */
package com.teltarix.mandala.palette;

import android.content.Context;
import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class DecelerateScroller {

    private Interpolator interpolator = new DecelerateInterpolator();
    private boolean finished = true;
    private float finalValue;
    private float currValue;
    private int duration;
    private long startTime;

    public DecelerateScroller(Context context) {
        duration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public boolean computeScrollOffset() {
        if (finished) return false;

        long curr = SystemClock.elapsedRealtime();
        long elapsed = curr - startTime;
        if (elapsed >= duration) {
            finished = true;
            currValue = finalValue;
        } else {
            // Elapsed time as a fraction of duration goes through a decelerate curve. For example,
            // 100 of 200 ms gives 0.75, so a finalValue of 40 yields 30.
            float offset = interpolator.getInterpolation(elapsed*1f / duration);
            currValue = finalValue * offset;
        }

        return !finished;
    }

    public float getCurrent() {
        return currValue;
    }
}
