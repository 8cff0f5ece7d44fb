/*
 * Shows a grabbed chase chapter with its accept and reject counts and sends the member's vote.
 * loadChapter() disables both buttons, shows a HUD and fetches the chapter with
 * VoteChapterCallback. vote() disables them again and posts to vote_chase_section.php with
 * VoteChapterRefreshCallback. Of the package-visible methods, applyResult fills the views,
 * onVoteFinished re-enables voting, and onDetailRefreshed toasts and calls loadChapter() again.
 */
package cn.velderio.yueduqi.ui.book_club;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.velderio.net.SimpleTask;
import cn.velderio.ui.widget.ProgressHud;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.ui.widget.NavigationBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the chapter a member grabbed and lets the club accept or reject it. The vote buttons work
 * once the chapter has loaded; after a vote the chapter and its counts load again.
 */
public class ActivityVoteChapter extends Activity implements View.OnClickListener {
	private static String KEY_BOOK_ID = "book id";
	private static String KEY_SECTION_ID = "section id";

	int bookId;
	private int sectionId;
	private TextView nameView, providerView, textView, acceptCountView, rejectCountView;
	private View acceptButton, rejectButton;

	public static void start(Context context, int bookId, int voteSectionId) {
		Intent intent = new Intent(context, ActivityVoteChapter.class);
		intent.putExtra(KEY_BOOK_ID, bookId);
		intent.putExtra(KEY_SECTION_ID, voteSectionId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_club_chapter_vote);
		bookId = getIntent().getIntExtra(KEY_BOOK_ID, 0);
		sectionId = getIntent().getIntExtra(KEY_SECTION_ID, 0);
		nameView = (TextView) findViewById(R.id.chapterName);
		providerView = (TextView) findViewById(R.id.provider);
		textView = (TextView) findViewById(R.id.chapterText);
		// order1 shows the accept count and order2 the reject count, as applyResult writes them.
		acceptCountView = (TextView) findViewById(R.id.order1);
		rejectCountView = (TextView) findViewById(R.id.order2);
		acceptButton = findViewById(R.id.correntButton);
		rejectButton = findViewById(R.id.incorrentButton);
		acceptButton.setOnClickListener(this);
		rejectButton.setOnClickListener(this);
		((NavigationBar) findViewById(R.id.nav_bar)).getLeftBn().setOnClickListener(this);
		loadChapter();
	}

	private void loadChapter() {
		// Voting is off from the start of every load, including the reload after a vote, until
		// onVoteFinished turns it back on.
		setVoteEnabled(false);
		JSONObject req = new JSONObject();
		try {
			req.put("bid", bookId);
			req.put("sid", sectionId);
		} catch (JSONException e) {
		}
		ServerUrls.addHeaders(req);
		ProgressHud.show(this);
		new SimpleTask(ServerUrls.getApiUrl("get_chase_section.php"), Reader.getInstance().getNetworkHelper(),
				!AccountManager.getInstance().isLoggedIn(), req, new VoteChapterCallback(this)).start();
	}

	/**
	 * 1 accepts the chapter, 0 rejects it.
	 */
	private void vote(int accept) {
		// Both buttons are disabled before the HUD and the request, so a second tap cannot send
		// another vote while one is on its way.
		setVoteEnabled(false);
		ProgressHud.show(this);
		JSONObject req = new JSONObject();
		try {
			req.put("bid", bookId);
			req.put("sid", sectionId);
			req.put("vote", accept);
		} catch (JSONException e) {
		}
		ServerUrls.addHeaders(req);
		new SimpleTask(ServerUrls.getApiUrl("vote_chase_section.php"), Reader.getInstance().getNetworkHelper(),
				false, req, new VoteChapterRefreshCallback(this)).start();
	}

	private void setVoteEnabled(boolean enabled) {
		acceptButton.setEnabled(enabled);
		rejectButton.setEnabled(enabled);
	}

	void applyResult(JSONObject body) {
		nameView.setText(body.optString("sn"));
		providerView.setText("提供者：" + body.optString("un"));
		textView.setText(body.optString("text"));
		// Counts show in parentheses: 12 accepts appear as (12), and a missing key shows as (0).
		acceptCountView.setText("(" + body.optInt("accept_c") + ")");
		rejectCountView.setText("(" + body.optInt("reject_c") + ")");
	}

	void onVoteFinished() {
		setVoteEnabled(true);
	}

	void onDetailRefreshed() {
		Toast.makeText(this, "投票成功", Toast.LENGTH_SHORT).show();
		// Reloading disables the buttons again and fetches the chapter and its counts anew.
		loadChapter();
	}

	@Override
	public void onClick(View v) {
		// The navigation bar's left button falls into default and closes the screen.
		switch (v.getId()) {
		case R.id.correntButton:
			vote(1);
			break;
		case R.id.incorrentButton:
			vote(0);
			break;
		default:
			finish();
			break;
		}
	}
}
