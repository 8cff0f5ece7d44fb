/*
 * Applies a successful review submission to the list in memory: takes the new total from the
 * reply's uc, then adds one to the count of the first entry whose text matches exactly, or appends
 * a new entry with count 1.
 */
package cn.velderio.yueduqi.model.book;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;

import java.util.Iterator;

class ReviewSubmitListener implements TaskCallback {

	final ReviewSubmitter owner;

	ReviewSubmitListener(ReviewSubmitter submitter) {
		owner = submitter;
	}

	@Override
	public void onTaskFinished(ApiTask task) {
		if (task.result.success) {
			owner.reviewList.reviewCount = task.result.body.optInt("uc");

			boolean added = true;

			Iterator it = owner.reviewList.reviews.iterator();
			while (it.hasNext()) {
				ReviewEntry entry = (ReviewEntry) it.next();
				if (owner.text.equals(entry.content)) {
					entry.count++;
					added = false;
					break;
				}
			}

			if (added) {
				ReviewEntry entry = new ReviewEntry();
				entry.content = owner.text;
				entry.count = 1;
				owner.reviewList.reviews.add(entry);
			}
		}

		// The callback also runs on failure, with the reply's error message.
		if (owner.callback != null) {
			owner.callback.onSubmitted(task.result.success,task.result.getErrorMessage());
		}
	}

}
