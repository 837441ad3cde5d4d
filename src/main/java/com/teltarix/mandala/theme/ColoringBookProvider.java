/*
 * At construction, indexes every theme's pages twice: pages maps a category to its ordered
 * BookItem list, and books maps a key to its item. Both share the same objects, so lock changes
 * made through one are seen through the other. addCatalogEntries stores the pager so that
 * unlockBook can refresh its caption later; an unlock before that call skips the refresh. The
 * PageProvider methods build grid items and bitmaps from these maps.
 */
package com.teltarix.mandala.theme;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.pager.GridActions;
import app.pager.GridItem;
import app.pager.PageProvider;
import app.util.BitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;

// The colouring pages of every theme, at the detail level the device can hold, and their locks.
public class ColoringBookProvider implements PageProvider {
    static final String CATALOG = "catalog";

    Activity activity;
    /**
     * This initializer runs before the constructor body, so themes is filled when the loop reads
     * it.
     */
    ArrayList<Theme> themes = ThemeCatalog.getAll();
    HashMap<String, ArrayList<BookItem>> pages = new HashMap<>();
    HashMap<String, BookItem> books = new HashMap<>();
    GridActions pager;

    public ColoringBookProvider(Activity activity, boolean premium, int screenHeight) {
        this.activity = activity;
        // 1 low, 2 medium, 3 high detail
        int level = !premium ? 1 : screenHeight > 1000 ? 3 : 2;
        for (Theme theme : themes) {
            // The level is handed to each theme; the flower and geometric themes ignore it.
            ArrayList<BookItem> list = theme.loadPages(level);
            for (BookItem book : list) {
                book.lock = !theme.free;
                // If two themes share a key, the later theme's item replaces the earlier one in
                // books.
                books.put(book.key, book);
            }
            pages.put(theme.category, list);
        }
    }

    public BookItem findItem(String key) {
        // null for a key no theme loaded.
        return books.get(key);
    }

    // The first page of the first free theme.
    public String nextPicture() {
        for (Theme theme : themes) {
            // The first free theme's list must hold at least one page, or get(0) throws; null when
            // no theme is free.
            if (theme.free) return pages.get(theme.category).get(0).key;
        }
        return null;
    }

    public int resourceFor(String key) {
        BookItem book = books.get(key);
        // 0 signals an unknown key.
        return book == null ? 0 : book.picture;
    }

    public void addCatalogEntries(GridActions pager) {
        this.pager = pager;
        // An exception prints its trace and stops the loop, so later themes get no entry.
        try {
            // The root entry uses CATALOG as both id and key; each theme entry names it as
            // parentLabel.
            pager.addPage(new GridItem(1, CATALOG, CATALOG, "Coloring pages", null));
            for (Theme theme : themes) {
                GridItem item = new GridItem(1, theme.category, theme.storeId, theme.title, null);
                item.parentLabel = CATALOG;
                // index carries the theme's icon resource id here, but a page's drawable in
                // loadPages.
                item.index = theme.iconRes;
                item.target = theme.storeId;
                item.locked = !theme.free;
                item.buyNow = !theme.free;
                pager.addPage(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unlockBook(String storeId) {
        for (Theme theme : themes) {
            // Every theme with a matching store id is unlocked, not only the first.
            if (theme.storeId.equals(storeId)) {
                theme.free = true;
                // These are the same objects held in books, so findItem sees the lock cleared too.
                for (BookItem book : pages.get(theme.category)) book.lock = false;
                if (pager != null) pager.setCaption(storeId);
            }
        }
    }

    // The page's line art on white paper.
    @Override
    public Bitmap createBitmap(int resId, int width, int height, Bitmap recycled) {
        // A new bitmap is made each call; recycled is not used.
        Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        // Transparent parts of the decoded art show the white erased beneath.
        new Canvas(page).drawBitmap(BitmapUtil.decodeScaledBitmapExact(activity, resId, width, height), 0, 0, null);
        return page;
    }

    // A cell with the label written in its middle.
    @Override
    public Bitmap renderText(String label, int width, int height, Bitmap recycled) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The text is an eighth of the cell height: a 400-pixel cell gives 50-pixel text.
        paint.setTextSize(height / 8f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
        // The y coordinate is the baseline, so the glyphs sit just above the vertical middle.
        new Canvas(bitmap).drawText(label, width / 2f, height / 2f, paint);
        return bitmap;
    }

    // The pages of a theme that come after the one named current, at most count of them.
    @Override
    public ArrayList<GridItem> loadPages(String cat, String current, int count, int width, int height) {
        ArrayList<GridItem> result = new ArrayList<>();
        ArrayList<BookItem> list = pages.get(cat);
        if (list == null) return result;
        int start = 0;
        // The last matching key wins; if current is not found, listing starts from the first page.
        // With pages 001Flo, 002Flo and 003Flo, current 001Flo and count 5, it returns 002Flo and
        // 003Flo.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).key.equals(current)) start = i + 1;
        }
        for (int i = start; i < list.size() && result.size() < count; i++) {
            BookItem book = list.get(i);
            GridItem item = new GridItem(2, book.key, book.key, null, null);
            item.index = book.picture;
            // Copied at call time, so a later unlockBook only shows in items built afterwards.
            item.locked = book.lock;
            item.starCount = book.starCount;
            result.add(item);
        }
        return result;
    }

    @Override
    public int getIndex(String cat) {
        ArrayList<BookItem> list = pages.get(cat);
        // The page count of the category, or 0 when it is unknown.
        return list == null ? 0 : list.size();
    }
}
