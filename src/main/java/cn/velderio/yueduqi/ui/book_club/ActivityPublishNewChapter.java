/*
 * Lets a member submit the text of a club's chase chapter. start() passes the book id, the section
 * id and the section name, and onCreate shows the name and wires the send and back buttons.
 * publish() checks the text, then posts it with both ids to publish_chase_section.php behind a
 * progress HUD, with PublishChapterCallback handling the answer.
 */
package cn.velderio.yueduqi.ui.book_club;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.velderio.net.SimpleTask;
import cn.velderio.ui.widget.ProgressHud;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;
import cn.velderio.yueduqi.ui.widget.NavigationBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grab-publishes the club's newest chapter: the first member to send its text puts it up for the
 * club's vote.
 */
public class ActivityPublishNewChapter extends Activity implements View.OnClickListener {
	private static String KEY_BOOK_ID = "book id";
	private static String KEY_SECTION_ID = "section id";
	private static String KEY_SECTION_NAME = "section name";

	int bookId;
	private int sectionId;
	private EditText contentView;

	public static void start(Context context, int bookId, int chaseSectionId, String chaseSectionName) {
		Intent intent = new Intent(context, ActivityPublishNewChapter.class);
		intent.putExtra(KEY_BOOK_ID, bookId);
		intent.putExtra(KEY_SECTION_ID, chaseSectionId);
		intent.putExtra(KEY_SECTION_NAME, chaseSectionName);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_club_chapter_publish);
		// A missing extra leaves the id at 0, which is then sent as is.
		bookId = getIntent().getIntExtra(KEY_BOOK_ID, 0);
		sectionId = getIntent().getIntExtra(KEY_SECTION_ID, 0);
		((TextView) findViewById(R.id.chapterName)).setText(getIntent().getStringExtra(KEY_SECTION_NAME));
		contentView = (EditText) findViewById(R.id.submitContent);
		((NavigationBar) findViewById(R.id.nav_bar)).getLeftBn().setOnClickListener(this);
		findViewById(R.id.send).setOnClickListener(this);
	}

	private void publish() {
		String text = contentView.getText().toString();
		// Text of only whitespace counts as empty: a toast shows and nothing is sent. Only the
		// check trims; the text sent keeps its original spacing.
		if (text.trim().length() == 0) {
			Toast.makeText(this, "章节内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject req = new JSONObject();
		try {
			req.put("bid", bookId);
			req.put("sid", sectionId);
			req.put("text", text);
		} catch (JSONException e) {
		}
		ServerUrls.addHeaders(req);
		// The HUD goes up after the request body is built and just before the task starts.
		ProgressHud.show(this);
		// Passes false as the third argument whatever the login state, unlike the chapter reading
		// screens, which pass true when logged out.
		new SimpleTask(ServerUrls.getApiUrl("publish_chase_section.php"), Reader.getInstance().getNetworkHelper(),
				false, req, new PublishChapterCallback(this)).start();
	}

	@Override
	public void onClick(View v) {
		// Only send and the navigation bar's left button are wired, so any other click means back.
		if (v.getId() == R.id.send) {
			publish();
		} else {
			finish();
		}
	}
}
