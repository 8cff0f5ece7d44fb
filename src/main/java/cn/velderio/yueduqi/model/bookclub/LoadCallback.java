/*
 * Callback that receives the success flag and error message of a section load.
 */
package cn.velderio.yueduqi.model.bookclub;

public interface LoadCallback {
    void onResult(boolean success, String errorMessage);
}
