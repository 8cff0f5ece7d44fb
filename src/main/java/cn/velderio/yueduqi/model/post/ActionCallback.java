/*
 * Listener told whether publishing a comment succeeded, along with a message.
 */
package cn.velderio.yueduqi.model.post;

public interface ActionCallback {

    public void onCommentPublished(boolean success, String message);
}
