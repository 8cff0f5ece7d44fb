/*
 * Events a sub-reply list sends to its comment row: a tap or long tap on a sub-reply, and a tap on
 * the more-replies link.
 */
package cn.velderio.yueduqi.ui.book_club.discuss_area;

import cn.velderio.yueduqi.model.post.Reply;

public interface SubReplyListener {
	void onSubReplyClicked(Reply subReply);

	void onSubReplyLongClicked(Reply subReply);

	void onMoreRepliesClicked();
}
