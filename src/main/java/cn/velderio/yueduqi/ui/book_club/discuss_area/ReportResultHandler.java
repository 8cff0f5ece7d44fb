/*
 * Task callback for a report request: it shows a success toast when the task result succeeded, and
 * otherwise the result's error message. It uses the reporter's context.
 */
package cn.velderio.yueduqi.ui.book_club.discuss_area;

import android.widget.Toast;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;

class ReportResultHandler implements TaskCallback {
	final ClubPostReporter activity;

	ReportResultHandler(ClubPostReporter activity) {
		this.activity = activity;
	}

	@Override
	public void onTaskFinished(ApiTask task) {
		if (task.result.success) {
			// The literal 1 is passed as the toast duration, the value of Toast.LENGTH_LONG.
			Toast.makeText(activity.context, "举报成功", 1).show();
		} else {
			Toast.makeText(activity.context, task.result.getErrorMessage(), 1).show();
		}
	}
}
