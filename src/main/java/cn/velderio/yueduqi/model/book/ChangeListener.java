/*
 * Callback that ReviewList calls after parsing newly loaded review data.
 */
package cn.velderio.yueduqi.model.book;

public interface ChangeListener {
	void onChanged();
}
