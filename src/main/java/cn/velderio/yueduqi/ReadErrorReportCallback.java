/*
 * Handles the end of a read-error report request. It always dismisses the progress indicator
 * first. On success it shows a thank-you toast, returns RESULT_OK to the caller and finishes the
 * screen. On failure it shows the result's error message and the screen stays open.
 */
package cn.velderio.yueduqi;

import android.app.Activity;
import android.widget.Toast;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.ui.widget.ProgressHud;

class ReadErrorReportCallback implements TaskCallback {
	final ActivityReadErrorOtherProblem activity;
	ReadErrorReportCallback(ActivityReadErrorOtherProblem activity) {
		this.activity = activity;
	}
	
	@Override
	public void onTaskFinished(ApiTask task) {
		ProgressHud.dismiss(activity);
		if (task.result.success) {
			Toast.makeText(activity, "提交成功，感谢您的反馈！",
					Toast.LENGTH_SHORT).show();
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		} else {
			Toast.makeText(activity, task.result.getErrorMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}
}
