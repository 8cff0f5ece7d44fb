/*
 * Receives whether a review submission succeeded and the reply's error message.
 */
package cn.velderio.yueduqi.model.book;

public interface SubmitCallback {
	public void onSubmitted(boolean result,String message);
}
