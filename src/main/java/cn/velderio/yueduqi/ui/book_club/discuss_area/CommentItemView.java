/*
 * Row view for one club comment that shows the author's avatar, name, time and text, a nested
 * block of sub-replies, and relays taps to a CommentItemListener. It is the SubReplyListener of
 * its ViewCommentSubReplies child and adds its current comment to each sub-reply event before
 * passing it on. A cached avatar bitmap is shown at once. Otherwise the row registers itself with
 * the comment's UserAvatar and starts a download, and unbind drops that registration when the row
 * is rebound or released. setComment passes 2 to setReplies and may add a more-replies link, while
 * setCommentShowAll passes -1 and adds none.
 */
package cn.velderio.yueduqi.ui.book_club.discuss_area;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velderio.util.DateFormatter;
import cn.velderio.yueduqi.model.account.AvatarCallback;
import cn.velderio.yueduqi.model.account.UserAvatar;
import cn.velderio.yueduqi.model.post.Comment;
import cn.velderio.yueduqi.model.post.Reply;
import cn.velderio.yueduqi.ui.account.zhanghao.ActivityPersonalHomePage;

import com.adsmogo.adsmogobanner.R;

public class CommentItemView extends LinearLayout implements View.OnClickListener, AvatarCallback, SubReplyListener {
	/**
	 * Kept so onClick can open the author's home page.
	 */
	private Context context;
	private ImageView expandIcon;
	private ImageView avatarView;
	private TextView nameView;
	private TextView timeView;
	private TextView contentView;
	private LinearLayout likeLayout;
	private LinearLayout replyLayout;
	private ViewCommentSubReplies subReplies;
	private TextView moreRepliesText;
	private View divider;
	private Comment comment;
	private UserAvatar avatarLoader;
	private CommentItemListener listener;

