/*
 * Finishes a vote request. It dismisses the HUD, applies the body on success or shows the error on
 * failure, and always calls onVoteFinished last.
 */
package cn.velderio.yueduqi.ui.book_club;

import android.widget.Toast;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.ui.widget.ProgressHud;

class VoteChapterCallback implements TaskCallback {
	final ActivityVoteChapter activity;

	VoteChapterCallback(ActivityVoteChapter activity) {
		this.activity = activity;
	}

	@Override
	public void onTaskFinished(ApiTask request) {
		ProgressHud.dismiss(activity);

		if (request.result.success) {
			activity.applyResult(request.result.body);
		} else {
			Toast.makeText(activity, request.result.getErrorMessage(), Toast.LENGTH_SHORT).show();
		}

		// Runs on both outcomes, so the activity always leaves its voting state.
		activity.onVoteFinished();
	}

}
