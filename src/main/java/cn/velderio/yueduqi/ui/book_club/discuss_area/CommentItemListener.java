/*
 * Callbacks a comment row raises to its host: a tap or long tap on a sub-reply, the more-replies
 * link, and the like and reply actions.
 */
package cn.velderio.yueduqi.ui.book_club.discuss_area;

import cn.velderio.yueduqi.model.post.Comment;
import cn.velderio.yueduqi.model.post.Reply;

public interface CommentItemListener {
	void onSubReplyClicked(Comment comment, Reply subReply);

	void onSubReplyLongClicked(Comment comment, Reply subReply);

	void onMoreRepliesClicked(Comment comment);

	void onLikeClicked(Comment comment);

	void onReplyClicked(Comment comment);
}
