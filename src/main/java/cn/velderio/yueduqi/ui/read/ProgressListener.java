/*
 * Callback that receives a position value when progress changes.
 */
package cn.velderio.yueduqi.ui.read;

public interface ProgressListener {
	public abstract void onProgressChanged(int position);
}
