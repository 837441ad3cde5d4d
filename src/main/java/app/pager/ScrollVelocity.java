/*
 * Static helper that returns an OverScroller's current velocity.
 */
package app.pager;

import android.widget.OverScroller;

public class ScrollVelocity {

    public static float velocityOf(OverScroller scroller) {
        return scroller.getCurrVelocity();
    }

}
