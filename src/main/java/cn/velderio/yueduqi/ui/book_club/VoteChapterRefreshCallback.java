package cn.velderio.yueduqi.ui.book_club;

import android.widget.Toast;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.yueduqi.model.bookclub.BookClubDetailPool;

class VoteChapterRefreshCallback implements TaskCallback {
	final ActivityVoteChapter activity;

	VoteChapterRefreshCallback(ActivityVoteChapter activity) {
		this.activity = activity;
	}

	@Override
	public void onTaskFinished(ApiTask request) {
		// On success the pooled detail for this book is refreshed and then the activity is told;
		// on failure only a toast is shown.
		if (request.result.success) {
			BookClubDetailPool.getInstance().getDetail(activity.bookId).markStale();
			activity.onDetailRefreshed();
		} else {
			Toast.makeText(activity, request.result.getErrorMessage(), Toast.LENGTH_SHORT).show();
		}
	}

}
