/*
 * Shows one book club's detail screen: cover, follower and post counts, a follow button, a pinned
 * chapter list, board entries, and optional chase-chapter and vote panels. onCreate reads the club
 * id and name from the intent, takes the shared BookClubDetail for that id from its pool, marks it
 * stale and registers this activity as its listener. onResume calls load() behind a progress HUD
 * whenever the detail reports stale, and onResult then reloads the lists and redraws the views.
 * Following goes through AttentionController, whose callback updates the button and a local
 * counter; logged-out users instead get an in-layout alert that offers the login screen.
 */
package cn.velderio.yueduqi.ui.book_club;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velderio.net.ApiClient;
import cn.velderio.net.SimpleTask;
import cn.velderio.util.AppLog;
import cn.velderio.yueduqi.AlertDialogView;
import cn.velderio.yueduqi.AlertLeftClickListener;
import cn.velderio.yueduqi.AlertRightClickListener;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.model.bookclub.AttentionCallback;
import cn.velderio.yueduqi.model.bookclub.AttentionController;
import cn.velderio.yueduqi.model.bookclub.BoardItem;
import cn.velderio.yueduqi.model.bookclub.BoardType;
import cn.velderio.yueduqi.model.bookclub.BookClubDetail;
import cn.velderio.yueduqi.model.bookclub.BookClubDetailPool;
import cn.velderio.yueduqi.model.bookclub.ChapterArgs;
import cn.velderio.yueduqi.model.bookclub.MessageItem;
import cn.velderio.yueduqi.model.bookclub.MessageType;
import cn.velderio.yueduqi.model.bookclub.StatusCallback;
import cn.velderio.yueduqi.ui.account.zhanghao.ActivityAccountLogin;
import cn.velderio.yueduqi.ui.book_club.discuss_area.ActivityClubPostList;
import cn.velderio.ui.widget.ProgressHud;

