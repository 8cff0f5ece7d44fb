/*
 * Robolectric tests of the club tab list and of one club's page, run against the stub server.
 * Before each test, Clubs.freshState resets the server's clubs, the request log, the account and
 * the club singletons. The helpers do three jobs: open a club page and wait until it has settled,
 * pull a list with a synthetic down, move and up touch, and tell a loaded cover from the
 * placeholder by its height. Each test checks what a screen shows once the server has replied, and
 * which activity a tap starts, read from the shadow's next started intent.
 */
package cn.velderio.yueduqi.ui.book_club;

import static cn.velderio.yueduqi.ui.book_club.Clubs.row;
import static cn.velderio.yueduqi.ui.book_club.Clubs.rows;
import static cn.velderio.yueduqi.ui.book_club.Clubs.tapRow;
import static cn.velderio.yueduqi.ui.book_club.Clubs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velderio.res.ViewIds;
import cn.velderio.yueduqi.BookshelfTest;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.StubServerTest;
import cn.velderio.yueduqi.ui.account.ActivityPersonalCenter;
import cn.velderio.yueduqi.ui.account.Screens;
import cn.velderio.yueduqi.ui.account.zhanghao.ActivityAccountLogin;
import cn.velderio.yueduqi.ui.ad.ActivityAdAppList;
import cn.velderio.yueduqi.ui.book_club.discuss_area.ActivityClubPostList;

import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.ClubEndpoints;

/** The club tab and a club's page: follow, its rows and boards. */
@RunWith(RobolectricTestRunner.class)
public class BookClubTest extends StubServerTest {
	/**
	 * Without this reset the club list and detail pool singletons would keep the data of an
	 * earlier test.
	 */
	@Before
	public void fresh() throws Exception {
		Clubs.freshState(server);
	}

	/**
	 * Waits until three things hold: the title carries the 吧 suffix, the posts text is non-empty
	 * and the progress hub is gone. Only then are callers' assertions safe from a half-loaded
	 * page.
	 */
	static ActivityBookClubInfo openClub(int bid, String name) throws Exception {
		Intent intent = new Intent().putExtra("book club id", bid).putExtra("book club name", name);
		ActivityBookClubInfo club = Robolectric.buildActivity(ActivityBookClubInfo.class, intent).setup().get();
		waitFor(() -> text(club, R.id.single_item_title).equals(name + "吧") && !text(club, R.id.posts).isEmpty()
				&& club.findViewById(ViewIds.view_progress_hub) == null);
		return club;
	}

