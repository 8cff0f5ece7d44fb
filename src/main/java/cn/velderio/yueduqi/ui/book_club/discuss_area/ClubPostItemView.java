/*
 * Row view for a post list that inflates a post-item layout into itself and caches its child views
 * once, at construction. setPost copies a PostSummary's title, text, user name, short update time
 * and comment count into those views. The list adapters create or recycle these rows and call
 * setPost for each position.
 */
package cn.velderio.yueduqi.ui.book_club.discuss_area;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velderio.util.DateFormatter;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.post.PostSummary;

class ClubPostItemView extends LinearLayout {
	final ActivityClubPostList activity;
	private PostSummary post;
	private ImageView avatarView;
	private TextView titleView;
	private TextView authorView;
	private TextView timeView;
	private TextView summaryView;
	private TextView replyCountView;

	public ClubPostItemView(ActivityClubPostList activity, Context context) {
		super(context);
		this.activity = activity;
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.bookclub_post_item, this, true);
		titleView = (TextView) findViewById(R.id.bookPostTitle);
		// Go by setPost, not by the field names: authorView receives the post text and summaryView
		// the user name.
		authorView = (TextView) findViewById(R.id.bookPostContent);
		summaryView = (TextView) findViewById(R.id.bookPoster);
		timeView = (TextView) findViewById(R.id.bookPostUpdateTime);
		avatarView = (ImageView) findViewById(R.id.bnComment);
		replyCountView = (TextView) findViewById(R.id.commentCount);
	}

	public PostSummary getPost() {
		return post;
	}

	/**
	 * post must be non-null. Every shown field is overwritten, so a recycled row keeps no text
	 * from its previous post.
	 */
	public void setPost(PostSummary post) {
		this.post = post;
		this.titleView.setText(post.getTitle());
		this.authorView.setText(post.getText());
		this.summaryView.setText(post.getUserName());
		this.timeView.setText(DateFormatter.formatShortTime(post.getUpdateTime()));
		// Appending an empty string turns the count into a String before it reaches setText.
		this.replyCountView.setText(post.getCommentCount() + "");
	}
}