	public CommentItemView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.club_comment_item, this, true);

		expandIcon = (ImageView) findViewById(R.id.bnShelfEle);
		avatarView = (ImageView) findViewById(R.id.headImage);
		nameView = (TextView) findViewById(R.id.poster);
		timeView = (TextView) findViewById(R.id.postTime);
		contentView = (TextView) findViewById(R.id.bookPostContent);
		// onClick maps the area with id comment to onLikeClicked and the area with id delete
		// (replyLayout) to onReplyClicked.
		likeLayout = (LinearLayout) findViewById(R.id.comment);
		likeLayout.setOnClickListener(this);
		replyLayout = (LinearLayout) findViewById(R.id.delete);
		replyLayout.setOnClickListener(this);

		subReplies = (ViewCommentSubReplies) findViewById(R.id.viewCommentSubReplies);
		subReplies.setViewCommentSubRepliesListener(this);
		divider = findViewById(R.id.divider_line);
		// The poster area opens the author's personal home page, but only when a listener is set,
		// because onClick returns early otherwise.
		findViewById(R.id.posterView).setOnClickListener(this);
	}

	/**
	 * Detaching stops a pending download from calling back into this row after it has been rebound
	 * to another comment. A second call does nothing, since avatarLoader is cleared after the
	 * first.
	 */
	public void unbind() {
		if (avatarLoader != null) {
			avatarLoader.removeListener(this);
			avatarLoader = null;
		}
	}

	@Override
	public void onSubReplyClicked(Reply subReply) {
		if (listener != null) {
			listener.onSubReplyClicked(comment, subReply);
		}
	}

	public void hideDivider() {
		divider.setVisibility(GONE);
	}

	@Override
	public void onSubReplyLongClicked(Reply subReply) {
		if (listener != null) {
			listener.onSubReplyLongClicked(comment, subReply);
		}
	}

	@Override
	public void onMoreRepliesClicked() {
		if (listener != null) {
			listener.onMoreRepliesClicked(comment);
		}
	}

	@Override
	public void onAvatarResult(boolean success, String url) {
		// Removing the listener first makes this a one-shot callback per download.
		avatarLoader.removeListener(this);
		if (success) {
			avatarView.setImageBitmap(avatarLoader.getBitmap());
		} else {
			// On failure a short toast says the avatar could not be fetched, and the image stays
			// cleared.
			Toast.makeText(getContext(), "获取头像失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// With no listener, every tap, including the poster area, is ignored.
		if (listener == null)
			return;
		switch (v.getId()) {
			case R.id.comment:
				listener.onLikeClicked(comment);
				break;
			case R.id.delete:
				listener.onReplyClicked(comment);
				break;
			case R.id.posterView:
				ActivityPersonalHomePage.start(context, comment.getUserId());
				break;
		}
	}

	/**
	 * comment must be non-null and must return a non-null replies list.
	 */
	public void setComment(Comment comment) {
		unbind();
		unbind();
		this.comment = comment;

		// The area with id delete is shown only for the user's own comments.
		if (comment.isMine() == false) {
			replyLayout.setVisibility(GONE);
		} else {
			replyLayout.setVisibility(VISIBLE);
		}

		avatarLoader = comment.getAvatar();
		// If the comment has no avatar loader, the image view keeps whatever it showed before.
		if (null != avatarLoader) {
			Bitmap bm = avatarLoader.getBitmap();
			if (null != bm) {
				avatarView.setImageBitmap(bm);
			} else {
				// Clearing the image keeps a recycled row from showing the previous author's
				// avatar while the new one downloads.
				avatarView.setImageDrawable(null);
				avatarLoader.addListener(this);
				avatarLoader.downloadAvatar();
			}
		}

		nameView.setText(comment.getUserName());
		timeView.setText(DateFormatter.formatTime(comment.getTime()));
		contentView.setText(comment.getText());

		// With no replies, the expand icon and the sub-reply block are hidden; otherwise both are
		// shown.
		if (comment.getReplies().size() == 0) {
			expandIcon.setVisibility(View.GONE);
			subReplies.setVisibility(View.GONE);
		} else {
			expandIcon.setVisibility(View.VISIBLE);
			subReplies.setVisibility(View.VISIBLE);
			subReplies.setReplies(comment.getReplies(), 2);

			// The link appears only when the remaining count is above zero. For example, 7 gives
			// the text 查看更多7条回复.
			if (comment.getRemainingReplyCount() > 0) {
				View lineView = new View(getContext());
				// A line with height view_height and colour actionbar_view_plus is appended to
				// subReplies after setReplies has filled it, and the link layout is inflated right
				// after it.
				final int cutting_line_size = (int) getResources().getDimension(R.dimen.view_height);
				final int cutting_line_color = getResources().getColor(R.color.actionbar_view_plus);
				LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, cutting_line_size);
				lineView.setBackgroundColor(cutting_line_color);
				subReplies.addView(lineView, lp);

				LayoutInflater.from(getContext()).inflate(R.layout.view_more_replies, subReplies, true);
				LinearLayout moreLayout = (LinearLayout) subReplies.findViewById(R.id.lookMoreReplies);
				moreRepliesText = (TextView) subReplies.findViewById(R.id.moreRepliesCount);
				moreRepliesText.setText("查看更多" + comment.getRemainingReplyCount() + "条回复");
				// Taps on the link are handled by subReplies, which is registered as the link's
				// click listener.
				moreLayout.setOnClickListener(subReplies);
			}
		}
	}

	/**
	 * Binds like setComment, but passes -1 to setReplies and never adds the dividing line or the
	 * more-replies link.
	 */
	public void setCommentShowAll(Comment comment) {
		unbind();
		this.comment = comment;

		if (comment.isMine() == false) {
			replyLayout.setVisibility(GONE);
		} else {
			replyLayout.setVisibility(VISIBLE);
		}

		avatarLoader = comment.getAvatar();
		if (null != avatarLoader) {
			Bitmap bm = avatarLoader.getBitmap();
			if (null != bm) {
				avatarView.setImageBitmap(bm);
			} else {
				avatarView.setImageDrawable(null);
				avatarLoader.addListener(this);
				avatarLoader.downloadAvatar();
			}
		}

		nameView.setText(comment.getUserName());
		timeView.setText(DateFormatter.formatTime(comment.getTime()));
		contentView.setText(comment.getText());

		if (comment.getReplies().size() == 0) {
			subReplies.setVisibility(View.GONE);
			expandIcon.setVisibility(View.GONE);
		} else {
			expandIcon.setVisibility(View.VISIBLE);
			subReplies.setVisibility(View.VISIBLE);
			subReplies.setReplies(comment.getReplies(), -1);
		}
	}

	/**
	 * Must be set for any tap to reach a host; CommentAdapter passes its activity.
	 */
	public void setViewCommentListener(CommentItemListener listener) {
		this.listener = listener;
	}
}
