/*
 * Listener for loading a comment's replies; the message is null on success.
 */
package cn.velderio.yueduqi.model.post;

public interface RepliesCallback {

    void onRepliesLoaded(boolean success, String message);
}
