/*
 * Confirmation callback: when the user agrees, it shows a progress overlay and asks the activity's
 * postInfo to delete one comment of the current post. The activity receives the result.
 */
package cn.velderio.yueduqi.ui.book_club.discuss_area;

import cn.velderio.yueduqi.model.post.Comment;
import cn.velderio.yueduqi.ui.widget.ConfirmCallback;
import cn.velderio.ui.widget.ProgressHud;

class ClubCommentActionListener implements ConfirmCallback {
	final ActivityClubPostInfoShow activity;
	private final Comment comment;

	ClubCommentActionListener(ActivityClubPostInfoShow activity, Comment comment) {
		this.activity = activity;
		this.comment = comment;
	}

	@Override
	public void onConfirm(boolean ok) {
		if (ok) {
			ProgressHud.show(activity);
			// Circle and post ids come from postInfo itself, so only the comment has to be held
			// here.
			activity.postInfo.deleteComment(activity.postInfo.getCid(), activity.postInfo.getPid(), comment, activity);
		}
	}
}
