/*
 * Ends a book-detail request: records success, applies the reply body only on success, then
 * reports the outcome and error message to the owner's callback.
 */
package cn.velderio.yueduqi.model.book;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;

class BookInfoLoadListener implements TaskCallback {

	final BookInfoImpl owner;

	BookInfoLoadListener(BookInfoImpl bookInfo) {
		owner = bookInfo;
	}

	@Override
	public void onTaskFinished(ApiTask task) {
		// Cleared first so a new loadDetail call can start, even from inside the callback below.
		owner.loadTask = null;

		owner.loaded = task.result.success;
		if (owner.loaded) {
			owner.applyJson(task.result.body);
		}

		if (owner.resultCallback != null) {
			owner.resultCallback.onDetailLoaded(owner.loaded,task.result.getErrorMessage());
		}
	}

}
