/*
 * Listener for post detail loads; it receives the success flag and the error message.
 */
package cn.velderio.yueduqi.model.post;

public interface DetailCallback {

    public void onDetailLoaded(boolean success, String message);
}
