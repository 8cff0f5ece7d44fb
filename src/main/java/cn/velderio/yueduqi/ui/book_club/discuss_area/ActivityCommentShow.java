/*
 * Shows one comment of a post and lets the member answer it or delete things. The comment, its
 * post and an optional reply target come over through static fields set by startComment. Every
 * write goes through the PostDetail passed in, which reports back through this screen's callback
 * methods. commentMode and replyTo, set by startReply, decide whether send goes through addReply
 * or editComment. Each request raises the progress hud and each callback dismisses it; the comment
 * view stays invisible until a successful callback calls showComment.
 */
package cn.velderio.yueduqi.ui.book_club.discuss_area;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.velderio.ui.DimenUtil;
import cn.velderio.ui.widget.ProgressHud;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.model.post.AddCommentCallback;
import cn.velderio.yueduqi.model.post.Comment;
import cn.velderio.yueduqi.model.post.DeleteCallback;
import cn.velderio.yueduqi.model.post.PostDetail;
import cn.velderio.yueduqi.model.post.RepliesCallback;
import cn.velderio.yueduqi.model.post.Reply;
import cn.velderio.yueduqi.model.post.ReplyAddCallback;
import cn.velderio.yueduqi.model.post.ResultCallback;
import cn.velderio.yueduqi.ui.widget.ConfirmDialog;
import cn.velderio.yueduqi.ui.widget.EditToolBar;
import cn.velderio.yueduqi.ui.widget.NavigationBar;

/**
 * One comment with all its replies. The member replies to the comment or to one of its replies,
 * and deletes their own; RESULT_OK tells the caller the comment itself was deleted.
 */
