/*
 * Checks the state right after start-up: the first free book is loaded, its line art is in the
 * paint view's bitmap, the coloring pager is closed and tool 1 is selected.
 */
package com.teltarix.mandala;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartTest {

    @Test
    public void startLoadsTheFirstFreePageIntoTheCanvas() {
        ActBabypaint activity = AppHost.start().get();

        assertEquals("100Mand", activity.currentBookId);
        assertTrue(activity.paintView.hasPicture);
        assertFalse(activity.paintView.locked);
        // the ring of the line art is drawn in black through the middle row of the picture
        int row = activity.paintView.bitmapHeight / 2;
        // One exact black pixel anywhere in the middle row passes; anti-aliased grey pixels never
        // match Color.BLACK.
        boolean line = false;
        for (int x = 0; x < activity.paintView.bitmapWidth; x++) {
            line |= activity.paintView.pixelBitmap.getPixel(x, row) == Color.BLACK;
        }
        assertTrue(line);
        // The corner pixel must be exact white, so the background is not painted over.
        assertEquals(Color.WHITE, activity.paintView.pixelBitmap.getPixel(0, 0));
        assertFalse(activity.coloringPager.isOpen());
        assertEquals(1, activity.paintView.tool);
    }
}
