/*
 * Callback for the NotificationAds request. It clears the pending marker first, so load can send
 * again, then hands a successful body to handleItems.
 */
package cn.velderio.yueduqi.model.ad;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;

class NotificationCallback implements TaskCallback {
	final NotificationAds owner;
	
	NotificationCallback(NotificationAds owner) {
		this.owner = owner;
	}
	
	@Override
	public void onTaskFinished(ApiTask task) {
		owner.pendingRequest = null;
		if (task.result.success) {
			owner.handleItems(task.result.body);
		}
	}

}
