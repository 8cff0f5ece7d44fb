/*
 * Listener for adding a reply to another reply; the message is null on success.
 */
package cn.velderio.yueduqi.model.post;

public interface ReplyAddCallback {
    void onReplyAdded(boolean success, String message);
}
