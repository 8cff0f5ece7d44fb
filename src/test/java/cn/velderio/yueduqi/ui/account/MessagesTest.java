/*
 * Robolectric tests for the message centre, system messages, the member's own posts and their
 * replies, and the unread badges on the personal centre. Before each test two new members are
 * added to the stub server, the first posts in the first seeded book's club and the second
 * comments on that post, all through the stub's endpoints, and then the app logs in as the first.
 * Tests open screens, poll MessageCenter until the server's data has arrived, and read list rows
 * through row(), which forces the ListView to lay out.
 */
package cn.velderio.yueduqi.ui.account;

import static cn.velderio.yueduqi.ui.account.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.velderio.util.DateFormatter;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.StubServerTest;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.ui.book_club.discuss_area.ActivityClubPostInfoShow;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.AccountEndpoints;

/** Replies to the member, system messages, the member's own posts and comments, and the badges. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends StubServerTest {
	/**
	 * Shared by all tests so each Before call builds new phone numbers: with round 0, me is
	 * 13700001000 and other is 13700002000, and round then becomes 1.
	 */
	static int round;
	/**
	 * Per-test phone numbers of the poster and the commenter, the post id and the club id, set in
	 * the Before method.
	 */
	String me, other;
	long pid;
	int cid;

	/**
	 * Calls a stub endpoint directly, bypassing the app, to set up server-side data.
	 */
	static JSONObject call(String path, JSONObject req) throws Exception {
		return AccountEndpoints.call(server, path, req);
	}

	static String tokenOf(String phone, String password) throws Exception {
		// The password is sent through DateFormatter.encode, the same encoding the member record
		// stores, and a fresh token comes back on every call.
		return call("/phone_login.php", new JSONObject().put("phone", phone).put("pw", DateFormatter.encode(password))).getString("token");
	}

	/** I post in a club and log in; another member comments on my post. */
	@Before
	public void aMemberRepliesToMyPost() throws Exception {
		Screens.freshAccount();
		me = "1370000" + (1000 + round);
		other = "1370000" + (2000 + round++);
		AccountEndpoints.addMember(server, me, "pw", "楼主");
		AccountEndpoints.addMember(server, other, "pw", "路人");
		// Uses the id of the first seeded book as the club to post in.
		cid = server.seed.getJSONArray("books").getJSONObject(0).getInt("id");
		call("/add_post.php", new JSONObject().put("token", tokenOf(me, "pw")).put("cid", cid).put("title", "第一章好看").put("text", "大家觉得呢"));
		// get(0) returns a plain Object, so the entry is turned back into a JSONObject through its
		// string form to read pid.
		pid = new JSONObject(call("/get_my_posts.php", new JSONObject().put("token", tokenOf(me, "pw"))).getJSONArray("posts").get(0).toString()).getLong("pid");
		call("/add_post_comment.php", new JSONObject().put("token", tokenOf(other, "pw")).put("cid", cid).put("pid", pid).put("text", "同意"));
		AccountManager.getInstance().login(me, "pw", (ok, message) -> { });
		waitFor(() -> AccountManager.getInstance().isLoggedIn());
	}

	/**
	 * Measures and lays the list out at 480 by 2000 so the ListView creates its row views, then
	 * returns the row at that index. With the list scrolled to the top, index 0 is the first item;
	 * when there are fewer rows it returns null, which the instanceof waits below treat as not
	 * ready.
	 */
	static View row(android.app.Activity list, int position) {
		ListView view = (ListView) list.findViewById(R.id.list);
		view.measure(0, 0);
		view.layout(0, 0, 480, 2000);
		return view.getChildAt(position);
	}

	@Test
	public void theReplyShowsAsABadgeThenInTheMessageCenterWhichOpensThePost() throws Exception {
		ActivityPersonalCenter hub = Robolectric.buildActivity(ActivityPersonalCenter.class).setup().get();
		// Before any unread counts have arrived, the badge view is hidden.
		assertEquals(View.INVISIBLE, hub.findViewById(R.id.user_nick_name).getVisibility());
		// The re-auth the app makes on resume brings the unread counts.
		AccountManager.getInstance().fetchUserInfo();
		// fetchUserInfo is asynchronous; the reply badge stays null until its answer has been
		// applied.
		waitFor(() -> Reader.getInstance().getMessageCenter().getReplyBadge() != null);
		assertEquals("1", text(hub, R.id.user_nick_name));
		assertEquals("1", text(hub, R.id.user_signature));
		// The total of 2 is the one reply plus the one system message.
		assertEquals("2", Reader.getInstance().getMessageCenter().getTotalBadge());

		ActivityMessageCenter center = Robolectric.buildActivity(ActivityMessageCenter.class).setup().get();
		// The centre's reply badge is hidden again once the message centre is open.
		assertEquals(View.INVISIBLE, hub.findViewById(R.id.user_nick_name).getVisibility());
		waitFor(() -> Reader.getInstance().getMessageCenter().getReplies().size() == 1);
		View notice = row(center, 0);
		assertEquals("路人", ((android.widget.TextView) notice.findViewById(R.id.user_name)).getText().toString());
		assertEquals("同意", ((android.widget.TextView) notice.findViewById(R.id.reply_text)).getText().toString());
		assertEquals("回复了我的帖子：第一章好看", ((android.widget.TextView) notice.findViewById(R.id.action)).getText().toString());
		notice.performClick();
		Intent opened = shadowOf(center).getNextStartedActivity();
		assertEquals(ActivityClubPostInfoShow.class.getName(), opened.getComponent().getClassName());
		// The post opens scrolled to the comment; -1 is the value returned when the extra is
		// missing, so a positive value means a comment id was passed.
		assertTrue(opened.getLongExtra("scrollToCommentId", -1) > 0);

		// Read now: the next re-auth brings only the unread system message.
		AccountManager.getInstance().fetchUserInfo();
		waitFor(() -> "1".equals(Reader.getInstance().getMessageCenter().getTotalBadge()));
		// Once read, the reply badge is null again, not "0".
		assertNull(Reader.getInstance().getMessageCenter().getReplyBadge());
	}

	@Test
	public void systemMessagesAndMyPostsAndCommentsAreListed() throws Exception {
		// The stub greets each new member with one system message that contains the member's name.
		ActivitySystemMessageCenter system = Robolectric.buildActivity(ActivitySystemMessageCenter.class).setup().get();
		waitFor(() -> Reader.getInstance().getMessageCenter().getMessages().size() == 1);
		assertEquals("欢迎加入阅读器，楼主！", ((android.widget.TextView) row(system, 0).findViewById(R.id.content)).getText().toString());
		// Opened again, it lists them again.
		Robolectric.buildActivity(ActivitySystemMessageCenter.class).setup();
		waitFor(() -> Reader.getInstance().getMessageCenter().getMessages().size() == 1);

		ActivityMyPublishClubPost posts = Robolectric.buildActivity(ActivityMyPublishClubPost.class).setup().get();
		// Rows may be null or a different view until the posts arrive, so the test waits for a
		// MyPublishClubPostView in the first row.
		waitFor(() -> row(posts, 0) instanceof MyPublishClubPostView);
		View post = row(posts, 0);
		assertEquals("第一章好看", ((android.widget.TextView) post.findViewById(R.id.title)).getText().toString());
		// The count of 1 is the comment the other member added in the Before method.
		assertEquals("1", ((android.widget.TextView) post.findViewById(R.id.post_all_count)).getText().toString());
		post.performClick();
		assertEquals(ActivityClubPostInfoShow.class.getName(), shadowOf(posts).getNextStartedActivity().getComponent().getClassName());

		// The reply list shows the current member's own comments, so the test switches to the
		// member who commented.
		AccountManager.getInstance().logout();
		AccountManager.getInstance().login(other, "pw", (ok, message) -> { });
		waitFor(() -> AccountManager.getInstance().isLoggedIn());
		ActivityMyReplyClubPost replies = Robolectric.buildActivity(ActivityMyReplyClubPost.class).setup().get();
		waitFor(() -> row(replies, 0) instanceof MyReplyClubPostView);
		assertEquals("回复：同意", ((android.widget.TextView) row(replies, 0).findViewById(R.id.title)).getText().toString());
		assertEquals("原帖：第一章好看", ((android.widget.TextView) row(replies, 0).findViewById(R.id.content)).getText().toString());
	}
}
