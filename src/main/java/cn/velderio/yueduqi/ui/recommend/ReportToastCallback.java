/*
 * Ends a report request on the recommend screen. The progress HUD is closed first, then a short
 * toast shows either the fixed success text or the error message from the result.
 */
package cn.velderio.yueduqi.ui.recommend;

import android.widget.Toast;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.ui.widget.ProgressHud;

class ReportToastCallback implements TaskCallback {
	final ActivityRecommend activity;
	
	ReportToastCallback(ActivityRecommend activity) {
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
