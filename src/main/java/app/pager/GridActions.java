/*
 * Wires a grid screen together: builds one shared CategoryGridView state and two views over its
 * layout, and stacks them in the primary container. Listener setters store each listener and turn
 * its presence into a state flag, which GridViewer reads to show buttons. loadData either
 * refreshes the grid from an existing root node or creates a root from the current filter.
 */
package app.pager;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class GridActions {

    ViewGroup primaryContainer;
    ViewGroup secondaryContainer;
    PagerView overlayView;
    GridViewer mainView;
    CategoryGridView state;

    PageDeleteListener deleteListener;
    PageEditListener editListener;
    PageShareListener shareListener;
    PageBuyListener selectionListener;

    public GridActions(Activity activity, ViewGroup primaryContainer, ViewGroup secondaryContainer, GridOptions options) {

        this.primaryContainer = primaryContainer;
        this.secondaryContainer = secondaryContainer;

        // The state comes first because both views are built from it and its layout.
        state = new CategoryGridView(activity, this, options);
        mainView = new GridViewer(activity, state.layout, state);
        overlayView = new PagerView(activity, state, state.layout);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The grid view is stacked on top of the overlay view:
        primaryContainer.addView(overlayView, lp);
        // The child added last draws on top, so the grid view with its buttons covers the overlay.
        primaryContainer.addView(mainView, lp);

    }

    /**
     * Adds a page node to the grid.
     *
     * @param node the page node to add.
     */
    public void addPage(GridItem node) throws Exception {
        state.addCategory(node);
    }

    /**
     * Attaches the provider that supplies the grid's pages.
     *
     * @param pageProvider - supply descriptor info for pages.
     */
    public void setSource(PageProvider pageProvider) {
        state.setLoader(pageProvider, overlayView);
    }

    /**
     * Sets the selection listener.
     */
    public void setSelectionListener(PageBuyListener listener) {
        selectionListener = listener;
        // Only whether a listener is present reaches the state, as its buyEnabled flag.
        state.buyEnabled = (listener != null);
    }

    /**
     * Sets the delete listener.  Assigning any listener will enable the delete button.
     */
    public void setDeleteListener(PageDeleteListener listener) {
        deleteListener = listener;
        // selectMode gates the delete button in GridViewer.setSelectedCell.
        state.selectMode = (listener != null);
    }

    /**
     * Sets the edit listener.  Assigning any listener will enable the edit button.
     */
    public void setEditListener(PageEditListener listener) {
        editListener = listener;
        // editEnabled gates the edit button in GridViewer.setSelectedCell.
        state.editEnabled = (listener != null);
    }

    /**
     * Sets the share listener.  Assigning any listener will enable the share button.
     */
    public void setShareListener(PageShareListener listener) {
        shareListener = listener;
        // shareEnabled gates the share button in GridViewer.setSelectedCell.
        state.shareEnabled = (listener != null);
    }

    /**
     * Set the main catalog title.
     */
    public void setTitle(String title) {
        // loadData copies state.filter into the subtitle only when it creates a new root, so a
        // title set after that is not copied by it.
        state.setFilter(title);
    }

    public boolean isOpen() {
        return primaryContainer.getVisibility() == View.VISIBLE;
    }

    // Switches to the secondary container if the primary one is visible:
    public boolean toggleSecondary() { 
        // Changes nothing and returns false when the primary container is INVISIBLE or GONE.
        if(primaryContainer.getVisibility() == View.VISIBLE) {
            secondaryContainer.setVisibility(View.VISIBLE);
            // GONE also frees the primary container's layout space.
            primaryContainer.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    public void resetViewer() {
        state.loadBitmaps(true);
        overlayView.redraw(0);
    }

    /**
     * Passes the caption to the root node and redraws the overlay.
     */
    public void setCaption(final String caption) {
        // postInvalidate can be called from a non-UI thread.
        state.rootCategory.clearLoadedFlags(caption);
        overlayView.postInvalidate();
    }

    /**
     * Rebuilds the layout structure for the grid, creating the root node if there is none.
     */
    public void loadData() {
        if(state.rootCategory != null) {
            state.items = state.rootCategory.getChildItems();

            // The child count picks the grid shape through setSpan; for example 4 expanded
            // children give 4 columns by 1 row. Bounds are recomputed after the layout changes.
            state.layout.setSpan(state.rootCategory.getChildCount(), state.rootCategory.expanded);
            state.computeBounds();
        }
        else {
            // The null key and bitmap resolve to the (String, Bitmap) constructor, since the int
            // overload cannot take null.
            state.rootCategory = new PageNode(new GridItem(null, null));
            state.rootCategory.item.subtitle = state.filter;
            state.currentCategory = state.rootCategory;
            state.loadIfEmpty();
        }

    }

    /**
     * Show the primary container and hide the secondary one.
     */
    public void showPrimary() {
        // INVISIBLE keeps the secondary container's layout space, unlike the GONE used in
        // toggleSecondary.
        secondaryContainer.setVisibility(View.INVISIBLE);
        primaryContainer.setVisibility(View.VISIBLE);
    }

}
