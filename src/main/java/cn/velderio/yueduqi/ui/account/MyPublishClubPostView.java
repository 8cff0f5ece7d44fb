/*
 * Row view for a post the user published. It inflates item_posts into itself once and caches five
 * text views. setPost then copies a PostSummary's title, formatted time, body text, club name and
 * comment count into them.
 */
package cn.velderio.yueduqi.ui.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velderio.util.DateFormatter;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.post.PostSummary;

class MyPublishClubPostView extends LinearLayout {
	final ActivityMyPublishClubPost owner;
	
	private TextView titleView;
	private TextView timeView;
	private TextView authorView;
	private TextView barNameView;
	private TextView replyCountView;
	
	private PostSummary post;
	
	public MyPublishClubPostView(ActivityMyPublishClubPost owner, Context context) {
		super(context);
		this.owner = owner;
		initView(context);
	}

	private void initView(Context context){
		// Passing this with attach set to true makes the inflated views children of this
		// LinearLayout, which is why the findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.item_posts, this, true);
		
		this.titleView = (TextView) findViewById(R.id.title);
		this.timeView = (TextView) findViewById(R.id.tv_clubname);
		this.authorView = (TextView) findViewById(R.id.content);
		this.barNameView = (TextView) findViewById(R.id.bar_name);
		this.replyCountView = (TextView) findViewById(R.id.post_all_count);
	}

	public PostSummary getPost() {
		return this.post;
	}

	public void setPost(PostSummary post) {
		this.post = post;
		
		titleView.setText(post.getTitle());
		timeView.setText(DateFormatter.formatTime(post.getTime()));
		authorView.setText(post.getText());
		// The club name gets 吧 appended, so a club named "Books" shows as "Books吧".
		barNameView.setText(post.getClubName()+"吧");
		// Concatenating with "" hands setText a String, so the count is shown as text and not
		// passed to an int overload of setText.
		replyCountView.setText(""+post.getCommentCount());
	}
	
}
