/*
 * Drives a column-scrolling grid of items organised as a category tree. addCategory builds the
 * PageNode tree, handleTap descends into a child category and goBack climbs to the parent; each
 * move replaces items with that category's child items and resizes the layout. Scrolling is
 * tracked in a normalised viewport, and updateEdgeEffects shifts the viewport and the category
 * offset by one column of rowCount items through scrollPages or scrollBackPages. Those call
 * loadBitmaps, which posts a task that fetches more items from the PageProvider and renders
 * missing bitmaps through bitmapCache. setLoader must run before any call that touches dataSource
 * or pagerView.
 */
package app.pager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.widget.EdgeEffect;
import android.widget.OverScroller;

import app.util.DisplayHelper;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

public class CategoryGridView {

    /**
     * Replaced whenever currentCategory changes; a cell maps into it column-major as offset +
     * rowCount * column + row.
     */
    public ArrayList<GridItem> items = new ArrayList<GridItem>();    // current set of grid items

    public PageNode rootCategory;       // root grid table of this pager
    public PageNode currentCategory;    // current category presented
    /**
     * computeBounds sets it to the normalised left edge of column 1, and updateEdgeEffects
     * measures scroll as its distance from viewport.left.
     */
    public float touchX;                // scrolling midpoint
    /**
     * -1 means nothing selected; each path that resets it also clears the cell in
     * actions.mainView.
     */
    public int selectedIndex;           // pager item highlighted and ready for next action

    /*UUU delegate to group*/
    PagerView pagerView;                 // view that draws the grid
    public LruCache<Bitmap, GridItem> bitmapCache;
    public boolean editEnabled = false;
    public boolean buyEnabled;
    boolean overscrollX;
    boolean overscrollY;
    boolean flinging;
    boolean settled; /*UUU find better name*/

    // specific pager behaviours
    public boolean selectMode = false;
    public boolean shareEnabled = false;

    // filter for this pager
    String filter = null;

    // display parameters
    GridOptions options;
    /**
     * Used in the cache size, in the number of columns fetched ahead, and in how far back
     * loadBitmaps(false) reaches behind the offset.
     */
    static int PREFETCH_PAGES = 2;

    /**
     * Normalised coordinates in which a width or height of 2 covers the whole view rectangle;
     * sizeCellsToView and flingBy convert it to pixels.
     */
    public RectF viewport = new RectF(-1, -1, 1, 1);   // viewing region on screen

    // helper elements
    EdgeEffect edgeLeft;              // horizontal overscroll effect
    EdgeEffect edgeRight;
    EdgeEffect edgeTop;
    EdgeEffect edgeBottom;

    Point viewCells = new Point();
    Rect viewRect = new Rect();
    RectF visibleRect = new RectF();

    // third parties
    Activity activity;
    PageProvider dataSource;
    GridActions actions;    // group of related objects
    OverScroller scroller;  // handles fling movements
    GridLayout layout;

    /**
     * Instantiates a new pager view.
     */
    public CategoryGridView(Activity activity, GridActions actions, GridOptions options) {
        this.options = options;
        this.activity = activity;
        this.actions = actions;

        createLayout();

        selectedIndex = -1;
        // createLayout must run first because the sizes come from layout. With columnCount 4 and
        // rowCount 3 the first argument is (2 + 2 + 4) * 3 = 24, and the second is 48 when
        // doubleBuffer is set.
        bitmapCache = new LruCache<Bitmap, GridItem>((PREFETCH_PAGES + 2 + layout.columnCount) * layout.rowCount,
                (PREFETCH_PAGES + 2 + layout.columnCount) * layout.rowCount * (options.doubleBuffer ? 2 : 1));
    }

    private void sizeCellsToView(Point cells) {
        // Content size in pixels: a viewport width of 2 maps to the view width, so a 1000 px view
        // with viewport width 1 gives 2000 px of content.
        cells.set((int) (viewRect.width() * 2 / viewport.width()),
                (int) (viewRect.height() * 2 / viewport.height()));
    }

