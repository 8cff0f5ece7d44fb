package cn.velderio.yueduqi.model.post;

/**
 * Reports whether a deletion succeeded, with a message.
 */
public interface DeleteCallback {

    void onDeleted(boolean success, String message);

}
