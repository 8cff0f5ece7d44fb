/*
 * Shows one club post with its comments and lets the user comment, reply, delete, report or page
 * in more comments. The static start methods leave a PostDetail in pendingArgs, and onCreate takes
 * it, builds the header and list, then loads the post through PostLoadCallback. The results of the
 * PostDetail calls come back to this activity through the callback interfaces it implements. Those
 * handlers dismiss the progress UI, adjust the shown comment count and refresh the list through
 * refreshComments. Actions that change data first check login and may show a confirm dialog whose
 * listener carries out the change.
 */
package cn.velderio.yueduqi.ui.book_club.discuss_area;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velderio.ui.DimenUtil;
import cn.velderio.ui.widget.LoadingDialog;
import cn.velderio.ui.widget.list.RefreshList;
import cn.velderio.util.DateFormatter;
import cn.velderio.yueduqi.PullRefreshHeaderView;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.model.account.AvatarCallback;
import cn.velderio.yueduqi.model.account.UserAvatar;
import cn.velderio.yueduqi.model.post.ActionCallback;
import cn.velderio.yueduqi.model.post.AddCommentCallback;
import cn.velderio.yueduqi.model.post.Comment;
import cn.velderio.yueduqi.model.post.CommentsCallback;
import cn.velderio.yueduqi.model.post.DeleteCallback;
import cn.velderio.yueduqi.model.post.EditCallback;
import cn.velderio.yueduqi.model.post.PostDetail;
import cn.velderio.yueduqi.model.post.Reply;
import cn.velderio.yueduqi.model.post.ResultCallback;
import cn.velderio.yueduqi.ui.account.zhanghao.ActivityPersonalHomePage;
import cn.velderio.yueduqi.ui.widget.ConfirmDialog;
import cn.velderio.ui.widget.ProgressHud;
import cn.velderio.yueduqi.ui.widget.EditToolBar;
import cn.velderio.yueduqi.ui.widget.NavigationBar;

import java.util.List;

