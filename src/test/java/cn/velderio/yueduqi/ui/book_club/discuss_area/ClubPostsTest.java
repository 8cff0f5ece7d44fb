/*
 * Robolectric tests of a club's post list and of its publish and detail screens, run against the
 * stub server after Clubs.freshState. openPosts starts the list with a book id and name and waits
 * for the first load. post adds a post for any member straight on the server, with a body derived
 * from the title. The tests cover four things: the publish form's checks and login prompt, paging
 * of the new-posts tab through its footer, the hot tab's ordering, and a post deleted on its own
 * page leaving the list once the result is passed back.
 */
package cn.velderio.yueduqi.ui.book_club.discuss_area;

import static cn.velderio.yueduqi.ui.book_club.Clubs.call;
import static cn.velderio.yueduqi.ui.book_club.Clubs.row;
import static cn.velderio.yueduqi.ui.book_club.Clubs.rows;
import static cn.velderio.yueduqi.ui.book_club.Clubs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.velderio.res.ViewIds;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.StubServerTest;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.ui.account.Screens;
import cn.velderio.yueduqi.ui.account.zhanghao.ActivityAccountLogin;
import cn.velderio.yueduqi.ui.book_club.Clubs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ClubEndpoints;

/** A club's post list: the two tabs, paging, publishing a post. */
@RunWith(RobolectricTestRunner.class)
public class ClubPostsTest extends StubServerTest {
	@Before
	public void fresh() throws Exception {
		Clubs.freshState(server);
	}

	/**
	 * Waits until the progress hub is gone, so callers see the first page already loaded.
	 */
	static ActivityClubPostList openPosts(int bid, String name) throws Exception {
		Intent intent = new Intent().putExtra("book id", bid).putExtra("book name", name);
		ActivityClubPostList posts = Robolectric.buildActivity(ActivityClubPostList.class, intent).setup().get();
		waitFor(() -> posts.findViewById(ViewIds.view_progress_hub) == null);
		return posts;
	}

	/**
	 * Each post's body is its title followed by 的正文, so tests only have to name the title.
	 */
	static void post(String token, int cid, String title) throws Exception {
		call(server, "/add_post.php", new JSONObject().put("token", token).put("cid", cid).put("title", title).put("text", title + "的正文"));
	}

