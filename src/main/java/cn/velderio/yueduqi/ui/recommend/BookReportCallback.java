/*
 * Ends the tag request: it closes the progress HUD and, on success only, parses the response body
 * into the activity's tag names and loads them into the tag list.
 */
package cn.velderio.yueduqi.ui.recommend;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.ui.widget.ProgressHud;

class BookReportCallback implements TaskCallback {
	final ActivityRecommend activity;
	
	BookReportCallback(ActivityRecommend activity) {
		this.activity = activity;
	}

	@Override
	public void onTaskFinished(ApiTask task) {
		ProgressHud.dismiss(activity);
		if(task.result.success) {
			activity.parseTags(task.result.body);
			activity.tagList.load(activity.tagNames, false, null);
		}
	}
}
