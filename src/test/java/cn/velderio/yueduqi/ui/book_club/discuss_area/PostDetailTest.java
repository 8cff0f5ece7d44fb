/*
 * Drives the club post screen and the comment screen against the stub server, checking both what
 * the screens render and which request bodies reach the server. Every test starts from the state
 * Clubs.freshState leaves. It then seeds posts, comments and replies, either through the screens
 * with send or directly with call and the as helper. It opens a screen with openOnlyPost or
 * ActivityCommentShow.startComment. Server-side checks read ClubEndpoints.of(server) for stored
 * posts, comments, replies and reports, and server.received for the bodies posted to a path.
 * Responses arrive asynchronously, so each step that depends on one first waits on a toast text, a
 * row count or a view being shown.
 */
package cn.velderio.yueduqi.ui.book_club.discuss_area;

import static cn.velderio.yueduqi.ui.book_club.Clubs.call;
import static cn.velderio.yueduqi.ui.book_club.Clubs.row;
import static cn.velderio.yueduqi.ui.book_club.Clubs.rows;
import static cn.velderio.yueduqi.ui.book_club.Clubs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.velderio.res.ViewIds;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.StubServerTest;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.model.post.Comment;
import cn.velderio.yueduqi.model.post.CommentImpl;
import cn.velderio.yueduqi.model.post.PostDetail;
import cn.velderio.yueduqi.ui.account.Screens;
import cn.velderio.yueduqi.ui.account.zhanghao.ActivityAccountLogin;
import cn.velderio.yueduqi.ui.account.zhanghao.ActivityPersonalHomePage;
import cn.velderio.yueduqi.ui.book_club.Clubs;
import cn.velderio.yueduqi.ui.widget.EditToolBar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ClubEndpoints;