    private void flingBy(int vx, int vy) {
        resetEdges();

        sizeCellsToView(viewCells);

        visibleRect.set(viewport);
        // Maps viewport.left from -1..1 to a pixel scroll start; with 2000 px of content and left
        // 0 this is 1000. Y uses 1 - bottom, so the vertical axis is inverted.
        int start_x = (int) (viewCells.x * (visibleRect.left + 1f) / 2);
        int start_y = (int) (viewCells.y * (1f - visibleRect.bottom) / 2);

        // Stops any running fling so its position does not mix with the new one; the fling range
        // is content minus view, with half a view of overscroll allowed.
        scroller.forceFinished(true);
        scroller.fling(start_x, start_y, vx, vy,
                0, viewCells.x - viewRect.width(),
                0, viewCells.y - viewRect.height(),
                viewRect.width() / 2, viewRect.height() / 2);

        ViewCompat.postInvalidateOnAnimation(pagerView);
    }

    private void createLayout() {
        // use the largest display dimension to evaluate the required number of columns
        DisplayHelper dh = new DisplayHelper(activity);
        int height = dh.getScreenHeight(activity);
        int width = dh.getScreenWidth(activity);
        // Swaps so height holds the longer screen side, which sets the column count.
        if (height <= width) {
            int tmp = height;
            height = width;
            width = tmp;
        }
        // Integer division, so with a long side of 1920 and a divisor of 300 this gives 6 columns;
        // a value below the options minimum (2 columns, 1 row by default) is raised to it.
        int minColumns = height / dh.toMmWidth(options.pageSize); //TODO refactor in a new class
        int minRows = width / dh.toMmHeight(options.pageSize);
        if (minColumns < options.minColumns)
            minColumns = options.minColumns;
        if (minRows < options.minRows)
            minRows = options.minRows;

        layout = new GridLayout(activity, minColumns, minRows);
    }

    private void resetEdges() {
        // Clears the scroll state flags and releases all four edge effects before a new fling
        // starts.
        overscrollY = false;
        flinging = false;
        overscrollX = false;
        settled = false;

        /*UUU next 4 lines in a loop*/
        edgeLeft.onRelease();
        edgeTop.onRelease();
        edgeRight.onRelease();
        edgeBottom.onRelease();
    }

    /**
     * Clear selection.
     */
    public void clearSelection() {
        selectedIndex = -1;
        actions.mainView.setSelectedCell(null);
        pagerView.redraw(0);
        // Besides clearing the highlight, this toggles the secondary actions in GridActions.
        actions.toggleSecondary();
    }

    /**
     * Scroll screen a number of pages forward
     *
     * @param n the number of pages to scroll
     */
    public void scrollPages(int n) {

        // One page is one column of rowCount items. With rowCount 3, offset 9 and 12 items, 9 + 3
        // is not below 12, so the offset stays; loadBitmaps still runs and may fetch more items.
        int positions = layout.rowCount * n;

        if (currentCategory.offset + positions < items.size()) {
            currentCategory.offset += positions;
            selectedIndex = -1;
            actions.mainView.setSelectedCell(null);
        }
        loadBitmaps(true);
        pagerView.redraw(0);
    }

    /**
     * Process a tap on screen.
     *
     * @param pointerX h coordinate
     * @param pointerY v coordinate
     */
    public void handleTap(int pointerX, int pointerY) {
        // A null cell means the tap missed the grid, and the code falls through to selectAt.
        Point cell = layout.cellAt(pointerX, pointerY, currentCategory.offsetX);
        if (cell != null) {
            int index;
            // With offset 6, rowCount 3 and cell (2, 1), the index is 6 + 6 + 1 = 13.
            index = currentCategory.offset + layout.rowCount * cell.x + cell.y;

            // In selectMode only a tap on the already selected index acts here; any other tap goes
            // to selectAt and changes the selection.
            if ((index < items.size()) && (index == selectedIndex || !selectMode)) {
                // True when the item has buyNow set and the tap lies in the bottom fifth of the
                // row; with rowEnds 600 and cellHeight 200 that is y above 560.
                boolean onIcon = items.get(index).buyNow & pointerY > layout.rowEnds[cell.y] - layout.cellHeight / 5 ? true : false; /*UUU magic numbers*/

                if (onIcon) {
                    actions.selectionListener.onBuy(items.get(index).target);
                    return;
                } else if (items.get(index).kind == 2) { // PAGE
                    if (!selectMode) {
                        clearSelection();
                        actions.editListener.onEdit(items.get(index).label);
                        return;
                    } else{
                        selectedIndex=-1;
                        actions.mainView.setSelectedCell(cell);
                    }
                } else {   // CATEGORY
                    // The child is looked up with the same index used for items, so the children
                    // list and items must be in the same order.
                    currentCategory = (PageNode) currentCategory.getChildren().get(index);
                    currentCategory.position = dataSource.getIndex(currentCategory.item.label);
                    items = currentCategory.getChildItems();
                    // An empty category gets a reset grid and a forward load; otherwise the span
                    // is sized from its item count. computeBounds then returns the viewport to the
                    // first column.
                    if (currentCategory.getItemCount() == 0) {
                        layout.resetGrid();
                        loadBitmaps(true);
                    } else
                        layout.setSpan(currentCategory.getItemCount(), currentCategory.expanded);
                    actions.mainView.showUpButton();
                    computeBounds();
                }
                pagerView.redraw(0);
                return;
            }
        }
        selectAt(pointerX, pointerY);
    }

