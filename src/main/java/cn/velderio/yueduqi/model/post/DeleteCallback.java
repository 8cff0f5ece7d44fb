/*
 * Listener told whether deleting a reply succeeded, along with a message.
 */
package cn.velderio.yueduqi.model.post;

public interface DeleteCallback {

    void onReplyDeleted(boolean success, String message);

}
