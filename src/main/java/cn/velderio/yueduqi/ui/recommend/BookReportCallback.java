package cn.velderio.yueduqi.ui.recommend;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.yueduqi.ui.widget.DialogHelper;

class BookReportCallback implements TaskCallback {
	final ActivityRecommend activity;
	
	BookReportCallback(ActivityRecommend activity) {
		this.activity = activity;
	}

	/**
	 * Loading is hidden on every result. Tags are parsed and reloaded into the tag list only on
	 * success.
	 */
	@Override
	public void onComplete(ApiTask task) {
		DialogHelper.hideLoading(activity);
		if(task.result.success) {
			activity.parseTags(task.result.data);
			activity.tagList.load(activity.tagNames, false, null);
		}
	}
}
