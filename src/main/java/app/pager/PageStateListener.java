package app.pager;

public interface PageStateListener {
	public void onTap(String name);
}
