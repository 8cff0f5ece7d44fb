/*
 * Drives ActivityRecommend, the lists tab, against a stub server seeded with three lists. open()
 * builds the activity and waits for its loading dialog to close, after which rows() reads titles
 * by asking each list adapter for every row view. Tests post to the stub directly to add lists as
 * another client, make an endpoint refuse for a while with refuse/restore, and follow started
 * screens with next(), which builds the started activity from its intent. The base class clears
 * the account before each test, so every test here begins logged out.
 */
package cn.velderio.yueduqi.ui.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import cn.velderio.ui.widget.ProgressHud;
import cn.velderio.ui.widget.list.RefreshList;
import cn.velderio.yueduqi.ActivityCollectRecommendlist;
import cn.velderio.yueduqi.ActivityMyRecommendlist;
import cn.velderio.yueduqi.ActivityTagRecommendList;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.ui.account.zhanghao.ActivityAccountLogin;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The lists tab: new and hot lists, paging, tags, reports, the mine panel. */
@RunWith(RobolectricTestRunner.class)
public class RecommendHomeTest extends RecommendTestBase {
	/**
	 * setup() runs the activity through create, start and resume, which starts the first load;
	 * once the loading dialog has closed, the new tab's rows are in the adapter.
	 */
	private ActivityRecommend open() throws Exception {
		ActivityRecommend home = Robolectric.buildActivity(ActivityRecommend.class).setup().get();
		waitFor(() -> !home.loadingDialog.isShowing());
		return home;
	}

	@Test
	public void newAndHotTabsListTheServersListsAndTheFooterLoadsMore() throws Exception {
		ActivityRecommend home = open();
		RefreshList list = home.findViewById(R.id.list_view);
		assertEquals(Arrays.asList("林秋作品集", "都市夜读", "远行的少年"), rows(list, R.id.recommend_item_title));
		// Switching tabs reloads the same three lists in another order, and waits on the dialog
		// again for that reply.
		home.findViewById(R.id.favorite_tab).performClick();
		waitFor(() -> !home.loadingDialog.isShowing());
		assertEquals(Arrays.asList("都市夜读", "远行的少年", "林秋作品集"), rows(list, R.id.recommend_item_title));

		// Ten lists posted straight to the stub under another device id; the app sees them only by
		// reloading from the server.
		for (int i = 1; i <= 10; i++) {
			post("/create_recommend.php", new JSONObject().put("title", "新书单" + i).put("device_id", "another-phone"));
		}
		home.findViewById(R.id.follow_tab).performClick();
		home.onLoadMore(); // what releasing a pull does
		// The reload gives a first page of 10 rows, newest first, so the tenth list posted heads
		// the list.
		waitFor(() -> rows(list, R.id.recommend_item_title).size() == 10);
		assertEquals("新书单10", rows(list, R.id.recommend_item_title).get(0));
		assertEquals("加载更多", text(home, R.id.pull_refresh_header_textView));
		// The footer loads the next page: 10 posted lists plus the 3 seeded ones give 13 rows.
		home.findViewById(R.id.load_more).performClick();
		waitFor(() -> rows(list, R.id.recommend_item_title).size() == 13);
	}

	@Test
	public void aRefusedRefreshKeepsTheListsShownAndIsAFailure() throws Exception {
		ActivityRecommend home = open();
		RefreshList list = home.findViewById(R.id.list_view);
		List<String> shown = rows(list, R.id.recommend_item_title);
		assertFalse(shown.isEmpty());
		// A Boolean holder stays null until the listener fires, so the wait can tell no reply yet
		// from a failed one.
		Boolean[] ok = new Boolean[1];
		home.recommendRepo.getNewShelf().addListener((shelf, more, success) -> ok[0] = success);
		// refuse returns the endpoint's normal handler, and finally puts it back even if the wait
		// times out, so later tests see a working stub.
		var original = refuse("/query_recommend_list.php");
		try {
			home.onLoadMore(); // what releasing a pull does
			waitFor(() -> ok[0] != null);
		} finally {
			restore("/query_recommend_list.php", original);
		}
		// A refused reload must keep the rows already shown rather than clear them, and must still
		// report failure to listeners.
		assertEquals(shown, rows(list, R.id.recommend_item_title));
		assertFalse(ok[0]);
	}