/** A post's page and a comment's page: comment, reply, reply to a reply, delete, report. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest extends StubServerTest {
	/**
	 * Runs before each test, so the post list holds only what that test seeds.
	 */
	@Before
	public void fresh() throws Exception {
		Clubs.freshState(server);
	}

	/** The club's only post, opened from the post list as a member does. */
	static ActivityClubPostInfoShow openOnlyPost() throws Exception {
		// Club 101 is the cid that as() puts in every direct request, so posts seeded there appear
		// in this list.
		ActivityClubPostList posts = ClubPostsTest.openPosts(101, "山河远行");
		// Row 0 is the wanted post because every test that calls this seeds exactly one post
		// first.
		row((ListView) posts.findViewById(R.id.bookPostList), 0).performClick();
		ActivityClubPostInfoShow detail = Screens.next(posts, ActivityClubPostInfoShow.class);
		// Returned only once the view with id view_progress_hub is gone from the screen, so
		// callers can read title, content and comment rows at once.
		waitFor(() -> detail.findViewById(ViewIds.view_progress_hub) == null);
		return detail;
	}

	/**
	 * Works on both the post screen and the comment screen, since each has an edit_toolbar and a
	 * send view; passing an empty string is how the empty-content toast is checked.
	 */
	static void send(Activity screen, String text) {
		((EditToolBar) screen.findViewById(R.id.edit_toolbar)).getEditText().setText(text);
		screen.findViewById(R.id.send).performClick();
	}

	static long lastId(String path, String key) {
		// Uses the body of the latest request to the path; with no request this throws
		// IndexOutOfBoundsException, and a missing key gives 0 through optLong.
		java.util.List<JSONObject> asked = server.received(path);
		return asked.get(asked.size() - 1).optLong(key);
	}

	/**
	 * The common body for the club endpoints: token picks the acting member, cid is fixed to club
	 * 101 and pid names the post; callers chain cmt_id and text onto the returned object.
	 */
	static JSONObject as(String token, long pid) throws Exception {
		return new JSONObject().put("token", token).put("cid", 101).put("pid", pid);
	}

	/**
	 * The reply rows of one comment sit in this container, both in the post's comment list and on
	 * the comment screen.
	 */
	static ViewGroup subReplies(View commentRow) {
		return (ViewGroup) commentRow.findViewById(R.id.viewCommentSubReplies);
	}

	@Test
	public void aMemberCommentsRepliesAnswersAReplyAndDeletesTheirReply() throws Exception {
		// Logging in through the app makes AccountManager hold this member's token, so the post
		// and everything sent from the screens belongs to the viewer.
		Clubs.logIn(server, "13900000201", "阿远");
		ClubPostsTest.post(AccountManager.getInstance().getToken(), 101, "古城");
		ActivityClubPostInfoShow detail = openOnlyPost();
		assertEquals("古城", text(detail, R.id.title));
		assertEquals("古城的正文", text(detail, R.id.content));
		assertEquals("阿远", text(detail, R.id.name));
		// The reply counter starts at 0 and is checked again after the first comment.
		assertEquals("0", text(detail, R.id.reply));

		// The empty send is checked without any wait, right after the click.
		send(detail, "");
		assertEquals("发送的内容不能为空", ShadowToast.getTextOfLatestToast());
		send(detail, "好看");
		// The success toast marks the end of the asynchronous post; the counter and the list are
		// read only after it.
		waitFor(() -> "评论发布成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", text(detail, R.id.reply));
		ListView comments = (ListView) detail.findViewById(R.id.comment_list);
		assertEquals(1, rows(comments));
		assertEquals("好看", text(row(comments, 0), R.id.bookPostContent));
		// The stored comment supplies pid and cmt_id for the direct reply below.
		JSONObject stored = ClubEndpoints.of(server).comments.get(0);
		assertEquals(101, stored.getLong("cid"));

		// Another member answers the comment meanwhile.
		String north = Clubs.tokenOf(server, "13900000202", "阿北");
		// Added straight through the endpoint under a second member's token, so the post screen
		// never showed it and the comment screen must load it.
		call(server, "/add_comment_reply.php", as(north, stored.getLong("pid")).put("cmt_id", stored.getLong("cmt_id")).put("text", "我也觉得"));

		row(comments, 0).findViewById(R.id.comment).performClick();
		ActivityCommentShow show = Screens.next(detail, ActivityCommentShow.class);
		// The container is checked both for existence and for being shown before its children are
		// counted.
		waitFor(() -> show.findViewById(R.id.viewCommentSubReplies) != null && show.findViewById(R.id.viewCommentSubReplies).isShown());
		ViewGroup replies = (ViewGroup) show.findViewById(R.id.viewCommentSubReplies);
		assertEquals(1, replies.getChildCount());
		// A plain reply renders as the sender's name, a full-width colon, then the text.
		assertEquals("阿北：我也觉得", text(replies.getChildAt(0), R.id.content));

		send(show, "同感");
		waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("阿远：同感", text(replies.getChildAt(1), R.id.content));

		// Tapping a reply answers that reply.
		replies.getChildAt(0).findViewById(R.id.reply).performClick();
		// Tapping the reply button of a reply retargets the send box, and its hint names the
		// member being answered.
		assertEquals("回复阿北", ((EditToolBar) show.findViewById(R.id.edit_toolbar)).getEditText().getHint().toString());
		send(show, "谢谢");
		waitFor(() -> replies.getChildCount() == 3);
		// An answer to a reply renders as sender, the reply word, the target, then the text.
		assertEquals("阿远回复阿北：谢谢", text(replies.getChildAt(2), R.id.content));
		// Stored reply 2 is the answer just sent; its by_un and by_rid point at stored reply 0,
		// the one written by the second member.
		JSONObject answer = ClubEndpoints.of(server).replies.get(2);
		assertEquals("阿北", answer.getString("by_un"));
		assertEquals(ClubEndpoints.of(server).replies.get(0).getLong("rid"), answer.getLong("by_rid"));

		// Deleting the viewer's own plain reply at index 1 leaves two rows on screen and two
		// stored replies.
		replies.getChildAt(1).findViewById(R.id.delete).performClick();
		Clubs.confirm(show, true);
		waitFor(() -> "回复删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, replies.getChildCount());
		assertEquals(2, ClubEndpoints.of(server).replies.size());
		// The delete body carries club 101 and the post's pid as well.
		JSONObject deleted = server.received("/delete_comment_reply.php").get(0);
		assertEquals(101, deleted.getLong("cid"));
		assertEquals(stored.getLong("pid"), deleted.getLong("pid"));
	}

	@Test
	public void anotherMembersPostOffersNoDeleteButCanBeReported() throws Exception {
		String north = Clubs.tokenOf(server, "13900000211", "阿北");
		ClubPostsTest.post(north, 101, "北的帖子");
		long pid = ClubEndpoints.of(server).posts.get(0).getLong("pid");
		call(server, "/add_post_comment.php", as(north, pid).put("text", "沙发"));
		// Logging in as a second member only after seeding makes the viewer differ from the
		// author.
		Clubs.logIn(server, "13900000212", "阿远");

		ActivityClubPostInfoShow detail = openOnlyPost();
		assertEquals(View.GONE, detail.findViewById(R.id.ll_delete).getVisibility());
		View comment = row((ListView) detail.findViewById(R.id.comment_list), 0);
		assertEquals("沙发", text(comment, R.id.bookPostContent));
		assertEquals(View.GONE, comment.findViewById(R.id.delete).getVisibility());

		// The report is sent only after its confirm dialog is accepted, and the stored report
		// refers to the post's pid.
		detail.findViewById(R.id.report).performClick();
		Clubs.confirm(detail, true);
		waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(pid, ClubEndpoints.of(server).reports.get(0).getLong("pid"));

		// Only the started intent is checked; the home page activity is never built.
		detail.findViewById(R.id.ll_author_icon).performClick();
		assertEquals(ActivityPersonalHomePage.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLoggedOutMemberIsAskedToLogInToComment() throws Exception {
		ClubPostsTest.post(Clubs.tokenOf(server, "13900000221", "阿北"), 101, "帖子");
		ActivityClubPostInfoShow detail = openOnlyPost();
		detail.findViewById(R.id.comment).performClick();
		Clubs.confirm(detail, true);
		assertEquals(ActivityAccountLogin.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		send(detail, "想说话");
		Clubs.confirm(detail, false);
		// After the declined prompt, no body was ever posted to add_post_comment.php.
		assertTrue(server.received("/add_post_comment.php").isEmpty());
	}

	@Test
	public void commentsPageFromTheFooterAndShowTwoRepliesEach() throws Exception {
		String north = Clubs.tokenOf(server, "13900000231", "阿北");
		ClubPostsTest.post(north, 101, "热帖");
		long pid = ClubEndpoints.of(server).posts.get(0).getLong("pid");
		// Twelve comments is two more than the first page of ten, so the footer has a page left to
		// load.
		for (int i = 1; i <= 12; i++) {
			call(server, "/add_post_comment.php", as(north, pid).put("text", "评论" + i));
		}
		long first = ClubEndpoints.of(server).comments.get(0).getLong("cmt_id");
		// Three replies under the first comment: two are previewed, so the more-replies label
		// reports 3 − 2 = 1.
		for (int i = 1; i <= 3; i++) {
			call(server, "/add_comment_reply.php", as(north, pid).put("cmt_id", first).put("text", "回复" + i));
		}

		ActivityClubPostInfoShow detail = openOnlyPost();
		ListView comments = (ListView) detail.findViewById(R.id.comment_list);
		// The counter shows all 12 comments, although only 10 rows are listed.
		assertEquals("12", text(detail, R.id.reply));
		assertEquals(10, rows(comments));
		View top = row(comments, 0);
		assertEquals(2 + 2, subReplies(top).getChildCount());
		assertEquals("查看更多1条回复", text(top, R.id.moreRepliesCount));
		// Only the intent for ActivityCommentShow is checked here.
		top.findViewById(R.id.lookMoreReplies).performClick();
		assertEquals(ActivityCommentShow.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		// With a footer added, ListView's adapter is a wrapper whose last position is the footer,
		// so getView there builds the load-more view.
		View footer = comments.getAdapter().getView(comments.getAdapter().getCount() - 1, null, comments);
		footer.findViewById(R.id.load_more).performClick();
		// After the second page the rows reach 12, and the last comment lands at index 11.
		waitFor(() -> rows(comments) == 12);
		assertEquals("评论12", text(row(comments, 11), R.id.bookPostContent));
		assertEquals("热帖的正文", text(detail, R.id.content));
		// Once every comment is loaded the footer is removed.
		assertEquals(0, comments.getFooterViewsCount());
	}

	@Test
	public void aCommentOpenedFromItsIdLoadsItselfAndItsReplies() throws Exception {
		String north = Clubs.tokenOf(server, "13900000241", "阿北");
		ClubPostsTest.post(north, 101, "帖子");
		long pid = ClubEndpoints.of(server).posts.get(0).getLong("pid");
		// The response of the direct call carries the new cmt_id used to build the comment object.
		long cmtId = call(server, "/add_post_comment.php", as(north, pid).put("text", "有人吗")).getLong("cmt_id");
		call(server, "/add_comment_reply.php", as(north, pid).put("cmt_id", cmtId).put("text", "自己顶"));

		// A plain Activity acts as the launching screen, so Screens.next can take the activity it
		// starts.
		Activity messages = Robolectric.buildActivity(Activity.class).setup().get();
		// Only the post id, club 101 and the comment id are known to the screen here.
		PostDetail post = new PostDetail(pid, 101);
		Comment comment = new CommentImpl(cmtId);
		comment.setPost(post);
		ActivityCommentShow.startComment(messages, comment, null, post, false, 1);
		ActivityCommentShow show = Screens.next(messages, ActivityCommentShow.class);
		waitFor(() -> show.findViewById(R.id.viewCommentSubReplies) != null && show.findViewById(R.id.viewCommentSubReplies).isShown());
		assertEquals("有人吗", text(show, R.id.bookPostContent));
		assertEquals("阿北", text(show, R.id.poster));
		assertEquals("阿北：自己顶", text(((ViewGroup) show.findViewById(R.id.viewCommentSubReplies)).getChildAt(0), R.id.content));
	}

	@Test
	public void theAuthorDeletesACommentAndTheCountDrops() throws Exception {
		Clubs.logIn(server, "13900000251", "阿远");
		String mine = AccountManager.getInstance().getToken();
		ClubPostsTest.post(mine, 101, "帖子");
		long pid = ClubEndpoints.of(server).posts.get(0).getLong("pid");
		call(server, "/add_post_comment.php", as(Clubs.tokenOf(server, "13900000252", "阿北"), pid).put("text", "路过"));

		ActivityClubPostInfoShow detail = openOnlyPost();
		ListView comments = (ListView) detail.findViewById(R.id.comment_list);
		// The post's author may remove any comment under it.
		View comment = row(comments, 0);
		// The delete control is VISIBLE for the author even on a comment they did not write.
		assertEquals(View.VISIBLE, comment.findViewById(R.id.delete).getVisibility());
		comment.findViewById(R.id.delete).performClick();
		Clubs.confirm(detail, true);
		waitFor(() -> "评论删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", text(detail, R.id.reply));
		assertEquals(0, rows(comments));
		assertTrue(ClubEndpoints.of(server).comments.isEmpty());
		// The delete body names the post's pid.
		assertEquals(pid, server.received("/delete_post_comment.php").get(0).getLong("pid"));
	}
}
