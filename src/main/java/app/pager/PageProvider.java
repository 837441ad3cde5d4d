/*
 * Source of bitmaps and grid items for the pager: decoding resources, rendering text into bitmaps,
 * loading a page's item list and mapping keys to indexes.
 */
package app.pager;

import android.graphics.Bitmap;

import java.util.ArrayList;

public interface PageProvider {
	Bitmap createBitmap(int resId, int width, int height, Bitmap recycled);
	Bitmap renderText(String label, int width, int height, Bitmap recycled);
	ArrayList<GridItem> loadPages(String cat, String current, int count, int width, int height);
	int getIndex(String key);
}