    /**
     * Builds the category grid tree
     *
     * @param item the item
     * @throws Exception the exception
     */
    public void addCategory(GridItem item) throws Exception {
        // The first item must be the root, with no parentLabel, and every later item must name a
        // parent; any other combination throws.
        if ((rootCategory != null) && (item.parentLabel == null)
                || (rootCategory == null) && (item.parentLabel != null)) {
            throw new Exception("root category inconsistency:" + rootCategory + " / " + item.parentLabel);
        }
        PageNode category = new PageNode(item);

        // add to parent category
        if (rootCategory == null) {
            rootCategory = category;
            currentCategory = category;
        } else {
            // The parent is searched in the existing tree, so parents must be added before their
            // children.
            category.parent = rootCategory.find(item.parentLabel);
            category.parent.addChild(category);
            // The parent's position is raised by one for each child added.
            category.parent.position++;
        }
    }


    /**
     * Configures a pager item provider
     *
     * @param provider pager item provider
     * @param pagerView view that draws the grid
     */
    public void setLoader(PageProvider provider, PagerView pagerView) {
        this.dataSource = provider;
        this.pagerView = pagerView;
    }

    /**
     * Set a filter for this pager
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }

    /**
     * Load visible bitmaps to the grid item set and requests library information
     *
     * @param ahead whether should pre-load ahead.
     */
    public void loadBitmaps(boolean ahead) {

        /*UUU choose:
                currentCategory and pass parts only
                  index
                  offset
                  column
                items
                shareEnabled
                cache

          */
        final PageNode category = currentCategory;

        // new Handler() binds to the calling thread's Looper, so the task runs later on that same
        // thread after this call returns. category is captured now, but items is read when the
        // task runs.
        Handler h = new Handler();
        Runnable r = new Runnable() {

            @Override
            public void run() {
                if (ahead) {
                    // Columns wanted minus columns already loaded past the offset. With
                    // columnCount 4, rowCount 3, 20 items and offset 6, (20 - 6) / 3 = 4, so count
                    // = 4 + 2 + 2 - 4 = 4 columns, or 12 items. It falls to zero or below once
                    // enough columns are loaded.
                    int lastPos = category.getItemCount();
                    int count = layout.columnCount + 2 + PREFETCH_PAGES
                            - (int) Math.floor((lastPos - category.offset) / layout.rowCount);
                    List<GridItem> targets = dataSource.loadPages(category.item.label, category.label,
                            count * layout.rowCount, layout.cellWidth, layout.cellHeight);
                    for (GridItem r : targets) {
                        items.add(r);
                        // category.label ends as the label of the last returned item and is passed
                        // as the second argument on the next load.
                        category.label = r.label;
                    }
                    // position is kept at least as large as the number of loaded items.
                    if (items.size() > category.position)
                        category.position = items.size();

                    // Covers columnCount + 3 columns starting at the offset, stopping at the end
                    // of items.
                    for (int i = category.offset;
                         i < category.offset + (layout.columnCount + 3) * layout.rowCount && i < items.size(); i++) {
                        GridItem t = items.get(i);
                        if (t.bitmap == null) {
                            // An item with a non-zero index gets a bitmap from createBitmap; index
                            // 0 gets its label rendered as text. Either way the result of
                            // bitmapCache.evictOne() is passed in.
                            if (t.index != 0) {
                                t.bitmap = dataSource.createBitmap(t.index, layout.cellWidth, layout.cellHeight, bitmapCache.evictOne());
                            } else {
                                t.bitmap = dataSource.renderText(t.label, layout.cellWidth, layout.cellHeight, bitmapCache.evictOne());
                            }
                            bitmapCache.put(t.bitmap, t);
                        } else
                            bitmapCache.get(t.bitmap);    // move to head
                    }
                } else {
                    // Walks downward from columnCount + 2 columns past the offset to
                    // PREFETCH_PAGES columns before it, never below 0. The lowest indices are
                    // therefore touched last.
                    for (int i = category.offset + (layout.columnCount + 2) * layout.rowCount;
                         i >= category.offset - PREFETCH_PAGES * layout.rowCount && i >= 0; i--)
                        if (i < items.size()) {
                            GridItem t = items.get(i);
                            if (t.bitmap == null) {
                                if (t.index != 0) {
                                    t.bitmap = dataSource.createBitmap(t.index, layout.cellWidth, layout.cellHeight, bitmapCache.evictOne());
                                } else {
                                    t.bitmap = dataSource.renderText(t.label, layout.cellWidth, layout.cellHeight, bitmapCache.evictOne());
                                }
                                bitmapCache.put(t.bitmap, t);
                            } else
                                bitmapCache.get(t.bitmap);    // move to head
                        }
                }
            }

        };

        h.postDelayed(r, 0);    // set a milliseconds delay if required

    }

