/*
 * Finishes a publish-chapter request. The HUD is always dismissed. On success the club list and
 * this book's cached detail are made stale, a toast is shown and the screen closes. On failure
 * only the error toast is shown and the screen stays open.
 */
package cn.velderio.yueduqi.ui.book_club;

import android.widget.Toast;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.ui.widget.ProgressHud;
import cn.velderio.yueduqi.model.bookclub.BookClubDetailPool;
import cn.velderio.yueduqi.model.bookclub.BookClubListBase;

class PublishChapterCallback implements TaskCallback {
	final ActivityPublishNewChapter activity;

	PublishChapterCallback(ActivityPublishNewChapter activity) {
		this.activity = activity;
	}

	@Override
	public void onTaskFinished(ApiTask request) {
		ProgressHud.dismiss(activity);

		if (request.result.success) {
			// Both caches are invalidated before finish(), so later readers get fresh data instead
			// of the entry from before the publish.
			BookClubListBase.getInstance().invalidate();
			
			BookClubDetailPool.getInstance().getDetail(activity.bookId).markStale();
			
			Toast.makeText(activity, "恭喜您抢发成功！", Toast.LENGTH_SHORT).show();

			activity.finish();
		} else {
			Toast.makeText(activity, request.result.getErrorMessage(), Toast.LENGTH_SHORT).show();
		}
	}

}
