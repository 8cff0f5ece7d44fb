/*
 * Confirmation callback: when accepted, it shows a progress overlay and asks the activity's
 * postInfo to delete one sub-reply under a given comment of the current post. The activity
 * receives the result.
 */
package cn.velderio.yueduqi.ui.book_club.discuss_area;

import cn.velderio.yueduqi.model.post.Comment;
import cn.velderio.yueduqi.model.post.Reply;
import cn.velderio.yueduqi.ui.widget.ConfirmCallback;
import cn.velderio.ui.widget.ProgressHud;

class ClubPostActionListener implements ConfirmCallback {
	final ActivityClubPostInfoShow activity;
	private final Comment comment;
	private final Reply subReply;

	ClubPostActionListener(ActivityClubPostInfoShow activity, Comment comment, Reply subReply) {
		this.activity = activity;
		this.comment = comment;
		this.subReply = subReply;
	}

	@Override
	public void onConfirm(boolean ok) {
		// A declined dialog (ok false) does nothing: no overlay is shown and no delete request is
		// made.
		if (ok) {
			ProgressHud.show(activity);
			// Both the parent comment and the sub-reply are handed over, together with postInfo's
			// own circle and post ids.
			activity.postInfo.deleteReply(activity.postInfo.getCid(), activity.postInfo.getPid(), comment, subReply,
					activity);
		}
	}
}
