/*
 * Callback taking an image view and its new checked state; CheckGroup implements it.
 */
package cn.velderio.ui.widget;

public interface CheckedChangeListener {	
	public void onCheckedChanged(ImageViewWithCheck view, boolean isChecked);
}
