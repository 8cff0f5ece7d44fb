/*
 * Checks what one member sees of another member's page, shelf and recommend lists, and how the
 * owner's privacy switch hides the shelf from others. Before each test a fresh viewing account is
 * set up, and a separate member is seeded on the stub server, logged in through the server API for
 * a token, and given one shelf book and one recommend list. The tests then open the screens and
 * wait for their asynchronous loads before reading any views.
 */
package cn.velderio.yueduqi.ui.account.zhanghao;

import static cn.velderio.yueduqi.ui.account.Screens.click;
import static cn.velderio.yueduqi.ui.account.Screens.next;
import static cn.velderio.yueduqi.ui.account.Screens.text;
import static cn.velderio.yueduqi.ui.account.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.velderio.util.DateFormatter;
import cn.velderio.yueduqi.ActivityBookInfo;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.StubServerTest;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.ui.account.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AccountEndpoints;

/** Another member's page, their shelf and recommend lists, and the privacy that hides them. */
@RunWith(RobolectricTestRunner.class)
public class VisitTest extends StubServerTest {
	/**
	 * Static, so it keeps counting across the tests of this class and each setup seeds a new
	 * phone: 13600001000, then 13600001001, and so on.
	 */
	static int round;
	/**
	 * The member id that addMember returns; screens receive it as the uid to show.
	 */
	long other;
	String otherPhone;

	@Before
	public void anotherMemberWithAShelfAndAList() throws Exception {
		Screens.freshAccount();
		otherPhone = "1360000" + (1000 + round++);
		other = AccountEndpoints.addMember(server, otherPhone, "pw", "书友");
		// The password is sent through DateFormatter.encode, and the returned token authorises the
		// two seeding calls that follow.
		String token = AccountEndpoints.call(server, "/phone_login.php",
				new JSONObject().put("phone", otherPhone).put("pw", DateFormatter.encode("pw"))).getString("token");
		JSONObject book = server.seed.getJSONArray("books").getJSONObject(0);
		// The book's chapter fields set here are what the shelf row later shows as its unread
		// count and latest chapter.
		AccountEndpoints.call(server, "/modify_member_bookshelf.php", new JSONObject().put("token", token).put("items", new JSONArray()
				.put(new JSONObject().put("id", book.getInt("id")).put("n", book.getString("name")).put("cs", 1).put("rci", 2)
						.put("cc", 10).put("lcn", "第十章"))));
		AccountEndpoints.call(server, "/member_create_recommend.php", new JSONObject().put("token", token).put("title", "我的武侠书单").put("intro", "十本"));
	}

	/**
	 * The list is measured and laid out in a 480 by 2000 box so that it creates child views for
	 * its rows; callers run this on every poll, so rows that arrive later are laid out too.
	 */
	static ListView listOf(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.list);
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list;
	}

	@Test
	public void theirPageShowsTheProfileTheShelfAndTheLists() throws Exception {
		// start is called with the application context, and the intent it fired is taken from the
		// application's shadow to build the screen, so the intent that start builds is the one
		// under test.
		ActivityPersonalHomePage.start(RuntimeEnvironment.getApplication(), other);
		ActivityPersonalHomePage page = Robolectric.buildActivity(ActivityPersonalHomePage.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		// The page fills in from the server, so the name is awaited before the gender and the two
		// counts are read.
		waitFor(() -> "书友".equals(text(page, R.id.userName)));
		assertEquals("男", text(page, R.id.textSex));
		assertEquals("1", text(page, R.id.bookShelfCount));
		assertEquals("1", text(page, R.id.bookRecommendCount));

		click(page, R.id.bookShelfView);
		ActivityPersonalBookList shelf = next(page, ActivityPersonalBookList.class);
		waitFor(() -> listOf(shelf).getChildCount() == 1);
		JSONObject book = server.seed.getJSONArray("books").getJSONObject(0);
		BookItemView row = (BookItemView) listOf(shelf).getChildAt(0);
		assertEquals(book.getString("name"), ((TextView) row.findViewById(R.id.bookName)).getText().toString());
		assertEquals("7章未读", ((TextView) row.findViewById(R.id.textBookReadStatus)).getText().toString());
		assertEquals("更新至：第十章", ((TextView) row.findViewById(R.id.textBookUpdateStatus)).getText().toString());
		// Clicking the row must open the book page for the seeded book's id.
		listOf(shelf).performItemClick(row, 0, 0);
		android.content.Intent detail = shadowOf(shelf).getNextStartedActivity();
		assertEquals(ActivityBookInfo.class.getName(), detail.getComponent().getClassName());
		assertEquals(book.getInt("id"), detail.getIntExtra("book_id", 0));

		click(page, R.id.bookRecommmendView);
		ActivityPesonalRecommend lists = next(page, ActivityPesonalRecommend.class);
		waitFor(() -> listOf(lists).getChildCount() == 1);
		assertEquals("我的武侠书单", ((TextView) listOf(lists).getChildAt(0).findViewById(R.id.textRecommendTitle)).getText().toString());
	}

	@Test
	public void theOwnerHidesTheShelfFromThePrivacyScreen() throws Exception {
		// Only the owner reaches the privacy screen, so the test logs in as the other member,
		// ignores the callback and waits on isLoggedIn instead.
		AccountManager.getInstance().login(otherPhone, "pw", (ok, message) -> { });
		waitFor(() -> AccountManager.getInstance().isLoggedIn());
		ActivityPersonalHomePageSetting privacy = Robolectric.buildActivity(ActivityPersonalHomePageSetting.class).setup().get();
		CheckBox shelfSwitch = (CheckBox) privacy.findViewById(R.id.bookShelfView);
		// The box must first show the shelf as public, as loaded from the server, before the click
		// turns it off.
		waitFor(shelfSwitch::isChecked);
		shelfSwitch.performClick();
		// The click writes v_bs as 0 on the server while v_br stays 1, so only the shelf flag
		// changed.
		waitFor(() -> server.members.get(other).optInt("v_bs") == 0);
		assertEquals(1, server.members.get(other).optInt("v_br"));

		Activity reopened = Robolectric.buildActivity(ActivityPersonalHomePageSetting.class).setup().get();
		// A reopened screen reads the setting back from the server: the looper is idled and the
		// HUD awaited before the box is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		waitFor(() -> !cn.velderio.ui.widget.ProgressHud.isShowing(reopened));
		assertFalse(((CheckBox) reopened.findViewById(R.id.bookShelfView)).isChecked());

		ActivityPersonalBookList shelf = Robolectric.buildActivity(ActivityPersonalBookList.class,
				new android.content.Intent().putExtra("uid", other)).setup().get();
		// With the shelf hidden, opening it by uid shows the refusal toast and lists nothing.
		waitFor(() -> "对方没有公开书架".equals(toast()));
		assertEquals(0, listOf(shelf).getChildCount());
	}
}
