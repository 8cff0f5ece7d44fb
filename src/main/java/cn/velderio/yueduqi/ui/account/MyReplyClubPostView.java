/*
 * Row view for a reply the user wrote. It inflates item_replycontent into itself and caches five
 * text views. setPost fills them from a PostBrief: the reply text, labelled 回复：, goes in the
 * headline slot and the thread title, labelled 原帖：, goes beneath it, along with formatted time,
 * club name and comment count.
 */
package cn.velderio.yueduqi.ui.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velderio.util.DateFormatter;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.post.PostBrief;

class MyReplyClubPostView extends LinearLayout {
	final ActivityMyReplyClubPost owner;
	
	private TextView titleView;
	private TextView timeView;
	private TextView originalTitleView;
	private TextView barNameView;
	private TextView replyCountView;
	
	private PostBrief post;
	
	public MyReplyClubPostView(ActivityMyReplyClubPost owner, Context context) {
		super(context);
		this.owner = owner;
		initView(context);
	}

	private void initView(Context context){
		LayoutInflater.from(context).inflate(R.layout.item_replycontent, this, true);
		
		this.titleView = (TextView) findViewById(R.id.title);
		this.timeView = (TextView) findViewById(R.id.tv_clubname);
		this.originalTitleView = (TextView) findViewById(R.id.content);
		this.barNameView = (TextView) findViewById(R.id.bar_name);
		this.replyCountView = (TextView) findViewById(R.id.post_all_count);
	}

	public PostBrief getPost() {
		return this.post;
	}

	public void setPost(PostBrief post) {
		this.post = post;
		
		// The reply body goes into the title view and originalTitleView gets the thread title, so
		// swapping the two getters would swap what the row shows.
		titleView.setText("回复："+post.getText());
		timeView.setText(DateFormatter.formatTime(post.getTime()));
		originalTitleView.setText("原帖："+post.getTitle());
		barNameView.setText(post.getClubName()+"吧");
		// The club name gets the 吧 suffix, and the "" concatenation below turns the count into a
		// String for setText.
		replyCountView.setText(""+post.getCommentCount());
	}
	
}