public class ActivityCommentShow extends Activity implements View.OnClickListener, CommentItemListener,
		RepliesCallback, AddCommentCallback, ReplyAddCallback, ResultCallback, DeleteCallback {
	/** Handed over by startComment, as the post screen does with its post. */
	private static Comment pendingComment;
	/**
	 * These statics are read and cleared in onCreate, and only one set can wait at a time, so a
	 * second startComment before onCreate overwrites the first.
	 */
	private static Reply pendingReply;
	private static PostDetail pendingPost;

	/**
	 * Supplies the post's cid and pid, and every request goes through it.
	 */
	PostDetail commentPresenter;
	Comment comment;
	private Reply replyTo;
	/**
	 * KReplyComment routes send to editComment; KReplyReply routes it to addReply with replyTo.
	 */
	private CommentType commentMode = CommentType.KReplyComment;
	private CommentItemView commentView;
	private EditToolBar editToolBar;

	/**
	 * openForReply opens the input at once, answering replyTo when it is given and the comment
	 * otherwise.
	 */
	public static void startComment(Activity parent, Comment comment, Reply replyTo, PostDetail post,
			boolean openForReply, int requestCode) {
		// The objects travel in static fields, not in the intent; only openForReply is an extra.
		pendingComment = comment;
		pendingReply = replyTo;
		pendingPost = post;
		Intent intent = new Intent(parent, ActivityCommentShow.class);
		intent.putExtra("openForReply", openForReply);
		parent.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_show);
		comment = pendingComment;
		commentPresenter = pendingPost;
		Reply reply = pendingReply;
		// Cleared at once so the statics stop holding the objects; a later onCreate of this
		// screen, as after recreation, finds null and closes.
		pendingComment = null;
		pendingReply = null;
		pendingPost = null;
		if (comment == null || commentPresenter == null) {
			finish();
			// Returning before the views are set up leaves commentView null, which onDestroy
			// checks for.
			return;
		}

		((NavigationBar) findViewById(R.id.nav_bar)).getLeftBn().setOnClickListener(this);
		editToolBar = (EditToolBar) findViewById(R.id.edit_toolbar);
		editToolBar.setListener(this);
		commentView = new CommentItemView(this);
		commentView.setViewCommentListener(this);
		commentView.hideDivider();
		commentView.setVisibility(View.INVISIBLE);
		((FrameLayout) findViewById(R.id.comment_container)).addView(commentView);

		if (getIntent().getBooleanExtra("openForReply", false)) {
			// Runs before the load starts, so the input opens with the right hint while the
			// comment is still hidden.
			startReply(reply);
		}
		ProgressHud.show(this);
		// The comment view stays invisible until a callback calls showComment.
		commentPresenter.reportComment(commentPresenter.getCid(), commentPresenter.getPid(), comment, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (commentView != null) {
			commentView.unbind();
		}
	}

	/**
	 * A null reply answers the comment itself.
	 */
	private void startReply(Reply reply) {
		replyTo = reply;
		if (reply == null) {
			commentMode = CommentType.KReplyComment;
			// A comment without a user name gets the bare "回复" hint.
			editToolBar.setHint("回复" + (comment.getUserName() == null ? "" : comment.getUserName()));
		} else {
			commentMode = CommentType.KReplyReply;
			editToolBar.setHint("回复" + reply.getUserName());
		}
		editToolBar.getFocus();
		DimenUtil.showSoftInput(editToolBar.getEditText(), this);
	}

	private boolean checkLogin() {
		// Called before every reply or delete action. A logged-out member gets the login prompt
		// instead, with the keyboard hidden first.
		if (AccountManager.getInstance().isLoggedIn()) {
			return true;
		}
		DimenUtil.hideSoftInput(this);
		ConfirmDialog.show("提示", "请先登录", this, new LoginRedirectListener(this));
		return false;
	}

	private void send() {
		String text = editToolBar.getEditTextStr();
		// Whitespace-only text is refused, but the text that is sent is not trimmed.
		if (text.trim().length() == 0) {
			Toast.makeText(this, "发送的内容不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		// The input is cleared before the request, so it is empty whether the send succeeds or
		// fails.
		editToolBar.getEditText().setText("");
		DimenUtil.hideSoftInput(this);
		ProgressHud.show(this);
		// Whatever startReply set last picks the request; after a successful send it goes back to
		// answering the comment.
		if (commentMode == CommentType.KReplyReply) {
			commentPresenter.addReply(commentPresenter.getCid(), commentPresenter.getPid(), comment, replyTo, text, this);
		} else {
			commentPresenter.editComment(commentPresenter.getCid(), commentPresenter.getPid(), comment, text, this);
		}
	}

	private void showComment() {
		commentView.setCommentShowAll(comment);
		commentView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRepliesLoaded(boolean success, String message) {
		ProgressHud.dismiss(this);
		if (success) {
			showComment();
		} else {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCommentAdded(boolean success, String message) {
		// Adding a comment and adding a reply end the same way.
		onReplyAdded(success, message);
	}

	@Override
	public void onReplyAdded(boolean success, String message) {
		ProgressHud.dismiss(this);
		if (success) {
			showComment();
			// Resets the target to the comment itself and reopens the input for the next answer.
			startReply(null);
			Toast.makeText(this, "回复成功", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCommentDeleted(boolean success, String message) {
		ProgressHud.dismiss(this);
		if (success) {
			Toast.makeText(this, "评论删除成功", Toast.LENGTH_LONG).show();
			// This is the only place a result is set; any other way out leaves the caller with
			// RESULT_CANCELED.
			setResult(RESULT_OK);
			finish();
		} else {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onReplyDeleted(boolean success, String message) {
		ProgressHud.dismiss(this);
		if (success) {
			// Redraws the comment with its reply list as it stands now.
			showComment();
			Toast.makeText(this, "回复删除成功", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onSubReplyClicked(Comment comment, Reply subReply) {
		if (checkLogin()) {
			// Targets the tapped reply, so a later send goes through addReply.
			startReply(subReply);
		}
	}

	@Override
	public void onSubReplyLongClicked(Comment comment, Reply subReply) {
		if (checkLogin()) {
			// The delete runs only if the member confirms the dialog.
			ConfirmDialog.show("提示", "确定删除此条回复吗？", this, new ReplyConfirmListener(this, subReply));
		}
	}

	@Override
	public void onMoreRepliesClicked(Comment comment) {
		// Every reply is shown here already.
	}

	@Override
	public void onLikeClicked(Comment comment) {
		if (checkLogin()) {
			// This action opens the input to answer the comment itself; nothing is sent yet.
			startReply(null);
		}
	}

	@Override
	public void onReplyClicked(Comment comment) {
		if (checkLogin()) {
			// This action asks to delete the whole comment, not one of its replies.
			ConfirmDialog.show("提示", "确定删除此条评论吗？", this, new CommentConfirmListener(this));
		}
	}

	@Override
	public void onClick(View v) {
		// The send button needs a login; any other click, such as the navigation bar's left
		// button, closes the screen.
		if (v.getId() == R.id.send) {
			if (checkLogin()) {
				send();
			}
		} else {
			finish();
		}
	}
}