    /**
     * Goes to the parent category
     */
    public void goBack() {
        // At the root, or with no category, going back only clears the selection.
        if (currentCategory == null || currentCategory.getParent() == null) {
            clearSelection();
            return;
        }

        currentCategory = currentCategory.getParent();
        items = currentCategory.getChildItems();
        layout.setSpan(currentCategory.getItemCount(), currentCategory.expanded);
        computeBounds();

        pagerView.redraw(0);
    }

    /**
     * Scroll back pages item.
     *
     * @param n number of pages to scroll back.
     */
    public void scrollBackPages(int n) {
        int positions = layout.rowCount * n;
        // Only moves back when a full page fits, so the offset never goes negative.
        if (currentCategory.offset >= positions) {
            currentCategory.offset -= positions;
            selectedIndex = -1;
            actions.mainView.setSelectedCell(null);
        }
        loadBitmaps(false);
        pagerView.redraw(0);
    }

    /**
     * Select at pointer position.
     *
     * @param pointerX screen horizontal coordinate
     * @param pointerY screen vertical coordinate
     */
    /*TODO check for null*/
    public void selectAt(int pointerX, int pointerY) {
        // Toggles the selection: tapping the selected index, an index past the items, or outside
        // the grid sets it to -1. The cell is still passed to mainView.
        Point cell = layout.cellAt(pointerX, pointerY, currentCategory.offsetX);
        int index;
        if (cell != null) {
            index = currentCategory.offset + layout.rowCount * cell.x + cell.y;
            if (index < items.size() && selectedIndex != index) {
                selectedIndex = index;
            } else {
                selectedIndex = -1;
            }
        } else {
            selectedIndex = -1;
        }

        actions.mainView.setSelectedCell(cell);

        pagerView.redraw(0);
    }


    /**
     * Loads the current category when it has no items yet.
     */
    public void loadIfEmpty() {
        // Only when the category holds no items: its position is refreshed from the provider and a
        // forward load is started.
        if (currentCategory.getItemCount() == 0) {
            currentCategory.position = dataSource.getIndex(currentCategory.item.label);
            /*uuu compute left and right points*/
            loadBitmaps(true);
        }
    }

    /**
     * Removes selected item
     */
    public void removeSelected() {
        if (selectedIndex >= 0) {
            // The listener gets the label before the item is removed; removal is by position, and
            // position is then re-read from the provider.
            actions.deleteListener.onDelete(items.get(selectedIndex).label);
            items.remove(selectedIndex);
            selectedIndex = -1;
            actions.mainView.setSelectedCell(null);
            currentCategory.position = dataSource.getIndex(currentCategory.item.label);
            pagerView.redraw(0);
        }
    }

    /**
     * Clears the selection and opens the selected item
     */
    public void openSelected() {
        // Copied first because clearSelection resets selectedIndex to -1.
        int index = selectedIndex;
        if (index >= 0) {
            clearSelection();
            actions.editListener.onEdit(items.get(index).label);
        }
    }

    /**
     * Shares the selected item
     */
    public void shareSelected() {
        if (selectedIndex >= 0) {
            // The listener gets the label, and then the selection is cleared.
            actions.shareListener.onShare(items.get(selectedIndex).label);
            selectedIndex = -1;
            actions.mainView.setSelectedCell(null);
            pagerView.redraw(0);
        }
    }


