/*
 * Serves as the touch layer above the pager: a RelativeLayout holding back and up buttons plus a
 * floating bar of edit, share and delete buttons for the selected cell. It creates the shared
 * scroller and edge effects on the state. Its gesture listener turns taps and long presses into
 * screen coordinates for the state. Scrolls and flings move the state's viewport, a rectangle in a
 * -1 to 1 space that is converted to pixels through viewRect.
 */
package app.pager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EdgeEffect;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.RelativeLayout;
import com.teltarix.mandala.lite.R;
import app.util.ImmersiveMode;

import androidx.core.view.ViewCompat;

public class GridViewer extends RelativeLayout {
    /**
     * The same state object used by GridActions and the overlay PagerView.
     */
    final CategoryGridView state;

    // One context for grid and actionbar:
    final Context context;
    GridLayout gridLayout;
    Paint borderPaint;

    /**
     * Column and row indices into gridLayout's arrays; when null, positionActionBar does nothing.
     */
    Point selectedCell;

    GestureDetector gestureDetector;

    LinearLayout actionBar;
    public final Button backButton;
    public final Button upButton;
    public final Button editButton;
    public final Button deleteButton;
    public final Button shareButton;
    /**
     * Sizes seen by onSizeChanged.
     */
    int viewWidth;
    int viewHeight;

    public GridViewer(Context context, GridLayout gridLayout, CategoryGridView state) {
        super(context);
        this.context = context;

        this.gridLayout = gridLayout;
        this.state = state;

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.parseColor("#252626"));

        viewWidth = 0;
        viewHeight = 0;

        // ViewGroups skip their own drawing by default; this turns drawing back on.
        setWillNotDraw(false);

        gestureDetector = new GestureDetector(context, new GestureListener());
        // The scroller and edge effects are created here, on the shared state, so they exist only
        // once this view is built.
        state.scroller = new OverScroller(context);
        state.edgeLeft = new EdgeEffect(context);
        state.edgeTop = new EdgeEffect(context);
        state.edgeRight = new EdgeEffect(context);
        state.edgeBottom = new EdgeEffect(context);

        state.computeBounds();
        // viewRect is the full long by short screen size in pixels; viewport fractions are scaled
        // against it.
        state.viewRect.set(0, 0, 
            (int) gridLayout.longSide, 
            (int) gridLayout.shortSide);

        // Primary actions on main pager:
        Resources res = context.getResources();
        final int buttonDim = (int) res.getDimension(R.dimen.dim_ico);
        backButton = new Button(context);
        LayoutParams backLayoutParams = new LayoutParams(buttonDim, buttonDim);
        backButton.setBackgroundResource(R.drawable.va_ico_nav_back);
        backLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Back sits bottom-right and up sits bottom-left.
        backLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(backButton, backLayoutParams);