	/**
	 * All three events share x 10 and start time t. The move and the up come 50 and 100 ms later,
	 * lowered by distance. The tests use 400 to pass the refresh threshold and 20 to stay short of
	 * it.
	 */
	static void pull(ListView list, float distance) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
	}

	/** Shows a book's cover from the stub server (60x80), not the placeholder. */
	static boolean showsCover(View image) {
		// Server covers are 60x80, so a bitmap 80 high means the server image has replaced the
		// placeholder. Any other drawable, or any other height, counts as not shown.
		Drawable shown = ((ImageView) image).getDrawable();
		return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() != null
				&& ((BitmapDrawable) shown).getBitmap().getHeight() == 80;
	}

	@Test
	public void clubTabListsTheShelfBooksClubsAndRefreshesOnAPull() throws Exception {
		ActivityController<ActivityBookClubList> controller = Robolectric.buildActivity(ActivityBookClubList.class).setup();
		ActivityBookClubList tab = controller.get();
		ListView list = (ListView) tab.findViewById(R.id.list);
		// With an empty shelf, the first query leads to the empty prompt and the list stays
		// hidden.
		waitFor(() -> server.received("/query_book_clubs.php").size() == 1);
		waitFor(() -> tab.findViewById(R.id.book_club_empty_prompt).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());

		// A changed shelf makes the list stale, so coming back asks for the clubs again.
		BookshelfTest.addOnlineBook(101);
		BookshelfTest.addOnlineBook(102);
		// Pausing and resuming makes the tab see the changed shelf and send a second query, with
		// both book ids in bids.
		controller.pause().resume();
		waitFor(() -> rows(list) == 2);
		assertEquals(View.GONE, tab.findViewById(R.id.book_club_empty_prompt).getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, server.received("/query_book_clubs.php").get(1).getJSONArray("bids").length());
		// Row order is not fixed, so the row for 城市之光吧 is found by its name before its fields are
		// read.
		View city = null;
		for (int i = 0; i < 2; i++) {
			if (text(row(list, i), R.id.bookclubName).equals("城市之光吧")) {
				city = row(list, i);
			}
		}
		assertEquals("关注：0", text(city, R.id.focusNumber));
		assertEquals("完结", text(city, R.id.grabLabel));
		assertEquals(View.GONE, city.findViewById(R.id.layoutFocus).getVisibility());
		waitFor(() -> showsCover(row(list, 0).findViewById(R.id.imgBookCover)));

		// Pulling the list down past its header reloads it and folds the header back.
		TextView tips = (TextView) list.getAdapter().getView(0, null, list).findViewById(ViewIds.head_tipsTextView);
		// The tips text belongs to the header row at adapter position 0. It turns to the
		// refreshing text as soon as the long pull is released. It goes back to the pull hint once
		// the third query has been answered.
		pull(list, 400);
		assertEquals("正在刷新...", tips.getText().toString());
		waitFor(() -> server.received("/query_book_clubs.php").size() == 3);
		waitFor(() -> tips.getText().toString().equals("下拉刷新"));
		// A short pull does nothing.
		pull(list, 20);
		// A 20-pixel pull leaves both the hint and the query count of three unchanged.
		assertEquals("下拉刷新", tips.getText().toString());
		assertEquals(3, server.received("/query_book_clubs.php").size());

		// Tapping the first row starts the club page with the club name without its 吧 suffix; the
		// page adds the suffix back to its title.
		tapRow(list, 0);
		Intent open = shadowOf(tab).getNextStartedActivity();
		assertEquals(ActivityBookClubInfo.class.getName(), open.getComponent().getClassName());
		assertEquals(text(row(list, 0), R.id.bookclubName), open.getStringExtra("book club name") + "吧");
		ActivityBookClubInfo club = Robolectric.buildActivity(ActivityBookClubInfo.class, open).setup().get();
		waitFor(() -> showsCover(club.findViewById(R.id.cover)));
		// The shuzhai button opens the ad app list, and the login button on the tab opens the
		// personal center.
		tab.findViewById(R.id.shuzhai).performClick();
		assertEquals(ActivityAdAppList.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		tab.findViewById(R.id.login_book_club_list).performClick();
		assertEquals(ActivityPersonalCenter.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void followAsksALoggedOutMemberToLogInThenFollowsAndUnfollows() throws Exception {
		ActivityBookClubInfo club = openClub(101, "山河远行");
		assertEquals("关注：0", text(club, R.id.followers));
		assertEquals("关注该吧", text(club, R.id.follow));

		// When logged out, follow shows a login question. Confirming it starts the login screen
		// and sends no attention request.
		club.findViewById(R.id.follow).performClick();
		FrameLayout overlay = (FrameLayout) club.findViewById(R.id.login);
		assertTrue(Clubs.showsText(overlay, "关注书吧需先登录，是否登录？"));
		Clubs.confirm(club, true);
		assertEquals(ActivityAccountLogin.class.getName(), shadowOf(club).getNextStartedActivity().getComponent().getClassName());
		assertTrue(server.received("/set_book_club_attention.php").isEmpty());

		// After a real login the same button follows and then unfollows. The server's attention
		// set for this member goes from {101} to empty. The second attention request carries
		// attention 0.
		long mid = Clubs.logIn(server, "13900000001", "阿远");
		club.findViewById(R.id.follow).performClick();
		waitFor(() -> text(club, R.id.follow).equals("取消关注"));
		assertEquals("关注：1", text(club, R.id.followers));
		assertEquals(Set.of(101), ClubEndpoints.of(server).attention.get(mid));

		club.findViewById(R.id.follow).performClick();
		waitFor(() -> text(club, R.id.follow).equals("关注该吧"));
		assertEquals("关注：0", text(club, R.id.followers));
		assertTrue(ClubEndpoints.of(server).attention.get(mid).isEmpty());
		assertEquals(0, server.received("/set_book_club_attention.php").get(1).getInt("attention"));
	}

	@Test
	public void topAndBoardRowsOpenTheRankTheChaseListAndThePosts() throws Exception {
		ActivityBookClubInfo club = openClub(102, "城市之光");
		ListView top = (ListView) club.findViewById(R.id.listview1);
		ListView board = (ListView) club.findViewById(R.id.listview2);
		assertEquals(2, rows(top));
		assertEquals("欢迎来到城市之光吧", text(row(top, 0), R.id.top_text));
		assertEquals("讨论区", text(row(board, 1), R.id.boards_title));
		// A completed book has nothing left to grab or vote on.
		assertEquals(View.GONE, club.findViewById(R.id.publish_new_chapter).getVisibility());
		assertEquals(View.GONE, club.findViewById(R.id.vote).getVisibility());

		// The second top row opens the rank with club id 102, while the first, the welcome row,
		// starts nothing. The board rows open the chase list and the posts, the posts with the
		// book name.
		tapRow(top, 1);
		Intent rank = shadowOf(club).getNextStartedActivity();
		assertEquals(ActivityGrabBookRank.class.getName(), rank.getComponent().getClassName());
		assertEquals(102, rank.getIntExtra("book club id", 0));
		tapRow(top, 0);
		assertEquals(null, shadowOf(club).getNextStartedActivity());
		tapRow(board, 0);
		assertEquals(ActivityGrabBookChapterList.class.getName(), shadowOf(club).getNextStartedActivity().getComponent().getClassName());
		tapRow(board, 1);
		Intent posts = shadowOf(club).getNextStartedActivity();
		assertEquals(ActivityClubPostList.class.getName(), posts.getComponent().getClassName());
		assertEquals("城市之光", posts.getStringExtra("book name"));
		// Without forum data the bar entry stays hidden.
		assertFalse(club.findViewById(R.id.tab_icon3).isShown());
	}
}
