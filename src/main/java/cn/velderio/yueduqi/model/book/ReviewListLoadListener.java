/*
 * Passes a successful review-list reply to its ReviewList; a failed reply is dropped without
 * notifying anyone.
 */
package cn.velderio.yueduqi.model.book;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;

class ReviewListLoadListener implements TaskCallback {

	final ReviewList owner;

	ReviewListLoadListener(ReviewList reviewList) {
		owner = reviewList;
	}

	@Override
	public void onTaskFinished(ApiTask task) {
		if (task.result.success) {
			owner.parseJson(task.result.body);
		}
	}
}
