package cn.velderio.yueduqi.model.post;

/**
 * Reports whether an edit succeeded, with a message.
 */
public interface EditCallback {

    void onEdited(boolean success, String message);
}
