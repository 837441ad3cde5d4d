/*
 * Holds one grid entry's key, labels, bitmap and load flags in package-visible fields that other
 * classes in the package read and set directly.
 */
package app.pager;

import android.graphics.Bitmap;

/**
 * A grid item with a thumbnail bitmap and labels.
 */
public class GridItem {

    Bitmap bitmap;
    String key;
    String subtitle = null;
    String label = null;
    String path = null;
    boolean visible;
    boolean cached;
    /**
     * Stays 2 unless the first constructor supplies a value.
     */
    int kind = 2;
    int loadOrder;
    boolean loading;
    public int index;
    public String parentLabel;
    public String target;
    public boolean locked;
    public boolean buyNow;
    public boolean isNew;
    public int starCount;

    public GridItem(int kind, String label, String key, String subtitle, Bitmap bitmap) {
        this.kind = kind;
        this.label = label;
        this.key = key;
        this.subtitle = subtitle;
        this.bitmap = bitmap;
    }

    public GridItem(String key, int index) {
        this.key = key;
        this.index = index;
    }

    public GridItem(String key, Bitmap bitmap) {
        this.key = key;
        this.bitmap = bitmap;
    }

    /**
     * Drops only the bitmap reference; key, labels and flags stay.
     */
    public void clearBitmap() {
        bitmap = null;
    }

    public void setPath(String path, boolean cached) {
        this.cached = cached;
        this.path = path;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

}
