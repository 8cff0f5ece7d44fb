package cn.velderio.yueduqi.model.cache;

/**
 * Registered through ReaderControl.addCallback and removed with removeCallback.
 */
public interface ReaderCallback {
    void onSeek(int position);

    void onTap();

    void onAutoPageChange(boolean enabled);

    void onSettingChanged(boolean changed);
}
