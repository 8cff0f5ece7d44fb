/*
 * Receives the config update reply and passes the body to ConfigUpdater.saveConfig only on
 * success. Failed replies are dropped, so the cached config stays as it was.
 */
package cn.velderio.yueduqi.model;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;

class ConfigUpdateCallback implements TaskCallback {
	final ConfigUpdater updater;

	ConfigUpdateCallback(ConfigUpdater updater) {
		this.updater = updater;
	}

	@Override
	public void onTaskFinished(ApiTask task) {
		if (task.result.success) {
			updater.saveConfig(task.result.body);
		}
	}
}
