package app.image;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Flood fill bounded by line art. The mask is the picture's line art at the picture's size: a
 * pixel whose mask alpha is 128 or more is a line. setSource draws those lines in black onto the
 * picture, and fill floods the seed's colour region without crossing a line.
 */
public class FloodFiller {

    boolean[] lines;
    int width;
    int height;
    boolean linesBound;
    Bitmap bitmap;

    public FloodFiller(Bitmap mask, boolean linesBound) {
        this.linesBound = linesBound;
        setMask(mask);
    }

    public void setMask(Bitmap mask) {
        width = mask.getWidth();
        height = mask.getHeight();
        int[] pixels = new int[width * height];
        mask.getPixels(pixels, 0, width, 0, 0, width, height);
        lines = new boolean[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            lines[i] = Color.alpha(pixels[i]) >= 128;
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    // Takes the picture and draws the mask's lines onto it.
    public void setSource(Bitmap bitmap) {
        setBitmap(bitmap);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            if (lines[i]) pixels[i] = Color.BLACK;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Paints color over the 4-connected region of the seed's colour; returns false when the seed
     * lies on a line or already has that colour.
     */
    public boolean fill(Bitmap bitmap, int x, int y, int color) {
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int seed = y * width + x;
        int target = pixels[seed];
        if (target == color || isLine(seed)) return false;

        int[] stack = new int[width * height];
        int top = 0;
        stack[top++] = seed;
        pixels[seed] = color;
        while (top > 0) {
            int p = stack[--top];
            int px = p % width;
            int[] next = {px > 0 ? p - 1 : -1, px < width - 1 ? p + 1 : -1, p - width, p + width};
            for (int n : next) {
                if (n >= 0 && n < pixels.length && pixels[n] == target && !isLine(n)) {
                    pixels[n] = color;
                    stack[top++] = n;
                }
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return true;
    }

    private boolean isLine(int p) {
        return linesBound && lines[p];
    }
}