	@Test
	public void theTagTabOpensTheListsOfATagWhereALongPressReports() throws Exception {
		ActivityRecommend home = open();
		home.findViewById(R.id.tag_tab).performClick();
		View tags = home.findViewById(R.id.tag_view);
		// The tag tab loads its tags behind a ProgressHud, so the tag view is only checked once
		// that closes.
		waitFor(() -> !ProgressHud.isShowing(home));
		assertTrue(tags.isShown());
		// clickText returns false when no shown view has that text, so the assert fails here
		// instead of at a later wait.
		assertTrue(clickText(tags, "都市"));
		ActivityTagRecommendList tagged = next(home, ActivityTagRecommendList.class);
		waitFor(() -> !ProgressHud.isShowing(tagged));
		ListView list = tagged.findViewById(R.id.tag_recommend_list);
		assertEquals(Arrays.asList("都市夜读"), rows(list, R.id.recommend_list_item_title));

		// The listener is called directly with a null view; this ListView has no pull header, so
		// the first list is position 0.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Item 0 of the long-press dialog sends the report; 5002 is the id another test pairs with
		// this list.
		chooseInDialog(0);
		waitFor(() -> "举报成功！".equals(toast()));
		List<JSONObject> reports = server.received("/user_report_recommend.php");
		assertEquals(5002, reports.get(reports.size() - 1).getInt("rid"));
	}

	@Test
	public void aLongPressOnAListReportsIt() throws Exception {
		ActivityRecommend home = open();
		RefreshList list = home.findViewById(R.id.list_view);
		// The first list's id is read from the repository, so the test needs no seeded id for it.
		int first = home.recommendRepo.getNewShelf().getBook(0).getId();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0); // row 0 is the pull header
		chooseInDialog(0);
		waitFor(() -> "举报成功！".equals(toast()));
		List<JSONObject> reports = server.received("/user_report_recommend.php");
		assertEquals(first, reports.get(reports.size() - 1).getInt("rid"));

		// The same header offset of 1 applies to an item click, which opens the info screen for
		// that list.
		list.performItemClick(null, 1, 0);
		assertEquals(first, next(home, ActivityRecommendInfo.class).bookList.getId());
	}

	@Test
	public void theMinePanelCountsTheListsAndCreatingNeedsALogin() throws Exception {
		ActivityRecommend home = open();
		home.findViewById(R.id.hot_tab).performClick();
		assertTrue(home.findViewById(R.id.book_create).isShown());
		// Both counts are zero because the test starts logged out with no lists of its own.
		assertEquals("0", text(home, R.id.my_list_count));
		assertEquals("0", text(home, R.id.follow_list_count));
		// next() fails with an AssertionError when the started screen is of another class.
		home.findViewById(R.id.my_list_container).performClick();
		next(home, ActivityMyRecommendlist.class);
		home.findViewById(R.id.collect_list_container).performClick();
		next(home, ActivityCollectRecommendlist.class);

		// While logged out, create shows the login panel instead of starting the create screen.
		home.findViewById(R.id.bn_create).performClick();
		assertTrue(home.loginPanel.isShown());
		home.loginPanel.findViewById(R.id.dialog_confirm).performClick();
		assertEquals(ActivityAccountLogin.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// After logging in, the RESULT_OK handed back for the login screen lets the pending create
		// go on; a second tap then opens the create screen straight away.
		login(member("书友甲"));
		shadowOf(home).receiveResult(new android.content.Intent(home, ActivityAccountLogin.class), Activity.RESULT_OK, null);
		next(home, ActivityCreateRecommend.class);
		home.findViewById(R.id.bn_create).performClick();
		next(home, ActivityCreateRecommend.class);
	}
}
