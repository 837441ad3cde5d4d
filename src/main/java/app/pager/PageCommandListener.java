package app.pager;

public interface PageCommandListener {
	public void onError(String key);
}
