/*
 * Confirmation callback: on a yes answer it shows a progress overlay and deletes the whole current
 * post through the activity's postInfo, using postInfo's own circle and post ids.
 */
package cn.velderio.yueduqi.ui.book_club.discuss_area;

import cn.velderio.yueduqi.ui.widget.ConfirmCallback;
import cn.velderio.ui.widget.ProgressHud;

class ClubPostConfirmListener implements ConfirmCallback {
	final ActivityClubPostInfoShow activity;

	ClubPostConfirmListener(ActivityClubPostInfoShow activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm(boolean ok) {
		if (ok) {
			ProgressHud.show(activity);
			activity.postInfo.deletePost(activity.postInfo.getCid(), activity.postInfo.getPid(), activity);
		}
	}
}
