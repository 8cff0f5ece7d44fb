/*
 * Callback that receives the success flag and error message of a detail load.
 */
package cn.velderio.yueduqi.model.bookclub;

public interface StatusCallback {
    void onResult(boolean success, String errorMessage);
}
