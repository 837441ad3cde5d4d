/*
 * Checks FloodFiller on a 6×4 picture whose mask has one black line down column 2. setSource
 * copies the mask's lines into the picture as black, and fill then floods only the region that
 * holds the tapped pixel.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloodFillerTest {

    @Test // lines are drawn black and bound the fill, which does not wrap across rows; lines and same colour refuse
    public void fillFloodsOneRegionBoundedByTheLines() {
        // ALPHA_8 keeps only alpha, so BLACK marks each column-2 pixel as an opaque line pixel
        // while every other mask pixel stays transparent.
        Bitmap mask = Bitmap.createBitmap(6, 4, Bitmap.Config.ALPHA_8);
        for (int y = 0; y < 4; y++) {
            mask.setPixel(2, y, Color.BLACK);
        }
        Bitmap picture = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        FloodFiller filler = new FloodFiller(mask, true);
        filler.setSource(picture);
        assertEquals(Color.BLACK, picture.getPixel(2, 1));
        assertEquals(Color.WHITE, picture.getPixel(1, 1));

        // Filling from (4,1) reaches columns 3 to 5 on every row and stops at column 2. In row
        // order pixel (5,y) sits next to (0,y+1), so white in column 0 shows that row ends act as
        // edges.
        assertTrue(filler.fill(picture, 4, 1, Color.RED));
        for (int y = 0; y < 4; y++) {
            assertEquals(Color.WHITE, picture.getPixel(0, y));
            assertEquals(Color.WHITE, picture.getPixel(1, y));
            assertEquals(Color.BLACK, picture.getPixel(2, y));
            assertEquals(Color.RED, picture.getPixel(3, y));
            assertEquals(Color.RED, picture.getPixel(5, y));
        }
        // One call starts on a line pixel and the other on a pixel that is already red. Both
        // return false, and (2,0) is still black afterwards.
        assertFalse(filler.fill(picture, 2, 0, Color.BLUE));
        assertFalse(filler.fill(picture, 3, 3, Color.RED));
        assertEquals(Color.BLACK, picture.getPixel(2, 0));
    }
}
