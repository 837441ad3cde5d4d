/*
 * Static wrappers that read a ScaleGestureDetector's current X and Y span; @TargetApi(11) marks
 * both as calls needing API level 11.
 */
package com.teltarix.mandala.palette;

import android.annotation.TargetApi;
import android.view.ScaleGestureDetector;

public class PinchSpanHelper
{

    @TargetApi(11)
    static public float getSpanX(ScaleGestureDetector g)
    {
        return g.getCurrentSpanX();
    }

    @TargetApi(11)
    static public float getSpanY(ScaleGestureDetector g)
    {
        return g.getCurrentSpanY();
    }

}
