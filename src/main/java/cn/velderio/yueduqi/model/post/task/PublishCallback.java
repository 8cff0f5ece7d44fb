/*
 * Receives whether a post was published and the error text if not.
 */
package cn.velderio.yueduqi.model.post.task;

public interface PublishCallback {
    void onResult(boolean success, String errorMessage);
}
