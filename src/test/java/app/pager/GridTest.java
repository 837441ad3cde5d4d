/*
 * Tests the pager's grid geometry and its tap handling. The first test builds a GridLayout on a
 * bare activity and checks how cellAt turns pixel coordinates into cell points, and how setSpan
 * and resetGrid change the column and row counts. The second drives the colouring pager of a
 * started app and records each listener call in one list, so the order of buys and opens can be
 * checked together. It then checks that page scrolling stays within the items.
 */
package app.pager;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;

import com.teltarix.mandala.ActBabypaint;
import com.teltarix.mandala.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GridTest {

    @Test // hit-testing: spare columns count, gaps and rows outside miss, the scroll offset shifts x only
    public void cellAtMapsPixelsToCellsAndSetSpanReshapesTheGrid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GridLayout l = new GridLayout(activity, 2, 1);
        // y is the middle of row 0, so in the checks below only x decides which cell is hit.
        int y = (l.rowStarts[0] + l.rowEnds[0]) / 2;
        assertEquals(new Point(1, 0), l.cellAt(l.columnStarts[1] + 1, y, 0));
        assertEquals(new Point(0, 0), l.cellAt(l.columnEnds[0] - 1, y, 0));
        // columnStarts has at least four entries although the layout was built with 2 columns. The
        // start pixel of column 3 counts as inside that column.
        assertEquals(new Point(3, 0), l.cellAt(l.columnStarts[3], y, 0));
        // An x that is 100 px to the right, passed with an offset of 100, still lands in column 2.
        // So the offset is subtracted from x before the lookup, and y is not shifted.
        assertEquals(new Point(2, 0), l.cellAt(l.columnStarts[2] + 100, y, 100));
        // One pixel past the end of column 1 falls between cells and gives null. One pixel below
        // the only row also gives null.
        assertNull(l.cellAt(l.columnEnds[1] + 1, y, 0));
        assertNull(l.cellAt(l.columnStarts[1] + 1, l.rowEnds[0] + 1, 0));

        // Span 5 with true gives 3 columns by 2 rows, with cells about 0.707 wide per unit of
        // height (210/297). It also gives five column starts.
        l.setSpan(5, true);
        assertEquals(3, l.columnCount);
        assertEquals(2, l.rowCount);
        assertEquals(210f / 297f, l.cellWidth / (float) l.cellHeight, 0.01f);
        assertEquals(5, l.columnStarts.length);
        // setSpan(1, false) leaves the 3 columns in place. Only resetGrid brings back the 2 by 1
        // grid from the constructor.
        l.setSpan(1, false);
        assertEquals(3, l.columnCount);
        l.resetGrid();
        assertEquals(2, l.columnCount);
        assertEquals(1, l.rowCount);
    }

    @Test // a tap on a locked theme's buy band buys; elsewhere it opens the theme, and a page tap opens the page
    public void handleTapBuysOnTheBadgeOpensThemesAndPagesAndPagingStaysInRange() {
        ActBabypaint activity = AppHost.start().get();
        GridActions pager = activity.coloringPager;
        final List<String> calls = new ArrayList<String>();
        pager.setSelectionListener(name -> calls.add("buy " + name));
        pager.setEditListener(name -> calls.add("open " + name));
        pager.showPrimary();
        CategoryGridView state = pager.state;
        GridLayout l = state.layout;
        int x = (l.columnStarts[1] + l.columnEnds[1]) / 2;

        // Three pixels above the bottom of row 0, in column 1, is the buy band. The selection
        // listener gets the theme name, and the view stays on the root category.
        state.handleTap(x, l.rowEnds[0] - 3);
        assertEquals("[buy coloring_books.celtic_mandala]", calls.toString());
        assertEquals(state.rootCategory, state.currentCategory);

        // Near the top of the same cell the tap opens the theme instead. Idling runs whatever the
        // tap queued on the main thread before the new category is read.
        state.handleTap(x, l.rowStarts[0] + 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cat_mandala_celtic", state.currentCategory.item.label);
        assertTrue(state.items.get(0).locked);
        int positions = state.items.size();

        // A step that would leave the range is ignored, not clamped. From rowCount, going back two
        // steps keeps rowCount, while going back one step reaches 0. From 0, a forward jump by the
        // whole item count keeps 0.
        state.scrollPages(1);
        assertEquals(l.rowCount, state.currentCategory.offset);
        state.scrollBackPages(2);
        assertEquals(l.rowCount, state.currentCategory.offset);
        state.scrollBackPages(1);
        assertEquals(0, state.currentCategory.offset);
        state.scrollPages(positions);
        assertEquals(0, state.currentCategory.offset);

        // Inside the open theme, a mid-cell tap on column 1 opens that page. The edit listener
        // gets the page name as the second recorded call, and the pager closes.
        state.handleTap(x, (l.rowStarts[0] + l.rowEnds[0]) / 2);
        assertEquals("open 006Cel1", calls.get(1));
        assertFalse(pager.isOpen());
    }
}
