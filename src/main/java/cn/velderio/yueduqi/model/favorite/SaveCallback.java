package cn.velderio.yueduqi.model.favorite;

/**
 * Reports whether a save succeeded, with a message.
 */
public interface SaveCallback {
    void onComplete(boolean success, String message);
}
