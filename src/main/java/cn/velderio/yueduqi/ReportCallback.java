package cn.velderio.yueduqi;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.util.AppLog;

/**
 * Result of the forum-open report; nothing on the page depends on it, so it is only logged.
 */
class ReportCallback implements TaskCallback {
	final ActivityBookInfo activity;

	ReportCallback(ActivityBookInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onTaskFinished(ApiTask task) {
		AppLog.info("report_open_tieba, book: " + activity.bookName + ", succ: " + task.result.success);
	}
}
