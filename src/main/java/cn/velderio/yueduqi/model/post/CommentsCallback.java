/*
 * Listener for comment list loads; the message is null on success.
 */
package cn.velderio.yueduqi.model.post;

public interface CommentsCallback {
    void onCommentsLoaded(boolean success, String message);
}
