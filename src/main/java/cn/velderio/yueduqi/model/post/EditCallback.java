/*
 * Listener told whether deleting a post succeeded, along with a message.
 */
package cn.velderio.yueduqi.model.post;

public interface EditCallback {

    void onPostDeleted(boolean success, String message);
}
