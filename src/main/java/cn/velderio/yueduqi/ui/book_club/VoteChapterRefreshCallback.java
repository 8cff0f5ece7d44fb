package cn.velderio.yueduqi.ui.book_club;

import android.widget.Toast;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.ui.widget.ProgressHud;
import cn.velderio.yueduqi.model.bookclub.BookClubDetailPool;

class VoteChapterRefreshCallback implements TaskCallback {
	final ActivityVoteChapter activity;

	VoteChapterRefreshCallback(ActivityVoteChapter activity) {
		this.activity = activity;
	}

	@Override
	public void onTaskFinished(ApiTask request) {
		// On success the pooled detail for this book is refreshed and then the activity is told;
		// on failure the HUD goes, a toast is shown and the vote buttons come back.
		if (request.result.success) {
			BookClubDetailPool.getInstance().getDetail(activity.bookId).markStale();
			activity.onDetailRefreshed();
		} else {
			ProgressHud.dismiss(activity);
			Toast.makeText(activity, request.result.getErrorMessage(), Toast.LENGTH_SHORT).show();
			activity.onVoteFinished();
		}
	}

}
