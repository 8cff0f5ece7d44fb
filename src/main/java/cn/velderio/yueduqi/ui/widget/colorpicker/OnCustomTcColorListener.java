package cn.velderio.yueduqi.ui.widget.colorpicker;

public interface OnCustomTcColorListener {
	/**
	 * Notified with the text colour picked in the colour picker.
	 */
	public abstract void applyCustomTextColor(int color);
}
