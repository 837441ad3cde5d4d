/*
 * Computes a grid of equal cells in landscape terms, with the longer screen side as width, and
 * keeps every cell edge in public arrays. The constructor and resetGrid size cells at 90% of the
 * space inside the margins. setSpan picks new counts from a span and also clamps cells to a fixed
 * width-to-height ratio. Each of them then rebuilds the edge arrays and then the bounds, which
 * read those arrays. cellAt maps a pixel back to a column and row through the same arrays.
 */
package app.pager;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import com.teltarix.mandala.lite.R;
import app.util.DisplayHelper;

public class GridLayout {
    /**
     * Counts in use; setSpan changes them and resetGrid restores baseColumns and baseRows.
     */
    public int columnCount;
    public int rowCount;
    public int cellWidth;
    public int cellHeight;
    public int columnGap;
    public int rowGap;

    public int leftMargin;
    public int rightMargin;
    public int topMargin;
    public int bottomMargin;

    /**
     * Screen sides reordered so that longSide is not the smaller one after the constructor or
     * setSpan runs.
     */
    public float longSide;
    public float shortSide;

    public int boundLeft;
    public int boundRight;
    public int boundTop;
    public int boundBottom;
    public int boundWidth;
    public int boundHeight;

    public int baseColumns;
    public int baseRows;

    /**
     * Column arrays hold columnCount + 2 entries. Index 0 starts one cell step left of the first
     * regular column and index columnCount + 1 one step right of the last, so the regular columns
     * are 1 to columnCount. Row arrays hold one entry per row.
     */
    public int[] rowStarts;
    public int[] columnStarts;
    public int[] rowEnds;
    public int[] columnEnds;

    public GridLayout(Activity parent, int columns, int rows) {

        // The longer side goes left-to-right.
        shortSide = DisplayHelper.getScreenHeight(parent);
        longSide = DisplayHelper.getScreenWidth(parent);
        if(shortSide > longSide){
             float tmp = shortSide;
             shortSide = longSide;
             longSide = tmp;
        }

        Resources res = parent.getResources();

        rightMargin = leftMargin = topMargin = bottomMargin = res.getDimensionPixelSize(R.dimen.ads_vert);
        baseColumns = columns;
        baseRows = rows;
        columnCount = baseColumns;
        rowCount = baseRows;

        // Cells take 90% of the space between the margins:
        cellWidth = (int) ((0.9 * (longSide - leftMargin - rightMargin)) / columns);
        // Example: a 1920 by 1080 screen, margin 40, 4 columns and 2 rows gives cellWidth
        // (int)(0.9 * 1840 / 4) = 414 and cellHeight (int)(0.9 * 1000 / 2) = 450.
        cellHeight = (int) ((0.9 * (shortSide - topMargin - bottomMargin)) / rows);

        // Layout must run before the bounds, which read columnEnds and rowEnds.
        layoutCells();
        refreshBoundsInit();
    }

    private void layoutCells() { 
        // Layout initial positions of cells by row and column:
        columnStarts = new int[columnCount + 2];
        columnEnds = new int[columnCount + 2];
        rowStarts = new int[rowCount];
        rowEnds = new int[rowCount];

        // The cast applies to the float difference before integer division by the gap count, so
        // leftover pixels are dropped. In the example the column gap is (1920 - 1656 - 80) / 5 =
        // 36 and the row gap is (1080 - 900 - 80) / 3 = 33.
        columnGap = (int) (longSide - cellWidth * columnCount - rightMargin - leftMargin) / (columnCount + 1);
        rowGap = (int) (shortSide - cellHeight * rowCount - topMargin - bottomMargin) / (rowCount + 1);

        // Starting one full step (gap plus cell) before margin plus gap puts spare column 0 to the
        // left: 40 + 36 - 450 = -374, so column 1 starts at 76.
        columnStarts[0] = rightMargin + columnGap - (columnGap + cellWidth);
        for(int hh = 1; hh < columnCount + 2; hh++) {
            columnStarts[hh] = columnStarts[hh-1] + columnGap + cellWidth;
        }

        // Right edge of each column:
        for(int hh = 0; hh < columnCount + 2; hh++) {
            columnEnds[hh] = columnStarts[hh] + cellWidth;
        }

        // Rows have no spare entries; in the example the first row starts at 73.
        rowStarts[0] = topMargin + rowGap;
        for(int hh = 1; hh < rowCount; hh++) {
            rowStarts[hh] = rowStarts[hh-1] + rowGap + cellHeight;
        }

        for(int hh = 0; hh < rowCount; hh++) {
            rowEnds[hh] = rowStarts[hh] + cellHeight;
        }

    }

    /**
     * Builds the same arrays as layoutCells; setSpan calls this one after its ratio clamp.
     */
    private void layoutCellsCopy() { 
        // Layout initial positions of cells by row and column:
        columnStarts = new int[columnCount + 2];
        columnEnds = new int[columnCount + 2];
        rowStarts = new int[rowCount];
        rowEnds = new int[rowCount];

        columnGap = (int) (longSide - cellWidth * columnCount - rightMargin - leftMargin) / (columnCount + 1);
        rowGap = (int) (shortSide - cellHeight * rowCount - topMargin - bottomMargin) / (rowCount + 1);

        columnStarts[0] = rightMargin + columnGap - (columnGap + cellWidth);
        for(int hh = 1; hh < columnCount + 2; hh++) {
            columnStarts[hh] = columnStarts[hh-1] + columnGap + cellWidth;
        }

        // Right edge of each column:
        for(int hh = 0; hh < columnCount + 2; hh++) {
            columnEnds[hh] = columnStarts[hh] + cellWidth;
        }

        rowStarts[0] = topMargin + rowGap;
        for(int hh = 1; hh < rowCount; hh++) {
            rowStarts[hh] = rowStarts[hh-1] + rowGap + cellHeight;
        }

        for(int hh = 0; hh < rowCount; hh++) {
            rowEnds[hh] = rowStarts[hh] + cellHeight;
        }

    }

