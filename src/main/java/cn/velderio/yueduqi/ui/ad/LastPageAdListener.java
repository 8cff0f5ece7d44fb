/*
 * Receives the finish callback of an ApiTask on behalf of a ViewLastPageAd and reads the task's
 * success flag.
 */
package cn.velderio.yueduqi.ui.ad;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;

class LastPageAdListener implements TaskCallback {
	
	final ViewLastPageAd ad;

	LastPageAdListener(ViewLastPageAd ad) {
		this.ad = ad;
    }

	@Override
	public void onTaskFinished(ApiTask task) {
		boolean succ = task.result.success;
	}

}