import com.adsmogo.adsmogobanner.R;
import com.baidu.tiebasdk.TiebaSDK;
import com.umeng.a.a_2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBookClubInfo extends Activity implements OnClickListener,
		OnTouchListener, OnItemClickListener, AlertLeftClickListener,
		AlertRightClickListener, AttentionCallback, StatusCallback {

	/**
	 * Extra keys that start writes and onCreate reads back; the two sides must use the same
	 * strings.
	 */
	private static String KEY_BOOK_CLUB_NAME = "book club name";
	private static String KEY_BOOK_CLUB_ID = "book club id";
	private ImageView coverImageView;
	private TextView followCountView;
	private TextView postCountView;

	private TextView followButton;
	private TextView chapterTitleView;
	private TextView voteTitleView;
	private TextView voteFirstView;
	private TextView voteSecondView;
	private TextView voteFirstCountView;

	private ListView chapterListView;
	private TextView voteSecondCountView;

	private ChapterAdapter chapterAdapter;
	private ListView postListView;
	private PostAdapter postAdapter;

	private View voteLayout;
	private View chapterListContainer;
	private View publishLayout;

	private AlertDialogView alertDialog;
	/**
	 * Request code for the login screen opened from the alert's right button.
	 */
	private int loginRequestCode = 1;

	/**
	 * Local copy of the follow state. refreshFollowButton resets it from clubInfo, setFollowed
	 * changes it after a confirmed toggle, and followClub sends its negation as the requested new
	 * state.
	 */
	private boolean following;
	/**
	 * Follower count on screen. refreshViews seeds it from getAttentionCount(), and setFollowed
	 * moves it by one so the label changes without a reload: 10 becomes 11 on follow and goes back
	 * to 10 on unfollow.
	 */
	private int followerCount;
	private int clubId;

	TextView titleView;
	View openBarButton;
	TextView sectionTwoView;
	TextView sectionOneView;
	BookClubDetail clubInfo;

	/**
	 * Lists replaced on each reloadData. onItemClick indexes them by the tapped position and casts
	 * their elements to MessageItem and BoardItem, so they must match the rows the adapters show.
	 */
	ArrayList chapters = new ArrayList();
	ArrayList posts = new ArrayList();
	String clubName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_xp_dc_template_grid);
		// Without the extra, the id is 0. start leaves both extras out when given -1, so that
		// case asks the pool for club 0 with a null name.
		clubId = getIntent().getIntExtra(KEY_BOOK_CLUB_ID, 0);
		clubName = getIntent().getStringExtra(KEY_BOOK_CLUB_NAME);
		// The pool hands out the detail object for this id. It is marked stale before the views
		// are bound, and onResume calls load() whenever isStale() is true.
		clubInfo = BookClubDetailPool.getInstance().getDetail(clubId);
		clubInfo.markStale();

		// bindViews must come first because bindListeners and reloadData use the view fields it
		// sets. reloadData first shows whatever the pooled detail already holds.
		bindViews();
		bindListeners();
		reloadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		killRemoteProcess();
		// Clears the detail's listener so a load that finishes after this activity is gone does
		// not call back into it.
		clubInfo.setListener(null);

	}

	/**
	 * Walks the running processes for one named "<package>:remote", comparing names without case,
	 * and kills the first match. It returns without acting when the ActivityManager or the process
	 * list is null, or when no name matches.
	 */
	@SuppressWarnings("deprecation")
	private void killRemoteProcess() {
		ActivityManager myManager = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		if (myManager != null) {
			List<RunningAppProcessInfo> runningAppProcesses = myManager
					.getRunningAppProcesses();
			String remoteProcessName = getPackageName() + ":remote";
			if (runningAppProcesses == null) {
				return;
			}

			List<RunningAppProcessInfo> appProcesses = new ArrayList<RunningAppProcessInfo>();

			for (int i = 0; i < runningAppProcesses.size(); i++) {
				String processName = runningAppProcesses.get(i).processName;
				if ((processName != null) && processName
						.equalsIgnoreCase(remoteProcessName)) {
					int pid = runningAppProcesses.get(i).pid;
					android.os.Process.killProcess(pid);
					break;
				}
			}
		}
	}

	/**
	 * Static entry point for opening a club. The extras it writes are the only way onCreate learns
	 * which club to show.
	 */
	public static void start(Context context, int bookid, String name) {

		AppLog.log("book club info");
		Intent intent = new Intent(context, ActivityBookClubInfo.class);
		if (bookid != -1) {
			intent.putExtra(KEY_BOOK_CLUB_ID, bookid);
			intent.putExtra(KEY_BOOK_CLUB_NAME, name);
		}
		context.startActivity(intent);
	}

	/**
	 * Applies a confirmed follow change. It switches the button's background and label between the
	 * followed state (取消关注) and the unfollowed state (关注该吧), and moves followerCount one step the
	 * same way; following from 10 shows 关注：11.
	 */
	private void setFollowed(boolean newFollowState) {
		following = newFollowState;
		if (following) {
			followButton.setBackgroundResource(R.drawable.btn_followed);
			followButton.setText("取消关注");
			followerCount++;
			followCountView.setText("关注：" + followerCount);
		} else {
			followButton.setBackgroundResource(R.drawable.share_like_btn);
			followButton.setText("关注该吧");
			followerCount--;
			followCountView.setText("关注：" + followerCount);
		}
	}

	private void bindViews() {
		titleView = (TextView) findViewById(R.id.single_item_title);
		coverImageView = (ImageView) findViewById(R.id.cover);
		followCountView = (TextView) findViewById(R.id.followers);
		postCountView = (TextView) findViewById(R.id.posts);
		followButton = (TextView) findViewById(R.id.follow);
		chapterTitleView = (TextView) findViewById(R.id.chapter_title);
		voteTitleView = (TextView) findViewById(R.id.vote_title);
		voteFirstView = (TextView) findViewById(R.id.view1);
		voteSecondView = (TextView) findViewById(R.id.view2);
		voteFirstCountView = (TextView) findViewById(R.id.order1);
		voteSecondCountView = (TextView) findViewById(R.id.order2);
		voteLayout = findViewById(R.id.vote);
		publishLayout = findViewById(R.id.publish_new_chapter);
		chapterListContainer = findViewById(R.id.chapter_list_container);
		chapterListView = (ListView) findViewById(R.id.listview1);
		postListView = (ListView) findViewById(R.id.listview2);

		chapterAdapter = new ChapterAdapter(this);
		chapterListView.setAdapter(chapterAdapter);

		postAdapter = new PostAdapter(this);
		postListView.setAdapter(postAdapter);

		openBarButton = findViewById(R.id.tab_icon3);

		sectionOneView = (TextView) findViewById(R.id.tab_icon1);
		sectionTwoView = (TextView) findViewById(R.id.tab_icon2);
	}

	/**
	 * Replaces chapters and posts with clubInfo's current lists, then redraws. It runs at creation
	 * and after each successful load.
	 */
	private void reloadData() {
		chapters = clubInfo.getTopItems();
		posts = clubInfo.getBoardItems();
		refreshViews();
	}

	private void refreshViews() {

		// A getTiebaShow() value of 1 turns on the Tieba setup. The check runs on every refresh,
		// so initTieba runs again after each successful load.
		if (clubInfo.getTiebaShow() == 1) {
			initTieba();
		}

		// An empty pinned list hides its whole container rather than showing an empty ListView.
		if (chapters.isEmpty())
			chapterListContainer.setVisibility(View.GONE);
		else
			chapterListContainer.setVisibility(View.VISIBLE);
		chapterAdapter.notifyDataSetChanged();
		postAdapter.notifyDataSetChanged();

		// Until the detail carries a book name, the title falls back to the name from the intent.
		// Either way 吧 is appended, so a name X shows as "X吧".
		if (clubInfo.getBookName() == null)
			titleView.setText(clubName + "吧");
		else
			titleView.setText(clubInfo.getBookName() + "吧");
		coverImageView.setImageBitmap(clubInfo.getCover().getBitmap());
		followCountView.setText("关注：" + clubInfo.getAttentionCount());
		// Resyncs the local counter so that later setFollowed steps start from the loaded value.
		followerCount = clubInfo.getAttentionCount();
		postCountView.setText("帖子：" + clubInfo.getPostCount());
		refreshFollowButton();

		refreshChapterActions();
	}

	/**
	 * Initialises the Tieba SDK with the application context and a from id, then runs
	 * BackgroundTask on a new plain thread.
	 */
	private void initTieba() {

		TiebaSDK.init(getApplication());
		TiebaSDK.setFrom("YOUR_TIEBA_FROM_ID");

		new Thread(new BackgroundTask(this)).start();

	}

	/**
	 * A section id of -1 means the section is absent, and each panel shows only when its id is not
	 * -1. The vote panel shows the intro, the user name, and the accept and reject counts in
	 * parentheses, for example "(3)".
	 */
	private void refreshChapterActions() {
		if (-1 != clubInfo.getChaseSectionId()) {
			publishLayout.setVisibility(View.VISIBLE);
			chapterTitleView.setText(clubInfo.getChaseSectionName());
		} else {
			publishLayout.setVisibility(View.GONE);
		}
		if (-1 != clubInfo.getVoteSectionId()) {
			voteLayout.setVisibility(View.VISIBLE);
			voteTitleView.setText(clubInfo.getVoteSectionName());
			voteFirstView.setText(clubInfo.getVoteIntro());
			voteSecondView.setText(clubInfo.getVoteUserName());
			voteFirstCountView.setText("(" + clubInfo.getAcceptCount() + ")");
			voteSecondCountView.setText("(" + clubInfo.getRejectCount() + ")");
		} else {
			voteLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets both the local flag and the button from isAttention() and leaves followerCount alone.
	 */
	private void refreshFollowButton() {
		following = clubInfo.isAttention();
		if (clubInfo.isAttention()) {
			followButton.setBackgroundResource(R.drawable.btn_followed);
			followButton.setText("取消关注");
		} else {
			followButton.setBackgroundResource(R.drawable.share_like_btn);
			followButton.setText("关注该吧");
		}

	}

	/**
	 * Also registers this activity as clubInfo's listener, which onDestroy undoes. Clicks on all
	 * these views are dispatched by id in onClick.
	 */
	private void bindListeners() {
		followButton.setOnClickListener(this);
		voteLayout.setOnClickListener(this);
		publishLayout.setOnClickListener(this);
		chapterListView.setOnItemClickListener(this);
		postListView.setOnItemClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		clubInfo.setListener(this);
		openBarButton.setOnClickListener(this);
	}

	/**
	 * Posts {"bid": clubId} plus the common headers to report_open_tieba.php through SimpleTask,
	 * passing true for its boolean argument when no user is logged in. ReportCallback receives the
	 * outcome.
	 */
	private void reportOpenTieba() {

		JSONObject reqJSON = new JSONObject();
		try {

			reqJSON.put("bid", clubId);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		ServerUrls.addHeaders(reqJSON);
		String url = ServerUrls.getApiUrl("report_open_tieba.php");
		ApiClient network = Reader.getInstance().getNetworkHelper();
		new SimpleTask(url, network, !AccountManager.getInstance()
				.isLoggedIn(), reqJSON, new ReportCallback(this)).start();
	}

	/**
	 * Reached only by tapping the publish panel, which refreshChapterActions makes visible only
	 * when the chase section id is not -1. The vote panel works the same way for openVoteChapter.
	 */
	private void openPublishChapter() {
		int chaseSectionId = clubInfo.getChaseSectionId();
		String chaseSectionName = clubInfo.getChaseSectionName();
		ActivityPublishNewChapter.start(this, clubId, chaseSectionId,
				chaseSectionName);
	}

	private void openVoteChapter() {
		int voteSectionId = clubInfo.getVoteSectionId();
		ActivityVoteChapter.start(this, clubId, voteSectionId);
	}

	/**
	 * Asks for the opposite of the local state, so a followed club gets unfollowed. The outcome
	 * arrives in onAttentionChanged.
	 */
	private void followClub() {

		AttentionController.toggleAttention(clubId, !following, this);
	}

	private void onFollowClick() {
		if (AccountManager.getInstance().isLoggedIn()) {
			followClub();
		} else {
			showLoginDialog();
		}
	}

	/**
	 * The first call adds the overlay to the login frame; later calls show it again.
	 */
	private void showLoginDialog() {
		if (alertDialog == null) {
			alertDialog = new AlertDialogView(ActivityBookClubInfo.this,
					"登录提示", "关注书吧需先登录，是否登录？", "取消", "确定");
			alertDialog.setOnTouchListener(this);
			alertDialog.setOnLeftClickListener(this);
			alertDialog.setOnRightClickListener(this);
			FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
			FrameLayout bookshelf_frameLayout = (FrameLayout) findViewById(R.id.login);
			bookshelf_frameLayout.addView(alertDialog, fParams);
		}
		alertDialog.getViews();
		alertDialog.setVisibility(View.VISIBLE);
	}

	/**
	 * Only a successful toggle changes the button and the counter. A failure toasts the returned
	 * message and keeps the old state.
	 */
	@Override
	public void onAttentionChanged(int clubId, boolean follow, boolean ok,
			String message) {
		if (ok) {
			setFollowed(follow);
		} else {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Receives the end of the load that onResume started. It hides the HUD shown there and, on
	 * success, redraws from the refreshed detail.
	 */
	@Override
	public void onResult(boolean ok, String errorMessage) {
		ProgressHud.dismiss(ActivityBookClubInfo.this);
		if (ok) {
			reloadData();
		} else {
			Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent arg1) {
		if (view == alertDialog) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.follow:
			onFollowClick();
			break;
		case R.id.vote:
			openVoteChapter();
			break;
		case R.id.publish_new_chapter:
			openPublishChapter();
			break;
		// Opens the Tieba bar by the intent's club name rather than clubInfo's book name, then
		// reports the open to the server.
		case R.id.tab_icon3:
			TiebaSDK.openBar(this, clubName);
			reportOpenTieba();
			break;

		}
	}

	/**
	 * For chapter rows, a row of type kChapter opens the reader at the section given in its
	 * ChapterArgs, and a kRank row opens the rank screen. For board rows, the BoardType picks the
	 * grab-book chapter list or the discussion list. Any other type does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
		if (arg0 == chapterListView) {
			if (MessageType.kChapter == (((MessageItem) chapters.get(arg2)).type)) {
				ChapterArgs cArgs = (ChapterArgs) (((MessageItem) chapters
						.get(arg2)).args);
				int index = cArgs.sectionId;
				ActivityOldChapterRead.start(this, cArgs.bookId, index);
			} else if (MessageType.kRank == (((MessageItem) chapters.get(arg2)).type)) {
				ActivityGrabBookRank.start(this, clubId);
			}
		} else if (arg0 == postListView) {
			BoardType postType = (((BoardItem) posts.get(arg2)).type);
			if (BoardType.kGrabBookView == postType) {
				ActivityGrabBookChapterList.start(this, clubId);
			} else if (BoardType.kTalkAboutView == postType) {
				ActivityClubPostList.start(this, clubId, clubInfo.getBookName());
			}
		}
	}

	@Override
	public void onAlertLeftClick(View v) {
		alertDialog.setVisibility(View.GONE);
	}

	/**
	 * Opens login for a result and hides the overlay; only a later showLoginDialog shows it again.
	 */
	@Override
	public void onAlertRightClick(View v) {
		Intent i = new Intent(this, ActivityAccountLogin.class);
		startActivityForResult(i, loginRequestCode);
		alertDialog.setVisibility(View.GONE);
	}

	/**
	 * Back first closes a visible login overlay and leaves the screen only when none is showing.
	 */
	@Override
	public void onBackPressed() {
		if (alertDialog != null && alertDialog.getVisibility() == View.VISIBLE) {
			alertDialog.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		a_2.a(this);
	}

	/**
	 * Reloads only when the pooled detail reports stale. onResult dismisses the HUD shown here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		a_2.b(this);
		if (clubInfo.isStale()) {
			ProgressHud.show(this);
			clubInfo.load();
		}
	}
}
