package cn.velderio.yueduqi.ui.book_club.discuss_area;

import android.content.Intent;

import cn.velderio.yueduqi.ui.account.zhanghao.ActivityAccountLogin;
import cn.velderio.yueduqi.ui.widget.ConfirmCallback;

/**
 * Opens the login screen when the member accepts the prompt on the post screen.
 */
class LoginPromptListener implements ConfirmCallback {
	final ActivityClubPostInfoShow activity;

	LoginPromptListener(ActivityClubPostInfoShow activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm(boolean ok) {
		if (ok) {
			activity.startActivity(new Intent(activity, ActivityAccountLogin.class));
		}
	}
}