    private void refreshBounds() {
        // The right edge is the end of the last regular column plus one gap, so the spare column
        // beyond is excluded: 1840 + 36 = 1876 in the example. rowCount must be at least 1 for the
        // bottom lookup.
        boundLeft = rightMargin;
        boundTop = topMargin;
        boundRight = columnEnds[columnCount] + columnGap;
        boundBottom = rowEnds[rowCount - 1] + rowGap;
        boundWidth = boundRight - boundLeft;
        boundHeight = boundBottom - boundTop;

    }

    private void refreshBoundsInit() {
        boundLeft = rightMargin;
        boundTop = topMargin;
        boundRight = columnEnds[columnCount] + columnGap;
        boundBottom = rowEnds[rowCount - 1] + rowGap;
        boundWidth = boundRight - boundLeft;
        boundHeight = boundBottom - boundTop;

    }

    // Determine the cell from pixel coordinates:
    public Point cellAt(int x, int y, int scrollOffsetX) {
        Point r = null;
        // Only x is shifted by the scroll offset; y is used as given.
        x = x - scrollOffsetX;
        
        // Quick reject outside the range from spare column 0 to spare column columnCount + 1 and
        // the row range; all edges are inclusive.
        if(x >= columnStarts[0] && 
           x <= columnEnds[columnCount + 1] && 
           y >= rowStarts[0] && 
           y <= rowEnds[rowCount - 1]) {

            for(int colStart = 0; colStart < columnCount + 2; colStart++) {
                if(columnStarts[colStart] <= x && columnEnds[colStart] >= x) { 
                    for(int rowStart = 0; rowStart < rowCount; rowStart++) {
                        if(rowStarts[rowStart] <= y && rowEnds[rowStart] >= y) { 
                            // The column index is returned as stored, so 0 and columnCount + 1 are
                            // the spare columns. A point in a gap matches no cell and falls
                            // through to null.
                            return new Point(colStart, rowStart);
                        }
                    }
                }
            }

        }

        return r;
    }

    public void resetGrid() {
        columnCount = baseColumns;
        rowCount = baseRows;
        // Unlike setSpan, this restores the unclamped 90% sizing.
        cellWidth = (int) ((0.9 * (longSide - leftMargin - rightMargin)) / columnCount);
        cellHeight = (int) ((0.9 * (shortSide - topMargin - bottomMargin)) / rowCount);
        layoutCells();
        refreshBoundsInit();
    }

    public void setSpan(int cellSpan, boolean expanded) {
        // Spans of 1 or less leave counts, sizes and arrays untouched.
        if(cellSpan <= 1) { return; }

        switch(cellSpan) {
            case 2: 
                if(expanded) {
                    columnCount = 2;
                    rowCount = 1;
                }
                else {
                    columnCount = baseColumns;
                    rowCount = baseRows;
                }
                break;

            case 3:
                if(expanded) {
                    columnCount = 3;
                    rowCount = 1;
                }
                else {
                    columnCount = baseColumns;
                    rowCount = baseRows;
                }
                break;

            case 4:
                if(expanded) {
                    columnCount = 4;
                    rowCount = 1;
                }
                else {
                    columnCount = baseColumns;
                    rowCount = baseRows;
                }
                break;

            case 5:
            case 6:
                if(expanded) {
                    columnCount = 3;
                    rowCount = 2;
                }
                else {
                    columnCount = baseColumns;
                    rowCount = baseRows;
                }
                break;

            // Spans above 6 keep the current counts when expanded, so the last grid in use is
            // recomputed.
            default:
                if(!expanded) {
                    columnCount = baseColumns;
                    rowCount = baseRows;
                }
                break;

        }

        if(shortSide > longSide) { 
            float tmp = shortSide;
            shortSide = longSide;
            longSide = tmp;
        }

        // Recompute the cell size, keeping a 210:297 width to height ratio:
        cellWidth = (int) ((0.9 * (longSide - leftMargin - rightMargin)) / columnCount);
        cellHeight = (int) ((0.9 * (shortSide - topMargin - bottomMargin)) / rowCount);
        // Example: span 5 expanded on the 1920 by 1080 screen gives 3 by 2 cells of 552 by 450.
        // Since 552 exceeds 450 * 210 / 297 = 318.2, cellWidth becomes 318 and the column gap
        // grows to (1920 - 954 - 80) / 4 = 221.
        if(cellWidth > cellHeight * 210.0f / 297.0f) {
            cellWidth = (int) (cellHeight * 210.0f / 297.0f);
        }
        else {
            cellHeight = (int) (cellWidth * 297.0f / 210.0f);
        }

        layoutCellsCopy();
        refreshBounds();
    }

}
