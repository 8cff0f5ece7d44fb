package cn.velderio.yueduqi.ui.read;

public interface PageChangeListener {
	/**
	 * Notified with the new font size in pixels.
	 */
	public abstract void onFontSizeChanged(int fontSize);
}
