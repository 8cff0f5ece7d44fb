/*
 * Callback with no arguments that signals the content has changed.
 */
package cn.velderio.yueduqi.ui.read;

public interface ContentChangeListener {
	public abstract void onContentChanged();
}
