/*
 * Turns a confirmed report dialog into a ClubPostReporter call on the post screen's postInfo; a
 * declined dialog does nothing.
 */
package cn.velderio.yueduqi.ui.book_club.discuss_area;

import cn.velderio.yueduqi.ui.widget.ConfirmCallback;

/**
 * Reports the shown post once the member confirms.
 */
class ReportPostListener implements ConfirmCallback {
	final ActivityClubPostInfoShow activity;

	ReportPostListener(ActivityClubPostInfoShow activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm(boolean ok) {
		if (ok) {
			new ClubPostReporter(activity).report(activity.postInfo);
		}
	}
}
