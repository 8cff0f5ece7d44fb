/*
 * Handles the reply to the daily activation report. On every reply it clears the reader's pending
 * report task. On success it stores the user id from the reply body and records the report time in
 * preferences.
 */
package cn.velderio.yueduqi.model;

import android.content.SharedPreferences;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;

// 上报激活
class ActiveReporter implements TaskCallback {
	final Reader reader;

	ActiveReporter(Reader reader) {
		this.reader = reader;
	}

	@Override
	public void onTaskFinished(ApiTask task) {
		// Cleared before the success check, so failed and successful replies alike leave no
		// pending task reference behind.
		reader.reportTask = null;
		if (task.result.success) {
			reader.updateUserId(task.result.body);
			SharedPreferences.Editor editor = reader.getPreferences().edit();
			// 更新上次统计时间
			editor.putLong("lastReportActiveTime", System.currentTimeMillis());
			// commit() writes the preference to storage synchronously, so the timestamp is stored
			// before this callback returns.
			editor.commit();
		}
	}
}
