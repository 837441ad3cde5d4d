/*
 * Drives the colouring screen end to end on an 800×480 landscape configuration. It covers the
 * theme catalogue, loading a page with the fill tool, the limits of a fill, undo with the eraser,
 * colour choice and its persistence, zoom and pan, and the tool buttons. Small helpers send
 * synthetic touch sequences, advance the main looper by a set time, render a view into a bitmap
 * and read private fields by reflection. tapCell ties these together by turning a grid index into
 * the centre of its cell on screen.
 */
package com.teltarix.mandala;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.pager.CategoryGridView;
import app.pager.GridLayout;
import app.pager.GridViewer;
import app.pager.PageEditListener;

import com.teltarix.mandala.lite.R;
import com.teltarix.mandala.palette.ColorPaletteView;
import com.teltarix.mandala.palette.PaintCanvasView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ColouringTest {

    /**
     * Looks up the field only on the object's own class, so a field inherited from a superclass
     * throws NoSuchFieldException. It skips access checks to read private state.
     */
    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Advances the clock by the given time and runs the main-looper tasks that fall due, which
     * lets delayed posts, animations and flings move on.
     */
    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Every event in a gesture shares the down time, and the event time is read from the clock on
     * each call. Moves separated by idle therefore carry real time gaps.
     */
    static void touch(View v, int action, float x, float y, long down) {
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * Down and up share one timestamp. The 500 ms of idling afterwards runs whatever the tap
     * scheduled.
     */
    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, x, y, t);
        touch(v, MotionEvent.ACTION_UP, x, y, t);
        idle(500);
    }

    /**
     * Splits a horizontal drag at y 240 into equal steps with ms of clock between moves. For
     * example, 600 to 400 in 10 steps moves 20 px every 50 ms. Fewer, shorter steps make a faster
     * drag.
     */
    static void drag(View v, float x0, float x1, int steps, int ms) {
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, x0, 240, t);
        for (int i = 1; i <= steps; i++) {
            idle(ms);
            touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, 240, t);
        }
        touch(v, MotionEvent.ACTION_UP, x1, 240, t);
    }

    /**
     * Several callers drop the result and call this only so the view draws between idles.
     */
    static Bitmap frame(View v) {
        Bitmap bm = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bm));
        return bm;
    }

    static CategoryGridView state(ActBabypaint a) throws Exception {
        return (CategoryGridView) get(a.coloringPager, "state");
    }

    /**
     * Items fill each column from top to bottom. After subtracting the category offset, the
     * quotient by rowCount gives the column and the remainder gives the row. For example, with 2
     * rows and offset 0, index 3 is column 1, row 1. The tap x adds offsetX because the grid is
     * scrolled sideways.
     */
    static void tapCell(ActBabypaint a, int index) throws Exception {
        CategoryGridView st = state(a);
        GridLayout l = (GridLayout) get(st, "layout");
        idle(100);
        frame(a.findViewById(R.id.ly_pager));
        int col = (index - st.currentCategory.offset) / l.rowCount;
        int row = (index - st.currentCategory.offset) % l.rowCount;
        tap((View) get(a.coloringPager, "mainView"), (l.columnStarts[col] + l.columnEnds[col]) / 2 + st.currentCategory.offsetX,
                (l.rowStarts[row] + l.rowEnds[row]) / 2);
    }

    /**
     * Reads the middle pixel in bitmap coordinates, so the result does not depend on view size or
     * zoom.
     */
    static int centre(PaintCanvasView pv) {
        return pv.pixelBitmap.getPixel(pv.bitmapWidth / 2, pv.bitmapHeight / 2);
    }

    @Test // job 2
    public void catalogShowsThemesOpensAFreeThemeScrollsPagesGoesUpAndCloses() throws Exception {
        ActBabypaint a = AppHost.start().get();
        a.findViewById(R.id.figuras).performClick();
        idle(100);
        assertTrue(a.coloringPager.isOpen());
        CategoryGridView st = state(a);
        GridLayout l = (GridLayout) get(st, "layout");
        assertEquals(5, st.items.size());
        Bitmap shot = frame(a.findViewById(R.id.ly_pager));
        // off is the grid's sideways scroll, y is the middle of row 0, and q is a quarter of a
        // cell width; all three are used for the pixel probes below.
        int off = st.currentCategory.offsetX, y = (l.rowStarts[0] + l.rowEnds[0]) / 2, q = l.cellWidth / 4;
        int relax = shot.getPixel(off + l.columnStarts[0] + 5, y);
        assertTrue(Color.blue(relax) > 200 && Color.red(relax) < 150);
        // The probe x works out to columnEnds[1] − 0.6q and the probe y to rowStarts[0] + 0.6q.
        // With q = 40, that is 24 px in from the right edge of column 1 and 24 px down from the
        // top of row 0.
        assertTrue(Color.red(shot.getPixel(off + l.columnEnds[1] - q * 11 / 10 + q / 2, l.rowStarts[0] + q * 6 / 10)) < 100);
        // In the middle of column 1, three pixels above the bottom of row 0, the buy band is drawn
        // strongly red with little blue.
        int buy = shot.getPixel(off + (l.columnStarts[1] + l.columnEnds[1]) / 2, l.rowEnds[0] - 3);
        assertTrue(Color.red(buy) > 200 && Color.blue(buy) < 100);

        // Opening the first theme shows the up button, sets the category position to 29 and puts
        // mod_man_low1 as the first item.
        tapCell(a, 0);
        GridViewer grid = (GridViewer) get(a.coloringPager, "mainView");
        assertEquals(View.VISIBLE, grid.upButton.getVisibility());
        assertEquals(29, st.currentCategory.position);
        assertEquals(R.drawable.mod_man_low1, st.items.get(0).index);
        int loaded = st.items.size();
        frame(a.findViewById(R.id.ly_pager));
        float left = st.viewport.left;
        // A slow leftward drag of 200 px, in 10 steps of 50 ms, raises viewport.left.
        drag(grid, 600, 400, 10, 50);
        assertTrue(st.viewport.left > left);
        // A fast 500 px drag in 5 steps of 10 ms is followed by 40 drawn frames 16 ms apart. This
        // gives any motion after release time to run far enough to advance the page offset and
        // load more items.
        drag(grid, 700, 200, 5, 10);
        for (int i = 0; i < 40; i++) {
            idle(16);
            frame(a.findViewById(R.id.ly_pager));
        }
        assertTrue(st.currentCategory.offset > 0);
        assertTrue(st.items.size() > loaded);

        // The up button returns to the five root themes and hides itself. Back then closes the
        // pager and shows ly_game again.
        grid.upButton.performClick();
        assertEquals(5, st.items.size());
        assertEquals(View.GONE, grid.upButton.getVisibility());
        grid.backButton.performClick();
        assertFalse(a.coloringPager.isOpen());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ly_game).getVisibility());
    }

    @Test // job 3
    public void tappingAPageLoadsItWithTheFillToolAndAsksFirstWhenThePictureChanged() throws Exception {
        ActBabypaint a = AppHost.start().get();
        PaintCanvasView pv = a.paintView;
        a.findViewById(R.id.figuras).performClick();
        // The first tap opens a theme and the second loads its item 1, "101Mand". This closes the
        // pager and switches to tool 5 with the selected fill icon.
        tapCell(a, 0);
        tapCell(a, 1);
        assertEquals("101Mand", a.currentBookId);
        assertFalse(a.coloringPager.isOpen());
        assertEquals(5, pv.tool);
        assertEquals(R.drawable.ico_tool_fill_s, shadowOf(a.findViewById(R.id.tv_mtool_fill).getBackground()).getCreatedFromResId());
        assertEquals(Color.WHITE, centre(pv));

        // Filling the centre marks the picture dirty, so choosing another page afterwards brings
        // up the confirmation first.
        tap(pv, 336, 240);
        assertTrue(pv.dirty);
        a.findViewById(R.id.figuras).performClick();
        tapCell(a, 0);
        assertEquals("101Mand", a.currentBookId);
        // Answering no removes the dialog and keeps both the current page and its fill.
        a.findViewById(R.id.ly_rusure_no).performClick();
        assertNull(a.findViewById(R.id.ly_rusure_no));
        assertEquals("101Mand", a.currentBookId);
        assertEquals(pv.brushColor, centre(pv));

        a.findViewById(R.id.figuras).performClick();
        tapCell(a, 0);
        // Answering yes loads item 0, "100Mand", clean and white in the centre.
        a.findViewById(R.id.ly_rusure_yes).performClick();
        assertNull(a.findViewById(R.id.ly_rusure_yes));
        assertEquals("100Mand", a.currentBookId);
        assertFalse(pv.dirty);
        assertEquals(Color.WHITE, centre(pv));
    }

    @Test // job 4
    public void tapFloodsTheRegionInsideTheLinesOnlyAndALockedPageRefuses() throws Exception {
        ActBabypaint a = AppHost.start().get();
        PaintCanvasView pv = a.paintView;
        // The loop scans the middle row from the left edge to the first black pixel, a line of the
        // drawing. The check below shows that line + 2 is black too.
        int row = pv.bitmapHeight / 2, line = 0;
        while (pv.pixelBitmap.getPixel(line, row) != Color.BLACK) line++;
        // After the centre fill, the corner pixel (5,5) is still white and the line is still
        // black, so the fill stopped at the line.
        tap(pv, 336, 240);
        assertEquals(pv.brushColor, centre(pv));
        assertEquals(Color.WHITE, pv.pixelBitmap.getPixel(5, 5));
        assertEquals(Color.BLACK, pv.pixelBitmap.getPixel(line + 2, row));

        Bitmap before = pv.pixelBitmap.copy(Bitmap.Config.RGB_565, false);
        // The x scales bitmap column line + 2 by view width over bitmap width so the tap lands on
        // the line. That tap and the one at (336,200) leave every pixel as it was.
        tap(pv, (line + 2) * pv.getWidth() / (float) pv.bitmapWidth, 240);
        tap(pv, 336, 200);
        assertTrue(before.sameAs(pv.pixelBitmap));

        ((PageEditListener) get(a.coloringPager, "editListener")).onEdit("004Cel1");
        // Confirming loads "004Cel1" as a locked page. A fill then leaves the bitmap white, while
        // the view draws something low in red over its centre.
        a.findViewById(R.id.ly_rusure_yes).performClick();
        assertTrue(pv.locked);
        tap(pv, 336, 240);
        assertEquals(Color.WHITE, centre(pv));
        Bitmap shown = frame(pv);
        assertTrue(Color.red(shown.getPixel(pv.getWidth() / 2, pv.getHeight() / 2)) < 100);
    }

    @Test // job 5
    public void eraserTakesBackTheFillsOneAtATime() {
        ActBabypaint a = AppHost.start().get();
        PaintCanvasView pv = a.paintView;
        int first = pv.brushColor;
        // Two fills are made, the centre in the starting brush colour and then the area at view
        // (20,20) in blue.
        tap(pv, 336, 240);
        pv.brushColor = 0xff0000ff;
        tap(pv, 20, 20);
        View eraser = a.findViewById(R.id.tv_mtool_borr);
        // Each eraser click takes back the latest fill. The first click whitens the corner again
        // while the centre keeps its colour, the second clears the centre, and a third with
        // nothing left changes nothing.
        eraser.performClick();
        assertEquals(Color.WHITE, pv.pixelBitmap.getPixel(5, 5));
        assertEquals(first, centre(pv));
        eraser.performClick();
        assertEquals(Color.WHITE, centre(pv));
        eraser.performClick();
        assertEquals(Color.WHITE, centre(pv));
    }

    @Test // job 6
    public void pickerPaletteAndSwatchesChooseColoursKeptAcrossARestart() throws Exception {
        ActivityController<ActBabypaint> c = AppHost.start();
        ActBabypaint a = c.get();
        // ContextImpl guards the preferences: holding it lays the palette out before its thread reads them
        ColorPaletteView early;
        synchronized (Class.forName("android.app.ContextImpl")) {
            early = new ColorPaletteView(a, new View(a), 40, 40);
            early.layout(0, 0, 300, 300);
        }
        // The wall-clock sleep gives the palette's own thread time to finish before the looper is
        // idled and the palette drawn.
        Thread.sleep(300);
        idle(100);
        frame(early);
        PaintCanvasView pv = a.paintView;
        View picker = a.findViewById(R.id.tv_picker);
        int[] at = new int[2];
        // The picker is pressed, moved twice to screen point (420,260) and released. Its screen
        // location is read before each move, so both moves target the same screen point even if
        // the view shifted after the first one.
        long t = SystemClock.uptimeMillis();
        touch(picker, MotionEvent.ACTION_DOWN, 5, 5, t);
        for (int i = 0; i < 2; i++) {
            picker.getLocationOnScreen(at);
            touch(picker, MotionEvent.ACTION_MOVE, 420 - at[0], 260 - at[1], t);
        }
        touch(picker, MotionEvent.ACTION_UP, 0, 0, t);
        assertEquals(Color.WHITE, pv.brushColor);

        View fore = a.findViewById(R.id.ly_foreboxes);
        // tv_paleta shows ly_foreboxes. A click on the boxes themselves hides them and leaves a
        // non-white colour from the palette.
        a.findViewById(R.id.tv_paleta).performClick();
        idle(100);
        assertEquals(View.VISIBLE, fore.getVisibility());
        fore.performClick();
        assertEquals(View.GONE, fore.getVisibility());
        int wheel = pv.brushColor;
        assertNotEquals(Color.WHITE, wheel);

        a.findViewById(R.id.tv_paleta).performClick();
        idle(100);
        View palette = a.<ViewGroup>findViewById(R.id.ly_foreboxes).getChildAt(0);
        // A tap 10 px in from the palette's top-right corner switches it to type 2 and stores that
        // under tipo_paleta. A tap in the middle then picks a colour and closes the boxes.
        tap(palette, palette.getWidth() - 10, 10);
        assertEquals(2, a.getSharedPreferences("paleta_prefs", 0).getInt("tipo_paleta", 0));
        tap(palette, palette.getWidth() / 2, palette.getHeight() / 2);
        assertEquals(View.GONE, fore.getVisibility());
        int square = pv.brushColor;
        assertNotEquals(wheel, square);

        // Swatch 1 holds the colour chosen before the latest one.
        assertEquals(View.VISIBLE, a.colorSwatches[1].getVisibility());
        a.colorSwatches[1].performClick();
        assertEquals(wheel, pv.brushColor);

        // After pause and stop, a new activity starts with the swatch colour as the brush, still
        // has white and the square colour in recentColors, and reads palette type 2 back.
        c.pause().stop();
        ActBabypaint b = AppHost.start().get();
        assertEquals(wheel, b.paintView.brushColor);
        assertTrue(b.recentColors.containsKey(square) && b.recentColors.containsKey(Color.WHITE));
        b.findViewById(R.id.tv_paleta).performClick();
        idle(100);
        assertEquals(2, get(b.<ViewGroup>findViewById(R.id.ly_foreboxes).getChildAt(0), "paletteType"));
    }

    /**
     * Sends a two-finger pinch centred on (cx,cy). Pointer 0 sits at (cx−d, cy−d) and pointer 1 at
     * (cx+d, cy+d), with d moving from `from` to `to` in ten equal steps 20 ms apart. For example,
     * 40 to 100 gives d = 46 at step 1.
     */
    static void pinch(View v, float cx, float cy, float from, float to) {
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pp[1].id = 1;
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - from, cy - from, 0));
        for (int i = 0; i <= 11; i++) {
            // Math.min holds step 11 at the final distance, so lifting the second finger does not
            // also move it.
            float d = from + (to - from) * Math.min(i, 10) / 10;
            pc[0].x = cx - d;
            pc[0].y = cy - d;
            pc[1].x = cx + d;
            pc[1].y = cy + d;
            // POINTER_DOWN and POINTER_UP carry the changed pointer's index, here 1, shifted into
            // the action's index bits.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : i == 11 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, cx - to, cy - to, 0));
    }

    @Test // job 7
    public void zoomButtonsPinchDragAndFlingMoveTheViewport() throws Exception {
        ActBabypaint a = AppHost.start().get();
        PaintCanvasView pv = a.paintView;
        Rect whole = new Rect(0, 0, pv.bitmapWidth, pv.bitmapHeight);
        // tv_zoommas shrinks bitmapRect inside the whole picture while keeping its centre x.
        // tv_zoommen widens it again, and tv_zoomtot restores the whole picture.
        a.findViewById(R.id.tv_zoommas).performClick();
        Rect in = (Rect) get(pv, "bitmapRect");
        assertTrue(whole.contains(in) && in.width() < whole.width() && in.centerX() == whole.centerX());
        a.findViewById(R.id.tv_zoommen).performClick();
        assertTrue(((Rect) get(pv, "bitmapRect")).width() > in.width());
        a.findViewById(R.id.tv_zoomtot).performClick();
        assertEquals(whole, get(pv, "bitmapRect"));

        // The fingers start 80 px apart on each axis and end 200 px apart, a factor of 2.5, which
        // shrinks the rectangle.
        pinch(pv, 336, 120, 40, 100);
        Rect pinched = (Rect) get(pv, "bitmapRect");
        assertTrue(pinched.width() < whole.width() && pinched.height() < whole.height());
        // the point of the picture under the fingers stays under them
        float under = 120f / pv.getHeight();
        // If the view were 480 px high, under would be 0.25. The bitmap row a quarter of the way
        // down the whole picture must then sit a quarter of the way down the pinched rectangle,
        // within 2% of the height.
        assertEquals(under * whole.height(), pinched.top + under * pinched.height(), whole.height() / 50f);
        // A slow leftward drag raises left. A fast rightward drag, followed by 30 drawn frames of
        // idling, leaves left below where the slow drag put it.
        drag(pv, 500, 300, 10, 50);
        Rect dragged = (Rect) get(pv, "bitmapRect");
        assertTrue(dragged.left > pinched.left);
        drag(pv, 200, 500, 5, 10);
        for (int i = 0; i < 30; i++) {
            idle(16);
            frame(a.findViewById(R.id.ll1));
        }
        assertTrue(((Rect) get(pv, "bitmapRect")).left < dragged.left);
    }

    @Test // job 8
    public void toolButtonsSwitchToolsAndIconsFillNeedsAPictureAndHelpOpensAndCloses() {
        ActBabypaint a = AppHost.start().get();
        PaintCanvasView pv = a.paintView;
        View free = a.findViewById(R.id.tv_mtool_free), spor = a.findViewById(R.id.tv_mtool_spor),
                fill = a.findViewById(R.id.tv_mtool_fill);
        // One spor click selects tool 6 with the spor icon and unselects free. A second click
        // switches to tool 7 with the bubb icon.
        spor.performClick();
        assertEquals(6, pv.tool);
        assertEquals(R.drawable.ico_tool_free_u, shadowOf(free.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ico_tool_spor_s, shadowOf(spor.getBackground()).getCreatedFromResId());
        spor.performClick();
        assertEquals(7, pv.tool);
        assertEquals(R.drawable.ico_tool_bubb_s, shadowOf(spor.getBackground()).getCreatedFromResId());
        // After fill is chosen, spor keeps its bubb icon, now unselected.
        fill.performClick();
        assertEquals(5, pv.tool);
        assertEquals(R.drawable.ico_tool_bubb_u, shadowOf(spor.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ico_tool_fill_s, shadowOf(fill.getBackground()).getCreatedFromResId());
        free.performClick();
        assertEquals(1, pv.tool);
        assertEquals(R.drawable.ico_tool_fill_u, shadowOf(fill.getBackground()).getCreatedFromResId());
        // With the picture cleared, the fill button no longer changes the tool, which stays 1.
        pv.clearPicture(true);
        fill.performClick();
        assertEquals(1, pv.tool);

        // Help adds ll_help_scrool_child to the layout, and a click on it removes it.
        a.findViewById(R.id.tv_mtool_help).performClick();
        assertNotNull(a.findViewById(R.id.ll_help_scrool_child));
        a.findViewById(R.id.ll_help_scrool_child).performClick();
        assertNull(a.findViewById(R.id.ll_help_scrool_child));
    }

    @Test // rules: recent colours run from least to most recently used and drop the eldest
    public void recentColoursKeepLeastRecentlyUsedOrder() {
        LruCache<Integer, Integer> lru = new LruCache<Integer, Integer>(3);
        lru.put(1, 1);
        lru.put(2, 2);
        lru.put(3, 3);
        // Putting key 1 again moves it to the end, so the order becomes 2, 3, 1. Key 4 then pushes
        // past the capacity of 3 and drops 2, which leaves 3, 1, 4.
        lru.put(1, 1);
        assertEquals(1, (int) lru.valueAt(2));
        assertEquals(2, (int) lru.valueAt(0));
        lru.put(4, 4);
        assertFalse(lru.containsKey(2));
        assertEquals(3, (int) lru.valueAt(0));
    }
}
