/*
 * Callback that reports whether the intro load succeeded, with the error text.
 */
package cn.velderio.yueduqi.ui.book_club;

public interface BookClubIntroListener {
	public void onResult(boolean success, String message);
}
