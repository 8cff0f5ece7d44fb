/*
 * Shows one chase chapter. onCreate sends get_chase_section.php the book and section ids from the
 * extras, and onChapterLoaded fills the name, provider and text from a response body. The
 * navigation bar's left button is the only click handled, and it closes the screen.
 */
package cn.velderio.yueduqi.ui.book_club;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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
 * Reads one chapter a member grabbed for a club: its name, provider and text.
 */
public class ActivityOldChapterRead extends Activity implements View.OnClickListener {
	/**
	 * Shared by start() and onCreate so the extras written are the ones read.
	 */
	private static String KEY_BOOK_ID = "book id";
	private static String KEY_SECTION_ID = "section id";

	private TextView nameView, providerView, textView;

	public static void start(Context context, int bookId, int sectionId) {
		Intent intent = new Intent(context, ActivityOldChapterRead.class);
		intent.putExtra(KEY_BOOK_ID, bookId);
		intent.putExtra(KEY_SECTION_ID, sectionId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_club_chapter_read);
		nameView = (TextView) findViewById(R.id.chapterName);
		providerView = (TextView) findViewById(R.id.provider);
		textView = (TextView) findViewById(R.id.chapterText);
		((NavigationBar) findViewById(R.id.nav_bar)).getLeftBn().setOnClickListener(this);

		JSONObject req = new JSONObject();
		try {
			// A missing extra sends 0 for that id.
			req.put("bid", getIntent().getIntExtra(KEY_BOOK_ID, 0));
			req.put("sid", getIntent().getIntExtra(KEY_SECTION_ID, 0));
		} catch (JSONException e) {
		}
		ServerUrls.addHeaders(req);
		// The callback acts only while this HUD shows, so it goes up before the request.
		ProgressHud.show(this);
		new SimpleTask(ServerUrls.getApiUrl("get_chase_section.php"), Reader.getInstance().getNetworkHelper(),
				!AccountManager.getInstance().isLoggedIn(), req, new OldChapterReadCallback(this)).start();
	}

	/**
	 * Fields missing from the body show as empty text, and the provider name follows a fixed
	 * label.
	 */
	void onChapterLoaded(JSONObject body) {
		nameView.setText(body.optString("sn"));
		providerView.setText("提供者：" + body.optString("un"));
		textView.setText(body.optString("text"));
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
