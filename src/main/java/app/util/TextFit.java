/*
 * Finds the text size at which the text's bounds fill at most 90% of a canvas in both directions,
 * and returns that size with the bounds measured at it.
 */
package app.util;

import android.graphics.Paint;
import android.graphics.Rect;

public class TextFit {
    public static int[] fitTextSize (String text, int canvasWidth, int canvasHeight, Paint p){
        int res[]=new int[6];
        int initSize = 100;
        p.setTextSize(initSize);
        Rect bounds=new Rect();
        p.getTextBounds(text, 0, text.length(), bounds);
        int maskedHeight = bounds.bottom - bounds.top;
        int mW = bounds.right - bounds.left;
        // The ratio measured at size 100 scales to the target. For a 500x200 canvas and 400x80
        // bounds, h is 225 and w is 112.5, so 112 is used.
        float h=(canvasHeight*0.9F) / maskedHeight * initSize;
        float w=(canvasWidth*0.9F)/mW * initSize;
        float textSize = (h>w)? w : h;
        p.setTextSize(textSize);
        p.getTextBounds(text, 0, text.length(), bounds);
        res[0]=(int)textSize;
        // Height minus bottom equals -top, the rise above the baseline.
        res[1] = bounds.height() - bounds.bottom; //vspace
        res[2] = bounds.width(); //textWidth
        res[3] = bounds.height(); //textHeight
        res[4] = bounds.bottom;
        res[5] = bounds.left; //textLeftSpace
        return res;
    }
}
