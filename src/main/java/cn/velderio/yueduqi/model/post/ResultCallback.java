package cn.velderio.yueduqi.model.post;

/**
 * Reports whether an operation succeeded, with a message.
 */
public interface ResultCallback {

    public void onResult(boolean success, String message);
}
