/*
 * One-flag callback that Catalog.notifyListeners calls on each registered listener.
 */
package cn.velderio.yueduqi.model.cache;

public interface ProgressListener {
    void onChanged(boolean changed);
}
