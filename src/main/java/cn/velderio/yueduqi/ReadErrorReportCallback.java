package cn.velderio.yueduqi;

import android.app.Activity;
import android.widget.Toast;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.yueduqi.ui.widget.DialogHelper;

class ReadErrorReportCallback implements TaskCallback {
	final ActivityReadErrorOtherProblem activity;
	ReadErrorReportCallback(ActivityReadErrorOtherProblem activity) {
		this.activity = activity;
	}
	
	/**
	 * The progress dialog is hidden before the result is checked.
	 */
	@Override
	public void onComplete(ApiTask task) {
		DialogHelper.hideProgress(activity);
		if (task.result.success) {
			Toast.makeText(activity, "提交成功，感谢您的反馈！",
					Toast.LENGTH_SHORT).show();
			// RESULT_OK tells the caller that the report was sent. On failure the screen stays
			// open with the server's message.
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		} else {
			Toast.makeText(activity, task.result.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}
}