    /**
     * Moves a page forward or back when the scrolled grid reaches an edge of the view.
     */
    @SuppressLint("NewApi")
    public void updateEdgeEffects() {
        // Converts the normalised scroll (touchX - viewport.left) to pixels, where 2 units span
        // the whole grid; with a 1200 px grid a difference of 0.5 gives 300 px.
        int offset = (int) ((touchX - viewport.left) *
                (float) (layout.columnEnds[layout.columnCount + 1] - layout.columnStarts[0]) / 2f);

        //TODO handle overcatch on both sides
        float lEdge = (layout.columnStarts[0] + offset > 0 ? 1 :
                layout.columnEnds[0] + offset < 0 ? 0 : (float) (layout.columnEnds[0] + offset) / layout.cellWidth);
        // lEdge and tEdge give how much of columns 0 and 1 lies on screen after the offset: 1 when
        // the column starts right of 0, 0 when it ends left of 0, otherwise the visible fraction
        // of cellWidth.
        float tEdge = (layout.columnStarts[1] + offset > 0 ? 1 :
                layout.columnEnds[1] + offset < 0 ? 0 : (float) (layout.columnEnds[1] + offset) / layout.cellWidth);
        // bEdge and rEdge do the same for columns columnCount and columnCount + 1 against
        // longSide, giving 0 when the column starts beyond it and 1 when it ends inside it.
        float bEdge = (layout.columnStarts[layout.columnCount] + offset > layout.longSide ? 0 :
                layout.columnEnds[layout.columnCount] + offset < layout.longSide ? 1 : (float) (layout.longSide - (layout.columnStarts[layout.columnCount] + (float) offset)) / layout.cellWidth);
        ;
        float rEdge = (layout.columnStarts[layout.columnCount + 1] + offset > layout.longSide ? 0 :
                layout.columnEnds[layout.columnCount + 1] + offset < layout.longSide ? 1 : (float) (layout.longSide - (layout.columnStarts[layout.columnCount + 1] + offset)) / layout.cellWidth);
        ;

        // Moves forward when column 1 shows less than the last column and loaded items reach past
        // the window. fpg is one column in viewport units; with a 200 px column in a 1200 px grid
        // it is 0.333.
        if (tEdge < rEdge && currentCategory.offset + (layout.columnCount + 2) * layout.rowCount < currentCategory.position) {
            float fpg = 2 * (float) (layout.columnStarts[1] - layout.columnStarts[0]) / (layout.columnEnds[layout.columnCount + 1] - layout.columnStarts[0]);
            viewport.left -= fpg;
            viewport.right -= fpg;
            scroller.abortAnimation();
            // Refling with the current velocity so the motion carries on after the one-column
            // shift.
            flingBy((int) scroller.getCurrVelocity(), 0);
            scrollPages(1);
            actions.mainView.positionActionBar();
            return;
        }

        // Mirror case: column 0 shows more than column columnCount and an earlier page exists. The
        // viewport shifts right and the fling velocity is negated.
        if (lEdge > bEdge && currentCategory.offset > 0) {    // if prior page
            float fpg = 2 * (float) (layout.columnStarts[1] - layout.columnStarts[0]) / (layout.columnEnds[layout.columnCount + 1] - layout.columnStarts[0]);
            viewport.left += fpg;
            viewport.right += fpg;
            scroller.abortAnimation();
            flingBy((int) scroller.getCurrVelocity() * -1, 0);
            scrollBackPages(1);
        }

        actions.mainView.positionActionBar();
    }

    public void computeBounds() {
        viewport.left = -1;
        // Sets the viewport to start at the grid's left edge and end at column columnCount - 1.
        // touchX is set to the start of column 1; with column 1 at 200 px in a 1200 px grid it is
        // -1 + 2 * 200 / 1200 = -0.667.
        viewport.right = -1 + 2 * (float) (layout.columnEnds[layout.columnCount - 1] - layout.columnStarts[0]) / (layout.columnEnds[layout.columnCount + 1] - layout.columnStarts[0]);
        touchX = -1f + 2f * (float) (layout.columnStarts[1] - layout.columnStarts[0]) / (float) (layout.columnEnds[layout.columnCount + 1] - layout.columnStarts[0]);
    }

}
