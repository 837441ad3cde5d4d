/*
 * A one-method callback: onDelete hands the implementer a key string.
 */
package app.pager;

public interface PageDeleteListener {
	public void onDelete(String key);
}
