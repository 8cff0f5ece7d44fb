package cn.velderio.yueduqi.ui.read;

public interface LuminanceListener {
	/**
	 * Notified with the brightness level chosen in the panel, 1 to 100, or 0 for the system
	 * setting.
	 */
	public abstract void applyBrightness(int level);
}