        // Back: dismiss 
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                state.clearSelection();
            }
        });

        upButton = new Button(context);
        LayoutParams upLayoutParams = new LayoutParams(buttonDim, buttonDim);
        upButton.setBackgroundResource(R.drawable.va_ico_nav_up);
        upLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        upLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(upButton, upLayoutParams);

        // Up: go back a level, hide at the top level
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                state.goBack();
                // Hidden again once the current category has no parent; showUpButton reveals it.
                if(state.currentCategory.parent == null) { upButton.setVisibility(View.GONE); }
            }
        });

        // Don't show until in a subview:
        upButton.setVisibility(View.GONE);

        // Action bar for the selected cell:
        actionBar = new LinearLayout(context);
        actionBar.setOrientation(LinearLayout.HORIZONTAL);
        // The bar has no placement rules, so it stays at the top-left until positionActionBar
        // moves it with setX and setY.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, buttonDim);
        addView(actionBar, lp);

        editButton = new Button(context);
        LayoutParams editParams = new LayoutParams(buttonDim, buttonDim);
        editButton.setVisibility(View.GONE);
        editButton.setBackgroundResource(R.drawable.va_ico_edit);
        actionBar.addView(editButton, editParams);

        // Edit 
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                state.openSelected();
            }
        });

        shareButton = new Button(context);
        shareButton.setBackgroundResource(R.drawable.va_ico_share);
        shareButton.setVisibility(View.GONE);
        // editParams is a RelativeLayout.LayoutParams, so the LinearLayout converts it into its
        // own LinearLayout.LayoutParams on adding. This is why the cast below works and why each
        // button gets its own copy, so this margin does not reach the edit button.
        actionBar.addView(shareButton, editParams);

        LinearLayout.LayoutParams op;
        op = (LinearLayout.LayoutParams) shareButton.getLayoutParams();
        // Half a button of space to the left separates each button from the one before it.
        op.setMargins(buttonDim/2, 0, 0, 0);
        shareButton.setLayoutParams(op);

        // Share 
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                state.shareSelected();
            }
        });

        deleteButton = new Button(context);
        deleteButton.setVisibility(View.GONE);
        deleteButton.setBackgroundResource(R.drawable.va_ico_delete);
        actionBar.addView(deleteButton, editParams);

        op = (LinearLayout.LayoutParams) deleteButton.getLayoutParams();
        op.setMargins(buttonDim/2, 0, 0, 0);
        deleteButton.setLayoutParams(op);

        // Delete 
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                state.removeSelected();
            }
        });

    }

    @SuppressLint("NewApi")
    public void positionActionBar() {
        if(selectedCell == null) { return; }
        int dx, dy;
        // The horizontal position is the cell's start plus the category's scroll offset, centred
        // on the cell. Example: start 76, offset 0, cell 414 and bar 300 give 76 + 57 = 133. The
        // bar is measured here, as its buttons may have just changed visibility.
        actionBar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        dx = gridLayout.columnStarts[selectedCell.x] +
            state.currentCategory.offsetX +
            (gridLayout.cellWidth - actionBar.getMeasuredWidth()) / 2;
        // Puts the bar 15 pixels above the cell's bottom edge, inside the cell.
        dy = gridLayout.rowEnds[selectedCell.y] - actionBar.getMeasuredHeight() - 15;

        actionBar.setY(dy);
        actionBar.setX(dx);
        actionBar.setVisibility(View.VISIBLE);
        actionBar.invalidate();
    }

    /**
     * Each button is GONE when its mode is off. It is INVISIBLE, keeping its slot in the bar, when
     * the mode is on but nothing is selected, and VISIBLE when selectedIndex is 0 or more.
     */
    protected void setSelectedCell(Point selectedCell) {
        this.selectedCell = selectedCell;

        // Toggle edit/share/delete mode:
        if(state.editEnabled) {
            if(state.selectedIndex >= 0) { editButton.setVisibility(View.VISIBLE); }
            else { editButton.setVisibility(View.INVISIBLE); }
        }
        else { editButton.setVisibility(View.GONE); }

        if(state.selectMode) {
            if(state.selectedIndex >= 0) { deleteButton.setVisibility(View.VISIBLE); }
            else { deleteButton.setVisibility(View.INVISIBLE); }
        }
        else { deleteButton.setVisibility(View.GONE); }

        if(state.shareEnabled) {
            if(state.selectedIndex >= 0) { shareButton.setVisibility(View.VISIBLE); }
            else { shareButton.setVisibility(View.INVISIBLE); }
        }
        else { shareButton.setVisibility(View.GONE); }

        // Move action bar:
        if(state.selectedIndex >= 0) { positionActionBar(); }
        invalidate();
    }

    public void showUpButton() { 
        upButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onSizeChanged(int x, int y, int x0, int y0) {
        // Both values are replaced whenever either dimension grows. For example 1920 by 1080
        // followed by 1080 by 1920 stores 1080 by 1920, since the height grew.
        if(viewWidth < x || viewHeight < y) {
            viewWidth = x;
            viewHeight = y;
        }
        invalidate();
    }

    private void panTo(float x, float y) {
        float width = state.viewport.width();
        float height = state.viewport.height();
        // x is the left edge and y the bottom edge. The clamps keep the viewport inside -1 to 1:
        // with width 0.5, an x of 0.8 becomes 0.5 so the right edge is 1.
        x = Math.max(-1f, Math.min(x, 1f - width));
        y = Math.max(-1f + height, Math.min(y, 1f));
        state.viewport.set(x, y - height, x + width, y);

        ViewCompat.postInvalidateOnAnimation(state.pagerView);
    }

    /**
     * Size of the whole content in pixels for the current viewport:
     */
    private void computeContentSize(Point dest) {
        // Pixel size of the whole -1 to 1 range at the current zoom. Example: viewRect width 1920
        // and viewport width 1 give 3840.
        dest.set((int) (state.viewRect.width() * 2.0f / state.viewport.width()), 
            (int) (state.viewRect.height() * 2.0f / state.viewport.height()));
    }

    @SuppressLint({ "NewApi", "ClickableViewAccessibility" })
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Immersive mode is re-applied on every touch. Returning true keeps the rest of each
        // gesture coming to this view once its children have passed on it.
        ImmersiveMode.setImmersive((Activity)context, state.actions.primaryContainer);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Clears all four overscroll flags and releases the edge glows before a new fling.
         */
        private void resetScrollState() {
            state.overscrollY = false;
            state.flinging = false;
            state.overscrollX = false;
            state.settled = false;
            state.edgeLeft.onRelease();
            state.edgeTop.onRelease();
            state.edgeRight.onRelease();
            state.edgeBottom.onRelease();
        }

        private void startFling(int velocityX, int velocityY) {

            resetScrollState();

            computeContentSize(state.viewCells);
            state.visibleRect.set(state.viewport);

            // Convert to viewable pixels:
            int startX = (int) (state.viewCells.x * 
                (state.visibleRect.left - -1.f) / 2f);
            int startY = (int) (state.viewCells.y * 
                (1f - state.visibleRect.bottom) / 2f);

            // Any running fling is stopped before the new one starts.
            state.scroller.forceFinished(true);

            // The fling is limited to 0 up to content size minus view size, with up to half the
            // view of overscroll on each axis.
            state.scroller.fling(startX, startY, velocityX, velocityY,
                0, state.viewCells.x - state.viewRect.width(),
                0, state.viewCells.y - state.viewRect.height(),
                state.viewRect.width() / 2,
                state.viewRect.height() / 2
            );

            ViewCompat.postInvalidateOnAnimation(state.pagerView);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Flings only when the current category is not expanded and its position is larger
            // than the cell count, for example 9 against a 4 by 2 grid. Otherwise false leaves the
            // event unconsumed.
            if(!state.currentCategory.expanded && 
                state.currentCategory.position > 
                    gridLayout.columnCount * gridLayout.rowCount) {

                // The horizontal velocity is negated; the vertical one is passed as is.
                startFling((int) -velocityX, (int) velocityY);
                return true;

            }
            else { return false; }
        }

        @Override
        public void onLongPress(MotionEvent e) {
            int[] offsets = new int[] { 0, 0 };
            getLocationOnScreen(offsets);
            int index = e.getActionIndex();
            // The view's on-screen origin is added so the state receives screen coordinates, as in
            // onSingleTapUp.
            int x = (int) e.getX(index) + offsets[0];
            int y = (int) e.getY(index) + offsets[1];
            state.selectAt(x, y);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            GridLayout gridLayout = GridViewer.this.gridLayout;

            // Uses the same condition as onFling, so scrolling and flinging turn on and off
            // together.
            if(state.currentCategory.expanded || 
                state.currentCategory.position <= gridLayout.columnCount * gridLayout.rowCount) {
                return false;
            }

            // Pixel distances become viewport units. Example: viewport width 1, view 1920 and a
            // 192 pixel drag give 0.1.
            distanceX = state.viewport.width() * distanceX / state.viewRect.width();
            distanceY = state.viewport.height() * distanceY / state.viewRect.height();

            computeContentSize(state.viewCells);

            // Computed from the position before clamping, so a value below 0 or past content minus
            // view means the drag went beyond an edge.
            int startX = (int) (state.viewCells.x * 
                (state.viewport.left + distanceX - -1.f) / 2f);
            int startY = (int) (state.viewCells.y * 
                (1f - state.viewport.bottom - distanceY) / 2f);
            // Taken before panTo, from the viewport as it was before this drag.
            boolean canScrollX = (state.viewport.left > -1f || state.viewport.right < 1f);
            boolean canScrollY = (state.viewport.top > -1f || state.viewport.bottom < 1f);

            // Moves and clamps the viewport after the overshoot has been measured.
            panTo(state.viewport.left + distanceX, state.viewport.bottom + distanceY);

            if(canScrollX && startX < 0) {
                // The pull is the overshoot as a fraction of the view. Each edge sets its own
                // state flag: left sets settled, top overscrollX, right flinging and bottom
                // overscrollY, all cleared by resetScrollState.
                state.edgeLeft.onPull((float) startX / state.viewRect.width());
                state.settled = true;
            }

            if(canScrollY && startY < 0) {
                state.edgeTop.onPull((float) startY / state.viewRect.height());
                state.overscrollX = true;
            }

            if(canScrollX && startX > state.viewCells.x - state.viewRect.width()) {
                state.edgeRight.onPull((float) (startX - state.viewCells.x + state.viewRect.width()) /
                    state.viewRect.width());
                state.flinging = true;
            }

            if(canScrollY && startY > state.viewCells.y - state.viewRect.height()) {
                state.edgeBottom.onPull((float) (startY - state.viewCells.y + state.viewRect.height()) /
                    state.viewRect.height());
                state.overscrollY = true;
            }

            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int[] offsets = new int[] { 0, 0 };
            getLocationOnScreen(offsets);
            int index = e.getActionIndex();
            int x = (int) e.getX(index) + offsets[0];
            int y = (int) e.getY(index) + offsets[1];
            // Taps always count as handled; hit testing is left to the state.
            state.handleTap(x, y);
            return true;
        }

    }
}
