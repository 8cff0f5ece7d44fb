/*
 * Callback that reports whether an action succeeded, together with an error message.
 */
package cn.velderio.yueduqi.model.bookclub;

public interface ActionCallback {
    void onResult(boolean success, String errorMessage);
}
