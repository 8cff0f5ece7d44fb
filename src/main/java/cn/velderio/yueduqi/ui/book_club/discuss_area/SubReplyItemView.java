/*
 * Row view for one sub-reply under a comment. setViewCommentSubReply fills the name, the combined
 * text and a short time, and decides which of the two action areas are visible. Taps on those
 * areas are forwarded with the bound reply to a SubReplyItemListener, and are ignored when no
 * listener is set.
 */
package cn.velderio.yueduqi.ui.book_club.discuss_area;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velderio.util.DateFormatter;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.post.Reply;

public class SubReplyItemView extends LinearLayout implements View.OnClickListener {
	private TextView nameText;
	private TextView contentText;
	private TextView timeText;
	private LinearLayout replyLayout;
	private LinearLayout replyActionLayout;
	private Reply subReply;
	private SubReplyItemListener listener;

	public SubReplyItemView(Context context) {
		super(context);
		this.initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.club_comment_sub_reply, this, true);
		nameText = (TextView) findViewById(R.id.firstPerson);
		contentText = (TextView) findViewById(R.id.content);
		timeText = (TextView) findViewById(R.id.time);
		// A tap on replyLayout (id reply) raises onSubReplyClicked; a tap on replyActionLayout (id
		// delete) raises onSubReplyReplyClicked.
		replyLayout = (LinearLayout) findViewById(R.id.reply);
		replyActionLayout = (LinearLayout) findViewById(R.id.delete);
		replyLayout.setOnClickListener(this);
		replyActionLayout.setOnClickListener(this);
	}

	/**
	 * Returns the area with id reply, the same view whose taps raise onSubReplyClicked.
	 */
	public View getReplyView() {
		return replyLayout;
	}

	@Override
	public void onClick(View v) {
		// Without a listener, taps on both areas are dropped.
		if (null == this.listener)
			return;

		switch (v.getId()) {
			case R.id.reply:
				listener.onSubReplyClicked(this.subReply);
				break;
			case R.id.delete:
				listener.onSubReplyReplyClicked(this.subReply);
				break;
		}
	}

	public void setViewCommentSubReply(Reply subReply) {
		this.subReply = subReply;

		// With a reply-to name, the text reads like A回复B：text; with only a user name it reads
		// A：text. If both names are null, the name and content views keep the text of the reply
		// bound before.
		if (null != subReply.getReplyToUserName()) {
			nameText.setText(subReply.getUserName());
			contentText.setText(subReply.getUserName() + "回复" + subReply.getReplyToUserName() + "："
					+ subReply.getText());
		} else if (null != subReply.getUserName()) {
			// Only in this branch does the name view get a trailing colon.
			nameText.setText(subReply.getUserName() + "：");
			contentText.setText(subReply.getUserName() + "：" + subReply.getText());
		}

		timeText.setText(DateFormatter.formatShortTime(subReply.getTime()));

		// The reply area shows only when isReply is true.
		if (subReply.isReply() == false) {
			replyLayout.setVisibility(GONE);
		} else {
			replyLayout.setVisibility(VISIBLE);
		}

		// The delete area shows only for the user's own replies.
		if (subReply.isMine() == false) {
			replyActionLayout.setVisibility(GONE);
		} else {
			replyActionLayout.setVisibility(VISIBLE);
		}
	}

	public void setViewCommentSubReplyListener(SubReplyItemListener listener) {
		this.listener = listener;
	}
}
