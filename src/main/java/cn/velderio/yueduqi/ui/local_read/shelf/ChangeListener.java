/*
 * Callback that LocalBookshelf invokes after its book list changes.
 */
package cn.velderio.yueduqi.ui.local_read.shelf;

public interface ChangeListener {
	public void onChanged();
}
