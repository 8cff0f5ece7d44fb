/*
 * Callbacks from one sub-reply row, raised by a tap on its reply area or on its delete-id area.
 */
package cn.velderio.yueduqi.ui.book_club.discuss_area;

import cn.velderio.yueduqi.model.post.Reply;

public interface SubReplyItemListener {
	void onSubReplyClicked(Reply subReply);

	void onSubReplyReplyClicked(Reply subReply);
}
