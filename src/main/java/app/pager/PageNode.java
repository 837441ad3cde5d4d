/*
 * A tree of grid pages in which each node wraps a GridItem and keeps two parallel lists: its child
 * nodes and their items. find searches the tree depth-first by item key. clearLoadedFlags walks
 * the whole tree and, for each node whose key matches, clears buyNow and locked on that node's
 * item and locked on its direct children's items.
 */
package app.pager;

import java.util.ArrayList;

public class PageNode {
	public String label = "";
	public int position;
	public boolean expanded = false;
	public PageNode parent = null;
	public int offsetX;
	public int offset;
	public GridItem item;
	private ArrayList<PageNode> children;
	private ArrayList<GridItem> childItems;

	public PageNode(GridItem item) {
		super();
		this.item = item;
		children = new ArrayList<PageNode>();
		childItems = new ArrayList<GridItem>();
	}

	/**
	 * Preorder search: this node's key is checked before its children, which are searched in
	 * insertion order, so the first match in that order is returned, or null if none matches.
	 */
	public PageNode find(String label) {
		if (item.key.equals(label)) {
			return this;
		}
		for (PageNode child : children) {
			PageNode page = child.find(label);
			if (page != null) {
				return page;
			}
		}
		return null;
	}

	public ArrayList<PageNode> getChildren() {
		return children;
	}

	/**
	 * Appends the node and its item together, so index i in getChildItems always matches index i
	 * in getChildren, and both counts stay equal.
	 */
	public void addChild(PageNode item) {
		children.add(item);
		childItems.add(item.item);
	}

	public ArrayList<GridItem> getChildItems() {
		return childItems;
	}


	/**
	 * Recursion goes on into every child even after a match, so every node with this key is
	 * cleared, not just the first.
	 */
	public void clearLoadedFlags(String name){
		if (item != null && item.key.equals(name) ){
			item.buyNow = false;
			item.locked = false;
			for (GridItem childItem : childItems) {
				childItem.locked = false;
			}
		} 
		
		for (PageNode child : children) {
			child.clearLoadedFlags(name);
		}
		
	}
	
	public PageNode getParent(){
		return parent;
	}

	public int getChildCount() {
		return this.children.size();
	}

	public int getItemCount() {
		return this.childItems.size();
	}

}
