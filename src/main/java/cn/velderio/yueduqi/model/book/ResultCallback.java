/*
 * Receives whether a book-detail load succeeded and the reply's error message.
 */
package cn.velderio.yueduqi.model.book;

public interface ResultCallback {
	public void onDetailLoaded(boolean success,String message);
}
