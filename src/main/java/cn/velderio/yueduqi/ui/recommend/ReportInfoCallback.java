/*
 * When the report task finishes, closes the progress HUD and shows a short toast: a fixed success
 * message, or the result's error message on failure.
 */
package cn.velderio.yueduqi.ui.recommend;

import android.widget.Toast;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.ui.widget.ProgressHud;

class ReportInfoCallback implements TaskCallback {
	final ActivityRecommendInfo activity;
	
	ReportInfoCallback(ActivityRecommendInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onTaskFinished(ApiTask task) {
		ProgressHud.dismiss(activity);
		if(task.result.success) {
			Toast.makeText(activity, "举报成功！", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, task.result.getErrorMessage(), Toast.LENGTH_SHORT).show();
		}
	}

}
