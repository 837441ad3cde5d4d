package app.pager;

import android.graphics.Bitmap;

import java.util.ArrayList;

public interface PageProvider {
	Bitmap createBitmap(int i, int j, int k, Bitmap bitmap);
	Bitmap renderText(String target, int gap, int width, Bitmap bitmap);
	ArrayList<GridItem> loadPages(String cat, String current, int index, int offset, int size);
	int getIndex(String key);
}
