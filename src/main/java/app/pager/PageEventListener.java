package app.pager;

public interface PageEventListener {
	public void onSelect(String key);
}
