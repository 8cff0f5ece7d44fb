package cn.velderio.yueduqi.ui.read;

public interface BackgroundListener {
	/**
	 * Notified with the chosen background, 0 to 7.
	 */
	public abstract void applyBackground(int index);
}
