/*
 * Receives from AppDetail.load whether loading succeeded, and the server's error message on
 * failure.
 */
package cn.velderio.yueduqi.model.ad;

public interface DetailListener {
	void onResult(boolean success, String message);
}
