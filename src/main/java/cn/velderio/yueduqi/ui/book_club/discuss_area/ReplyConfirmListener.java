/*
 * Confirmation callback on the comment screen: once confirmed, it shows a progress overlay and has
 * the presenter delete one reply under the screen's current comment. It uses the presenter's
 * circle and post ids and reports to the activity.
 */
package cn.velderio.yueduqi.ui.book_club.discuss_area;

import cn.velderio.yueduqi.model.post.Reply;
import cn.velderio.yueduqi.ui.widget.ConfirmCallback;
import cn.velderio.ui.widget.ProgressHud;

class ReplyConfirmListener implements ConfirmCallback {
	final ActivityCommentShow activity;
	private final Reply reply;

	ReplyConfirmListener(ActivityCommentShow activity, Reply reply) {
		this.activity = activity;
		this.reply = reply;
	}

	@Override
	public void onConfirm(boolean ok) {
		if (ok) {
			ProgressHud.show(activity);
			activity.commentPresenter.deleteReply(activity.commentPresenter.getCid(),
					activity.commentPresenter.getPid(), activity.comment, reply, activity);
		}
	}
}
