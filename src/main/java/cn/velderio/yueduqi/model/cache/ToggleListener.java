package cn.velderio.yueduqi.model.cache;

/**
 * Callback receiving a single on or off flag through onToggle.
 */
public interface ToggleListener {
    void onToggle(boolean enabled);
}
