/*
 * Listener told whether deleting a comment succeeded, along with a message.
 */
package cn.velderio.yueduqi.model.post;

public interface ResultCallback {

    public void onCommentDeleted(boolean success, String message);
}
