package app.pager;

public interface PageNameListener {
	public void onTitle(String name);
}
