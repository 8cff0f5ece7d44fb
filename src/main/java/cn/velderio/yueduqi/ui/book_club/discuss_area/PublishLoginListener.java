/*
 * Confirmation callback for the post-publishing screen: on a yes answer it launches
 * ActivityAccountLogin from ActivityPublishClubPost. On no it leaves the screen untouched.
 */
package cn.velderio.yueduqi.ui.book_club.discuss_area;

import android.content.Intent;

import cn.velderio.yueduqi.ui.account.zhanghao.ActivityAccountLogin;
import cn.velderio.yueduqi.ui.widget.ConfirmCallback;

class PublishLoginListener implements ConfirmCallback {
	final ActivityPublishClubPost activity;

	PublishLoginListener(ActivityPublishClubPost activity) {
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
