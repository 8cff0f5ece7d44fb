/*
 * Ends an error report request. It dismisses the progress indicator, then either shows a thank-you
 * toast and finishes the screen, or shows the result's error message and keeps the screen open.
 */
package cn.velderio.yueduqi;

import android.widget.Toast;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.ui.widget.ProgressHud;

class ReportErrorCallback implements TaskCallback {
	final ActivityReportError activity;
	ReportErrorCallback(ActivityReportError activity) {
		this.activity = activity;
	}
	
	@Override
	public void onTaskFinished(ApiTask task) {
		ProgressHud.dismiss(activity);
		if (task.result.success) {
			Toast.makeText(activity, "提交成功，感谢您的反馈！",
					Toast.LENGTH_SHORT).show();
			activity.finish();
		} else {
			Toast.makeText(activity, task.result.getErrorMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}
}
