package cn.velderio.yueduqi;

import android.widget.Toast;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.yueduqi.ui.widget.DialogHelper;

class TagReportCallback implements TaskCallback {
	
	final ActivityTagRecommendList activity;
	TagReportCallback(ActivityTagRecommendList activity) {
		this.activity = activity;
	}
	
	/**
	 * The progress dialog is hidden first, then a success toast or the server's message is shown.
	 */
	@Override
	public void onComplete(ApiTask task) {
		DialogHelper.hideProgress(activity);
		if (task.result.success == true) {
			Toast.makeText(activity, "举报成功！", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, task.result.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

}
