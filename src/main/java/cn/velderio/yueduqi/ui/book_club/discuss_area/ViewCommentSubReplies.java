package cn.velderio.yueduqi.ui.book_club.discuss_area;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.velderio.yueduqi.model.post.Reply;

import java.util.List;

/**
 * The replies under one comment, one SubReplyItemView each. A click on the "more" row that the
 * comment row appends comes here as onClick.
 */
public class ViewCommentSubReplies extends LinearLayout implements View.OnClickListener, SubReplyItemListener {
	private SubReplyListener listener;

	public ViewCommentSubReplies(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewCommentSubRepliesListener(SubReplyListener listener) {
		this.listener = listener;
	}

	/**
	 * Drops the rows shown before and lists the first max replies; a negative max lists all.
	 */
	public void setReplies(List replies, int max) {
		removeAllViews();
		for (int i = 0; i < replies.size() && (max < 0 || i < max); i++) {
			SubReplyItemView view = new SubReplyItemView(getContext());
			view.setViewCommentSubReply((Reply) replies.get(i));
			view.setViewCommentSubReplyListener(this);
			addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onMoreRepliesClicked();
		}
	}

	@Override
	public void onSubReplyClicked(Reply subReply) {
		if (listener != null) {
			listener.onSubReplyClicked(subReply);
		}
	}

	/**
	 * The row's own action is its delete entry, shown on the member's replies only.
	 */
	@Override
	public void onSubReplyReplyClicked(Reply subReply) {
		if (listener != null) {
			listener.onSubReplyLongClicked(subReply);
		}
	}
}
