package cn.velderio.yueduqi.ui.book_club;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.util.AppLog;

/**
 * Result of reporting that the club's bar was opened; nothing on screen depends on it.
 */
class ReportCallback implements TaskCallback {
	final ActivityBookClubInfo activity;

	ReportCallback(ActivityBookClubInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onTaskFinished(ApiTask task) {
		if (!task.result.success) {
			AppLog.log("report_open_tieba: " + task.result.getErrorMessage());
		}
	}
}
