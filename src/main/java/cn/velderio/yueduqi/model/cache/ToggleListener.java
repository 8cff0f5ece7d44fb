package cn.velderio.yueduqi.model.cache;

/**
 * Told through onLoaded whether the book finished loading.
 */
public interface ToggleListener {
    void onLoaded(boolean ok);
}
