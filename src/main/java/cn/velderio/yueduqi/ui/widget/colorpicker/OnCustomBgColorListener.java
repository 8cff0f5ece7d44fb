package cn.velderio.yueduqi.ui.widget.colorpicker;

public interface OnCustomBgColorListener {
	/**
	 * Notified with the page colour picked in the colour picker.
	 */
	public abstract void applyCustomBgColor(int color);
}
