/*
 * Listener for adding a reply to a comment; the message is null on success.
 */
package cn.velderio.yueduqi.model.post;

public interface AddCommentCallback {
    void onCommentAdded(boolean success, String message);
}
