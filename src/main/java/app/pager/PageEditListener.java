/*
 * A one-method callback; PageOpenListener implements it and treats the key as a book page key.
 */
package app.pager;

public interface PageEditListener {
	public void onEdit(String key);
}