public class ActivityClubPostInfoShow extends Activity implements View.OnClickListener, AvatarCallback, ResultCallback, ActionCallback,
		AddCommentCallback, EditCallback, DeleteCallback, CommentsCallback, CommentItemListener {
	/** Post handed over by the start methods to the new activity */
	private static PostDetail pendingArgs;

	/**
	 * pendingArgs must be set before startActivityForResult, because onCreate of the new activity
	 * reads it.
	 */
	public static void startPost(Activity parent, int requestCode, long userId, long pid) {
		pendingArgs = new PostDetail(userId, pid);
		parent.startActivityForResult(new Intent(parent, ActivityClubPostInfoShow.class),requestCode);
	}
	
	// 从某一条评论开始显示
	public static void startPostAtComment(Activity parent, int requestCode, long userId,
			long pid, long comment_id) {
		// Same as startPost, and also passes the comment id as the "scrollToCommentId" extra.
		pendingArgs = new PostDetail(userId, pid);
		Intent intent = new Intent(parent,ActivityClubPostInfoShow.class);
		intent.putExtra("scrollToCommentId", comment_id);
		parent.startActivityForResult(intent, requestCode);
	}
	
	private NavigationBar navBar;
	RefreshList commentList;
	private LoadingDialog loadingDialog;

	private EditToolBar editToolBar;

	private TextView titleView, authorView, timeView, contentView, replyCountView, reportView;
	private ImageView avatarView, commentButton;
	private LinearLayout deleteLayout;
	/**
	 * A PullRefreshHeaderView used as the list footer. It is attached only while more comments
	 * remain.
	 */
	private PullRefreshHeaderView footerView;

	private CommentAdapter commentAdapter;

	/**
	 * Kept so onDestroy can remove this activity from an avatar download that is still running.
	 */
	private UserAvatar pendingAvatar;
	PostDetail postInfo;
	/**
	 * A local count shown in replyCountView. It is reset from the post in refreshPost and moved by
	 * one after a publish or delete, without a reload.
	 */
	private int commentCount;

	/**
	 * submitComment sends text only while this is KPublishComment.
	 */
	public CommentType commentMode;

	/**
	 * -1 means no target comment. onCreate sets scrollToComment when the extra holds any other
	 * value.
	 */
	long scrollToCommentId = -1;
	boolean scrollToComment = false;
	
	public ActivityClubPostInfoShow() {
		commentMode = CommentType.KPublishComment;
	}

	private void openCommentEditor(Comment comment, Reply reply, boolean fromReply) {
		// Request code 1 is matched in onActivityResult, where RESULT_OK lowers the comment count.
		ActivityCommentShow.startComment(this, comment, reply, postInfo, fromReply,1);
	}

	/**
	 * The footer is attached only while more comments remain; the count checks keep it from
	 * being added twice or removed when absent.
	 */
	void refreshComments(List<Comment> comments) {
		if (postInfo.hasMoreComments()) {
			if (commentList.getFooterViewsCount() == 0) {
				commentList.addFooterView(footerView);
			}
		} else {
			if (commentList.getFooterViewsCount() != 0) {
				commentList.removeFooterView(footerView);
			}
		}

		// The post text is set again on every refresh, not only in refreshPost.
		contentView.setText(postInfo.getText());

		commentAdapter.setComments(comments);
	}

	private void initCallbacks() {
		// The HUD goes up before the load starts, so any result handler can dismiss it.
		ProgressHud.show(this);
		postInfo.load(new PostLoadCallback(this));
	}

	private void initViews() {
		navBar = (NavigationBar) findViewById(R.id.navigation_bar);

		editToolBar = (EditToolBar) findViewById(R.id.edit_toolbar);

		LayoutInflater inflater = LayoutInflater.from(this);
		// The header is inflated without a parent, so its child views must be found on header and
		// not through the activity.
		View header = inflater.inflate(R.layout.include_club_post_info, null, false);
		titleView = (TextView) header.findViewById(R.id.title);
		reportView = (TextView) header.findViewById(R.id.report);
		avatarView = (ImageView) header.findViewById(R.id.avatar);
		authorView = (TextView) header.findViewById(R.id.name);
		timeView = (TextView) header.findViewById(R.id.time);
		contentView = (TextView) header.findViewById(R.id.content);
		commentButton = (ImageView) header.findViewById(R.id.comment);
		replyCountView = (TextView) header.findViewById(R.id.reply);
		deleteLayout = (LinearLayout) header.findViewById(R.id.ll_delete);

		commentList = (RefreshList) findViewById(R.id.comment_list);

		// Created here but not added. refreshComments decides whether it is attached.
		footerView = new PullRefreshHeaderView(this,commentList);
		
		commentList.addHeaderView(header);

		commentAdapter = new CommentAdapter(this);
		commentList.setAdapter(commentAdapter);
		
	}

	private void bindListeners() {
		navBar.getLeftBn().setOnClickListener(this);

		editToolBar.setListener(this);
		
		reportView.setOnClickListener(this);

		commentButton.setOnClickListener(this);

		deleteLayout.setOnClickListener(this);
		
		// The click listener is bound now, so it already works whenever refreshComments attaches
		// the footer.
		View footer = footerView.findViewById(R.id.load_more);
		footer.setOnClickListener(this);
		

		// The author icon sits in the list header, which is not in the window yet.
		View ava = avatarView.getRootView().findViewById(R.id.ll_author_icon);
		ava.setOnClickListener(this);
	}

	/**
	 * Fills the header from postInfo. A cached avatar bitmap is drawn at once; otherwise this
	 * activity listens and the download result arrives in onAvatarResult.
	 */
	final void refreshPost() {
		titleView.setText(postInfo.getTitle());

		if (postInfo.getAvatar() != null) {
			Bitmap bitmap = postInfo.getAvatar().getBitmap();
			if (bitmap != null) {
				avatarView.setImageBitmap(bitmap);
			} else {
				pendingAvatar = postInfo.getAvatar();
				pendingAvatar.addListener(this);
				pendingAvatar.downloadAvatar();
			}
		}
		authorView.setText(postInfo.getUserName());

		timeView.setText(DateFormatter.format(postInfo.getTime()));

		contentView.setText(postInfo.getText());

		commentCount = postInfo.getCount();

		replyCountView.setText("" + commentCount);
		
		// This only hides the delete control. Nothing here makes it visible again.
		if(!postInfo.isMine()){
			deleteLayout.setVisibility(View.GONE);
		}
	}

	private void showLoginPrompt() {
		// Hides the keyboard so it does not sit over the dialog.
		DimenUtil.hideSoftInput(this);
		ConfirmDialog.show("提示", "请先登录", this, new LoginPromptListener(this));
	}

	private void confirmReportPost() {
		ConfirmDialog.show("举报", "确定举报该帖子吗？", this, new ReportPostListener(this));
	}

	private void loadMoreComments() {
		// Paging shows loadingDialog, and onCommentsLoaded dismisses it.
		loadingDialog.show("加载中...");
		postInfo.submitPost(postInfo, this);
	}

	/**
	 * Updates the text at once so the count changes without waiting for a reload.
	 */
	private void increaseCommentCount() {
		commentCount++;
		replyCountView.setText("" + commentCount);
	}

	private void decreaseCommentCount() {
		commentCount--;
		replyCountView.setText("" + commentCount);
	}

	private void focusCommentInput() {
		editToolBar.getFocus();

		DimenUtil.showSoftInput(editToolBar.getEditText(), this);
	}

	private void showCommentHint() {
		DimenUtil.hideSoftInput(this);

		editToolBar.setHint("说点什么吧...");
	}

	private void submitComment() {
		showCommentHint();
		// Any other mode ignores the send and leaves the input text as it is.
		switch (commentMode) {
			case KPublishComment:
				String content = editToolBar.getEditTextStr();
				// The input is cleared before the empty check, so an empty send also resets it.
				// Text of only spaces has a non-zero length and is sent.
				editToolBar.getEditText().setText("");

				if (content.length() == 0) {
					Toast.makeText(this, "发送的内容不能为空", Toast.LENGTH_LONG).show();
				} else {
					ProgressHud.show(this);

					postInfo.addComment(postInfo, content, this);
				}
				break;
			default:
				break;
		}

	}

	private void confirmDeletePost() {
		ConfirmDialog.show("提示", "确定删除这个帖子吗？", this, new ClubPostConfirmListener(this));
	}

	/**
	 * Checks first because some result handlers may run after the HUD has already gone.
	 */
	private void dismissLoading() {
		if (ProgressHud.isShowing(this)) {
			ProgressHud.dismiss(this);
		}
	}

	/**
	 * This is the only comment action here with no login check; it opens the comment screen with
	 * fromReply false.
	 */
	@Override
	public void onMoreRepliesClicked(Comment comment) {
		openCommentEditor(comment, null, false);
	}

	@Override
	public void onSubReplyClicked(Comment comment, Reply reply) {
		if (!AccountManager.getInstance().isLoggedIn()) {
			showLoginPrompt();
			return;
		}
		openCommentEditor(comment, reply, true);
	}

	@Override
	public void onCommentDeleted(boolean success, String reason) {
		dismissLoading();

		if (success) {
			decreaseCommentCount();
			refreshComments(postInfo.getComments());

			Toast.makeText(this, "评论删除成功", Toast.LENGTH_LONG).show();
		} else {
			Log.e("reader", reason);

			Toast.makeText(this, reason, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onLikeClicked(Comment comment) {
		// Opens the same screen as a sub-reply tap, but with no reply and fromReply true.
		if (!AccountManager.getInstance().isLoggedIn()) {
			showLoginPrompt();
			return;
		}

		openCommentEditor(comment, null, true);
	}

	@Override
	public void onSubReplyLongClicked(Comment comment, Reply reply) {
		if (!AccountManager.getInstance().isLoggedIn()) {
			showLoginPrompt();
			return;
		}

		// Deleting the reply is left to ClubPostActionListener once the user confirms.
		ConfirmDialog.show("提示", "确定删除此条回复吗？", this, new ClubPostActionListener(this, comment, reply));
	}

	@Override
	public void onCommentPublished(boolean success, String reason) {
		dismissLoading();

		if (success) {
			increaseCommentCount();
			refreshComments(postInfo.getComments());

			Toast.makeText(this, "评论发布成功", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, reason, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onReplyClicked(Comment comment) {
		if (!AccountManager.getInstance().isLoggedIn()) {
			showLoginPrompt();
			return;
		}

		ConfirmDialog.show("提示", "确定删除此条评论吗？", this, new ClubCommentActionListener(this, comment));
	}

	@Override
	public void onAvatarResult(boolean success, String reason) {
		// Removes the listener first, so a later download of the same avatar does not call back
		// again.
		postInfo.getAvatar().removeListener(this);

		if (success) {
			avatarView.setImageBitmap(postInfo.getAvatar().getBitmap());
		} else {
			Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCommentAdded(boolean success, String reason) {
		if (success) {
			refreshComments(postInfo.getComments());
			Toast.makeText(this, "回复成功", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, reason, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPostDeleted(boolean success, String reason) {
		dismissLoading();

		if (success) {
			// post_id is sent back with RESULT_OK, so the parent can tell which post was deleted.
			Intent i = new Intent();
			i.putExtra("post_id", postInfo.getPid());
			setResult(Activity.RESULT_OK, i);
			Toast.makeText(this, "删除成功", Toast.LENGTH_LONG).show();
			finish();
		} else {
			Toast.makeText(this, reason, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Code 1 comes from openCommentEditor. Any other code goes to the superclass.
		if(1==requestCode){
			if(Activity.RESULT_OK==resultCode){
				decreaseCommentCount();
			}
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	

	@Override
	public void onReplyDeleted(boolean success, String reason) {
		dismissLoading();

		// Deleting a reply does not change the shown comment count.
		if (success) {
			refreshComments(postInfo.getComments());

			Toast.makeText(this, "回复删除成功", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, reason, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCommentsLoaded(boolean success, String reason) {
		// Comment paging uses loadingDialog; the other requests use ProgressHud.
		loadingDialog.dismiss();

		if (success) {
			refreshComments(postInfo.getComments());
		} else {
			Toast.makeText(this, reason, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Delete, report, comment and send check login first. Load more, the author icon and back
		// need no login.
		switch (v.getId()) {
			case R.id.ll_delete:// 删除
				if (!AccountManager.getInstance().isLoggedIn()) {
					showLoginPrompt();
					return;
				}
				confirmDeletePost();
				break;
			case R.id.report:
				if (!AccountManager.getInstance().isLoggedIn()) {
					showLoginPrompt();
					return;
				}
				confirmReportPost();
				break;
			case R.id.load_more:
				loadMoreComments();
				break;
			case R.id.comment:
				if (!AccountManager.getInstance().isLoggedIn()) {
					showLoginPrompt();
					return;
				}
				// Resets to publish mode before focusing, so the next send posts a new comment.
				commentMode = CommentType.KPublishComment;
				focusCommentInput();
				break;
			case R.id.ll_author_icon:
				ActivityPersonalHomePage.start(this, postInfo.getUserId());
				break;
			case R.id.send:
				if (!AccountManager.getInstance().isLoggedIn()) {
					showLoginPrompt();
					return;
				}
				submitComment();
				break;
			case R.id.bnNavbarLeft:
				finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created before the content view, so the paging handlers always have a dialog to dismiss.
		loadingDialog = new LoadingDialog(this);

		setContentView(R.layout.activity_club_post_info);

		postInfo = pendingArgs;
		// Without pendingArgs there is no post to show, for example when the activity is started
		// without the start methods. finish() here ends the activity before it resumes, so
		// onResume never sees a null postInfo.
		if (null == postInfo) {
			finish();
		} else {
			// Cleared so a later launch cannot reuse this post and the static field does not keep
			// it alive.
			pendingArgs = null;// release the post info

			scrollToCommentId = getIntent().getLongExtra("scrollToCommentId", -1);
			
			if(-1 != scrollToCommentId){
				scrollToComment = true;
			}
			
			initViews();
			bindListeners();
			// The views must exist and listeners must be bound before the load starts, because the
			// load results write into these views.
			initCallbacks();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The null checks cover the case where onCreate finished early and never built these
		// objects.
		if (null != pendingAvatar) {
			pendingAvatar.removeListener(this);
		}

		if (null != commentAdapter) {
			commentAdapter.releaseViews();
		}
	}

	@Override
	protected void onResume() {
		// 更新评论列表
		refreshComments(postInfo.getComments());
		
		super.onResume();
	}
}
