package cn.velderio.yueduqi.ui.read;

public interface PageChangeListener {
	/**
	 * Notified with the new total when the page count changes.
	 */
	public abstract void onPageChanged(int total);
}
