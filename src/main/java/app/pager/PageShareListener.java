/*
 * A one-method callback: onShare hands the implementer a name string.
 */
package app.pager;

public interface PageShareListener {
	public void onShare(String name);
}
