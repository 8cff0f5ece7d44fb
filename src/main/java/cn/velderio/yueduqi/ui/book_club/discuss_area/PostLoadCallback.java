package cn.velderio.yueduqi.ui.book_club.discuss_area;

import android.widget.Toast;

import cn.velderio.ui.widget.ProgressHud;
import cn.velderio.yueduqi.model.post.Comment;
import cn.velderio.yueduqi.model.post.DetailCallback;

import java.util.List;

/**
 * Shows the loaded post and its first comments; when the post was opened at a comment, the list
 * goes to that comment.
 */
class PostLoadCallback implements DetailCallback {
	final ActivityClubPostInfoShow activity;

	PostLoadCallback(ActivityClubPostInfoShow activity) {
		this.activity = activity;
	}

	@Override
	public void onDetailLoaded(boolean success, String message) {
		ProgressHud.dismiss(activity);
		if (!success) {
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			return;
		}
		activity.refreshPost();
		List<Comment> comments = activity.postInfo.getComments();
		activity.refreshComments(comments);
		if (activity.scrollToComment) {
			for (int i = 0; i < comments.size(); i++) {
				if (comments.get(i).getCommentId() == activity.scrollToCommentId) {
					activity.commentList.setSelection(i + activity.commentList.getHeaderViewsCount());
					break;
				}
			}
		}
	}
}
