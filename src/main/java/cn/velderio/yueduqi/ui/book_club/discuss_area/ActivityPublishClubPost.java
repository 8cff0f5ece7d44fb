/*
 * Collects a title and text for a new post and sends them through PostPublisher, whose outcome
 * arrives in onResult. The forum id comes in the intent built by start. onClick handles both the
 * send button and the navigation bar's left button.
 */
package cn.velderio.yueduqi.ui.book_club.discuss_area;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.velderio.ui.widget.ProgressHud;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.model.post.task.PostPublisher;
import cn.velderio.yueduqi.model.post.task.PublishCallback;
import cn.velderio.yueduqi.ui.widget.ConfirmDialog;
import cn.velderio.yueduqi.ui.widget.NavigationBar;

/**
 * Writes a new post in a club. A logged-out member is asked to log in first; the title and text
 * must not be empty. RESULT_OK tells the post list a post went up.
 */
public class ActivityPublishClubPost extends Activity implements View.OnClickListener, PublishCallback {
	/**
	 * Extra key shared by start and onCreate; the id defaults to 0 when absent.
	 */
	private static String KEY_FORUM_ID = "forum id";

	private long forumId;
	private EditText titleView, textView;

	public static void start(Activity parent, long forumId, int requestCode) {
		Intent intent = new Intent(parent, ActivityPublishClubPost.class);
		intent.putExtra(KEY_FORUM_ID, forumId);
		parent.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_club_post);
		forumId = getIntent().getLongExtra(KEY_FORUM_ID, 0);
		titleView = (EditText) findViewById(R.id.title);
		textView = (EditText) findViewById(R.id.content);
		((NavigationBar) findViewById(R.id.nav_bar)).getLeftBn().setOnClickListener(this);
		findViewById(R.id.send).setOnClickListener(this);
	}

	private void publish() {
		// Checked before the fields, so a logged-out member never sees the empty-field messages.
		if (!AccountManager.getInstance().isLoggedIn()) {
			ConfirmDialog.show("提示", "请先登录", this, new PublishLoginListener(this));
			return;
		}
		// Both fields are trimmed, so whitespace-only input counts as empty, and the trimmed text
		// is what gets sent.
		String title = titleView.getText().toString().trim();
		String text = textView.getText().toString().trim();
		if (title.length() == 0) {
			Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
		} else if (text.length() == 0) {
			Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// The hud stays up until onResult dismisses it.
			ProgressHud.show(this);
			new PostPublisher().publish(forumId, title, text, this);
		}
	}

	@Override
	public void onResult(boolean success, String errorMessage) {
		ProgressHud.dismiss(this);
		if (success) {
			Toast.makeText(this, "发表成功", Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
		} else {
			// On failure the screen stays open with the entered text still in place for another
			// try.
			Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.send) {
			publish();
		} else {
			finish();
		}
	}
}
