/*
 * Confirmation callback on the comment screen: when accepted, it shows a progress overlay and has
 * the presenter delete the screen's own comment. It uses the presenter's circle and post ids and
 * passes the activity as ResultCallback.
 */
package cn.velderio.yueduqi.ui.book_club.discuss_area;

import cn.velderio.yueduqi.model.post.ResultCallback;
import cn.velderio.yueduqi.ui.widget.ConfirmCallback;
import cn.velderio.ui.widget.ProgressHud;

class CommentConfirmListener implements ConfirmCallback {
	final ActivityCommentShow activity;

	CommentConfirmListener(ActivityCommentShow activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm(boolean ok) {
		if (ok) {
			ProgressHud.show(activity);
			activity.commentPresenter.deleteComment(activity.commentPresenter.getCid(),
					activity.commentPresenter.getPid(), activity.comment, (ResultCallback) activity);
		}
	}
}
