/*
 * Receives a load outcome: success, a refresh flag, and the error text.
 */
package cn.velderio.yueduqi.model.post.task;

public interface CommentCallback {
    public void onResult(boolean success, boolean refresh,
                         String errorMessage);
}
