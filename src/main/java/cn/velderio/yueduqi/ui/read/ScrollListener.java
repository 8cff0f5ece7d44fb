/*
 * Callback that receives an integer progress value from scrolling.
 */
package cn.velderio.yueduqi.ui.read;

public interface ScrollListener {
	public abstract void onProgressChanged(int progress);
}
