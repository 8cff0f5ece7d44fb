/*
 * Ends a tag report request by dismissing the progress indicator. It then shows either a success
 * toast or the result's error message, and the screen stays open in both cases.
 */
package cn.velderio.yueduqi;

import android.widget.Toast;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.ui.widget.ProgressHud;

class TagReportCallback implements TaskCallback {
	
	final ActivityTagRecommendList activity;
	TagReportCallback(ActivityTagRecommendList activity) {
		this.activity = activity;
	}
	
	@Override
	public void onTaskFinished(ApiTask task) {
		ProgressHud.dismiss(activity);
		if (task.result.success == true) {
			Toast.makeText(activity, "举报成功！", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, task.result.getErrorMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

}
