/*
 * Confirmation callback for the comment screen: if the user agrees, it starts ActivityAccountLogin
 * from ActivityCommentShow. Declining does nothing and leaves the current screen as it is.
 */
package cn.velderio.yueduqi.ui.book_club.discuss_area;

import android.content.Intent;

import cn.velderio.yueduqi.ui.account.zhanghao.ActivityAccountLogin;
import cn.velderio.yueduqi.ui.widget.ConfirmCallback;

class LoginRedirectListener implements ConfirmCallback {
	final ActivityCommentShow activity;

	LoginRedirectListener(ActivityCommentShow activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm(boolean ok) {
		if (ok) {
			Intent intent = new Intent(activity, ActivityAccountLogin.class);
			activity.startActivity(intent);
		}
	}
}