	@Test
	public void aMemberPublishesAPostAndTheListShowsIt() throws Exception {
		Clubs.logIn(server, "13900000101", "阿远");
		ActivityClubPostList posts = openPosts(101, "山河远行");
		ListView list = (ListView) posts.findViewById(R.id.bookPostList);
		// A fresh club has no posts, so the empty tip is visible before anything is published.
		assertEquals(View.VISIBLE, posts.findViewById(R.id.textEmptyListTip).getVisibility());

		posts.findViewById(R.id.bnNavbarRight).performClick();
		ActivityPublishClubPost publish = Screens.next(posts, ActivityPublishClubPost.class);
		// The form checks the title first and the content second, each with its own toast. No
		// add_post request goes out until both are filled.
		publish.findViewById(R.id.send).performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) publish.findViewById(R.id.title)).setText("古城外的篝火");
		publish.findViewById(R.id.send).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(server.received("/add_post.php").isEmpty());
		((EditText) publish.findViewById(R.id.content)).setText("少年为什么要点起篝火？");
		publish.findViewById(R.id.send).performClick();
		// The publish screen finishes once the server accepts the post. The request carries cid
		// 101, taken from the list's book id.
		waitFor(() -> publish.isFinishing());
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		assertEquals(101, server.received("/add_post.php").get(0).getInt("cid"));

		// Passing the publish screen's result back to the list makes it show the new post, with
		// zero comments.
		Screens.passResult(posts, publish);
		waitFor(() -> rows(list) == 1);
		View first = row(list, 0);
		assertEquals("古城外的篝火", text(first, R.id.bookPostTitle));
		assertEquals("少年为什么要点起篝火？", text(first, R.id.bookPostContent));
		assertEquals("阿远", text(first, R.id.bookPoster));
		assertEquals("0", text(first, R.id.commentCount));
		assertEquals(View.GONE, posts.findViewById(R.id.textEmptyListTip).getVisibility());
	}

	@Test
	public void publishingAsksALoggedOutMemberToLogInFirst() throws Exception {
		// The screen is started on its own, with only a forum id and no login. Send then asks to
		// log in, and confirming opens the login screen. No post is sent, and the form stays open.
		ActivityPublishClubPost publish = Robolectric.buildActivity(ActivityPublishClubPost.class,
				new Intent().putExtra("forum id", 101L)).setup().get();
		((EditText) publish.findViewById(R.id.title)).setText("标题");
		((EditText) publish.findViewById(R.id.content)).setText("内容");
		publish.findViewById(R.id.send).performClick();
		Clubs.confirm(publish, true);
		assertEquals(ActivityAccountLogin.class.getName(), shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
		assertTrue(server.received("/add_post.php").isEmpty());
		assertTrue(!publish.isFinishing());
	}

	@Test
	public void newPostsPageFromTheFooterAndTheHotTabPutsTheMostCommentedFirst() throws Exception {
		// Twenty-one posts go to club 101 and one to club 102, which the list must leave out.
		// posts.get(1) is the second post made, 帖子2, and it gets the only comment.
		String token = Clubs.tokenOf(server, "13900000102", "阿北");
		for (int i = 1; i <= 21; i++) {
			post(token, 101, "帖子" + i);
		}
		post(token, 102, "别的书吧");
		JSONObject second = new JSONObject().put("token", token).put("cid", 101)
				.put("pid", ClubEndpoints.of(server).posts.get(1).getLong("pid")).put("text", "顶");
		call(server, "/add_post_comment.php", second);

		ActivityClubPostList posts = openPosts(101, "山河远行");
		ListView list = (ListView) posts.findViewById(R.id.bookPostList);
		// The first page holds 20 posts, newest first, so 帖子21 leads the list. The adapter's last
		// view is the load-more footer.
		assertEquals(20, rows(list));
		assertEquals("帖子21", text(row(list, 0), R.id.bookPostTitle));
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("加载更多", text(footer, R.id.bnListfooterBn));
		assertEquals(View.VISIBLE, footer.getVisibility());
		// The footer loads the one remaining post, 帖子1, through a second request whose direction
		// is -1.
		footer.performClick();
		waitFor(() -> rows(list) == 21);
		assertEquals("帖子1", text(row(list, 20), R.id.bookPostTitle));
		assertEquals(-1, server.received("/get_post_list.php").get(1).getInt("direction"));

		// Switching to the hot tab hides the new-posts list and asks from offset 0. The commented
		// 帖子2 comes first.
		posts.findViewById(R.id.ckPostHot).performClick();
		ListView hot = (ListView) posts.findViewById(R.id.bookHotPostList);
		waitFor(() -> rows(hot) == 20);
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("帖子2", text(row(hot, 0), R.id.bookPostTitle));
		assertEquals("1", text(row(hot, 0), R.id.commentCount));
		assertEquals(0, server.received("/get_hot_post_list.php").get(0).getInt("offset"));
	}

	@Test
	public void aPostDeletedOnItsPageLeavesTheList() throws Exception {
		Clubs.logIn(server, "13900000103", "阿远");
		// The post is added on the server with the logged-in app's own token, so the member who
		// opens it is its author.
		post(AccountManager.getInstance().getToken(), 101, "要删的帖子");
		long pid = ClubEndpoints.of(server).posts.get(0).getLong("pid");
		ActivityClubPostList posts = openPosts(101, "山河远行");
		ListView list = (ListView) posts.findViewById(R.id.bookPostList);
		assertEquals(1, rows(list));
		row(list, 0).performClick();
		ActivityClubPostInfoShow detail = Screens.next(posts, ActivityClubPostInfoShow.class);
		waitFor(() -> detail.findViewById(ViewIds.view_progress_hub) == null);

		// Deleting asks for confirmation first. It then sends delete_post with the club and post
		// ids, and finishes the detail screen with a toast.
		detail.findViewById(R.id.ll_delete).performClick();
		Clubs.confirm(detail, true);
		waitFor(() -> detail.isFinishing());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(ClubEndpoints.of(server).posts.isEmpty());
		JSONObject asked = server.received("/delete_post.php").get(0);
		assertEquals(101, asked.getLong("cid"));
		assertEquals(pid, asked.getLong("pid"));
		// The row leaves the list only once the detail screen's result is passed back.
		Screens.passResult(posts, detail);
		assertEquals(0, rows(list));
	}
}
