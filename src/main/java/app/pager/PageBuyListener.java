/*
 * A one-method callback: onBuy hands the implementer a name string.
 */
package app.pager;

public interface PageBuyListener {
	public void onBuy(String name);
}
