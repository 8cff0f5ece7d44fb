/*
 * Robolectric tests of a club's chase flow: a member publishes the club's next chapter, others
 * vote on it, and the club page, chase list and rank show the outcome. The UI test logs one member
 * in and drives the screens. Other members act straight on the server through Clubs.call, each
 * with their own token in a body made by the as helper. Club 101 starts with chapter 4 open to
 * grab. Three votes of 1 move it into the chase list and open chapter 5. Three votes of 0 leave
 * chapter 4 open.
 */
package cn.velderio.yueduqi.ui.book_club;

import static cn.velderio.yueduqi.ui.book_club.Clubs.call;
import static cn.velderio.yueduqi.ui.book_club.Clubs.row;
import static cn.velderio.yueduqi.ui.book_club.Clubs.rows;
import static cn.velderio.yueduqi.ui.book_club.Clubs.tapRow;
import static cn.velderio.yueduqi.ui.book_club.Clubs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.velderio.res.ViewIds;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.StubServerTest;
import cn.velderio.yueduqi.ui.account.Screens;
import cn.velderio.yueduqi.ui.account.zhanghao.ActivityPersonalHomePage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Grabbing a club's next chapter: publish it, vote on it, read it in the chase list, the rank. */
@RunWith(RobolectricTestRunner.class)
public class ChaseTest extends StubServerTest {
	@Before
	public void fresh() throws Exception {
		Clubs.freshState(server);
	}

	/**
	 * Builds the body that every direct member call starts from: the member's token and the club
	 * id. Callers add the section id and their own fields.
	 */
	static JSONObject as(String token, int bid) throws Exception {
		return new JSONObject().put("token", token).put("bid", bid);
	}

	@Test
	public void aMemberGrabsTheNextChapterAndTheClubVotesOnIt() throws Exception {
		Clubs.logIn(server, "13900000001", "阿远");
		Intent intent = new Intent().putExtra("book club id", 101).putExtra("book club name", "山河远行");
		ActivityController<ActivityBookClubInfo> controller = Robolectric.buildActivity(ActivityBookClubInfo.class, intent).setup();
		ActivityBookClubInfo club = controller.get();
		// The publish button becomes visible only once the logged-in page has its chase state, so
		// the test waits on it before reading the chapter title.
		waitFor(() -> club.findViewById(R.id.publish_new_chapter).getVisibility() == View.VISIBLE);
		assertEquals("第4章", text(club, R.id.chapter_title));
		assertEquals(View.GONE, club.findViewById(R.id.vote).getVisibility());

		club.findViewById(R.id.publish_new_chapter).performClick();
		ActivityPublishNewChapter publish = Screens.next(club, ActivityPublishNewChapter.class);
		assertEquals("第4章", text(publish, R.id.chapterName));
		// With no body text, send gives a toast instead of publishing.
		publish.findViewById(R.id.send).performClick();
		assertEquals("章节内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) publish.findViewById(R.id.submitContent)).setText("夜色渐深，少年在古城外点起篝火。");
		// The publish screen finishes itself once the server accepts the chapter, so isFinishing
		// is the signal to check the success toast.
		publish.findViewById(R.id.send).performClick();
		waitFor(() -> publish.isFinishing());
		assertEquals("恭喜您抢发成功！", ShadowToast.getTextOfLatestToast());

		// Back on the club page the chapter now waits for the vote.
		controller.pause().resume();
		// On resume the club reloads and shows the vote entry instead of the publish button, with
		// the author's name and a zero count.
		waitFor(() -> club.findViewById(R.id.vote).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, club.findViewById(R.id.publish_new_chapter).getVisibility());
		assertEquals("第4章", text(club, R.id.vote_title));
		assertEquals("阿远", text(club, R.id.view2));
		assertEquals("(0)", text(club, R.id.order1));

		club.findViewById(R.id.vote).performClick();
		ActivityVoteChapter vote = Screens.next(club, ActivityVoteChapter.class);
		// The vote buttons stay disabled until the chapter text has loaded.
		waitFor(() -> vote.findViewById(R.id.correntButton).isEnabled());
		assertEquals("夜色渐深，少年在古城外点起篝火。", text(vote, R.id.chapterText));
		assertEquals("(0)", text(vote, R.id.order1));
		vote.findViewById(R.id.correntButton).performClick();
		// No second vote can be sent while the first is on its way.
		assertFalse(vote.findViewById(R.id.incorrentButton).isEnabled());
		// Waits for both the new count and the removal of the progress hub, so the next tap does
		// not meet the first vote still in flight.
		waitFor(() -> text(vote, R.id.order1).equals("(1)") && vote.findViewById(ViewIds.view_progress_hub) == null);
		assertEquals("(0)", text(vote, R.id.order2));
		// One vote a member.
		vote.findViewById(R.id.incorrentButton).performClick();
		// The server turns the second vote down. The screen shows its message, drops the hub,
		// re-enables the buttons and leaves the reject count at zero.
		waitFor(() -> "您已经投过票了".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(vote.findViewById(ViewIds.view_progress_hub));
		assertTrue(vote.findViewById(R.id.correntButton).isEnabled());
		assertEquals("(0)", text(vote, R.id.order2));

		// Resuming the club page again brings the single vote of 1 into its count.
		controller.pause().resume();
		waitFor(() -> text(club, R.id.order1).equals("(1)"));
		// A second member is too late to grab the same chapter.
		assertEquals(12, call(server, "/publish_chase_section.php",
				as(Clubs.tokenOf(server, "13900000002", "阿北"), 101).put("sid", 10104).put("text", "晚了")).getInt("sd_errno"));
	}

	@Test
	public void anAdoptedChapterJoinsTheChaseListTheRankAndTheTopRows() throws Exception {
		// Sets up the adopted case through the server alone. One author publishes section 10104.
		// Three other members vote 1; their phones are "1390000001" plus i, so they end in 12 to
		// 14.
		String author = Clubs.tokenOf(server, "13900000011", "阿远");
		call(server, "/publish_chase_section.php", as(author, 101).put("sid", 10104).put("text", "第四章的正文"));
		for (int i = 2; i <= 4; i++) {
			call(server, "/vote_chase_section.php", as(Clubs.tokenOf(server, "1390000001" + i, "书友" + i), 101)
					.put("sid", 10104).put("vote", 1));
		}

		Intent intent = new Intent().putExtra("book club id", 101).putExtra("book club name", "山河远行");
		ActivityBookClubInfo club = Robolectric.buildActivity(ActivityBookClubInfo.class, intent).setup().get();
		ListView top = (ListView) club.findViewById(R.id.listview1);
		// Adoption adds a third top row for the latest grab and moves the open chapter on to 5.
		waitFor(() -> rows(top) == 3);
		assertEquals("最新抢发：第4章", text(row(top, 1), R.id.top_text));
		assertEquals("第5章", text(club, R.id.chapter_title));
		// That row opens the old chapter reader, which shows the adopted text and its provider.
		tapRow(top, 1);
		ActivityOldChapterRead read = Screens.next(club, ActivityOldChapterRead.class);
		waitFor(() -> text(read, R.id.chapterText).equals("第四章的正文"));
		assertEquals("提供者：阿远", text(read, R.id.provider));

		// The chase list and the rank are built straight from the club id; each shows the single
		// adopted chapter or its author.
		ActivityGrabBookChapterList chapters = Robolectric.buildActivity(ActivityGrabBookChapterList.class,
				new Intent().putExtra("book club id", 101)).setup().get();
		ListView list = (ListView) chapters.findViewById(R.id.listview);
		waitFor(() -> rows(list) == 1);
		assertEquals("第4章", text(row(list, 0), R.id.chapter_title));
		assertEquals("提供者：阿远", text(row(list, 0), R.id.provider));
		tapRow(list, 0);
		Intent open = shadowOf(chapters).getNextStartedActivity();
		// Tapping the chapter passes its section id, 10104, on to the next screen.
		assertEquals(10104, open.getIntExtra("section id", 0));

		ActivityGrabBookRank rank = Robolectric.buildActivity(ActivityGrabBookRank.class,
				new Intent().putExtra("book club id", 101)).setup().get();
		ListView ranks = (ListView) rank.findViewById(R.id.listview);
		waitFor(() -> rows(ranks) == 1);
		View first = row(ranks, 0);
		assertEquals("阿远", text(first, R.id.user_name));
		assertEquals("被采纳 1 次", text(first, R.id.count));
		assertEquals("第 1 名", text(first, R.id.rank));
		// Tapping the author's cover opens the personal home page.
		first.findViewById(R.id.cover).performClick();
		assertEquals(ActivityPersonalHomePage.class.getName(), shadowOf(rank).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRejectedChapterLeavesTheChapterOpenToGrab() throws Exception {
		// Same setup as the adopted case, but the three votes are 0 and the phones end in 22 to
		// 24, so the chapter is rejected.
		call(server, "/publish_chase_section.php", as(Clubs.tokenOf(server, "13900000021", "阿远"), 101)
				.put("sid", 10104).put("text", "不像话的一章"));
		for (int i = 2; i <= 4; i++) {
			call(server, "/vote_chase_section.php", as(Clubs.tokenOf(server, "1390000002" + i, "书友" + i), 101)
					.put("sid", 10104).put("vote", 0));
		}
		Intent intent = new Intent().putExtra("book club id", 101).putExtra("book club name", "山河远行");
		ActivityBookClubInfo club = Robolectric.buildActivity(ActivityBookClubInfo.class, intent).setup().get();
		// The page offers chapter 4 again and shows no vote entry. It keeps two top rows, since no
		// latest-grab row was added.
		waitFor(() -> club.findViewById(R.id.publish_new_chapter).getVisibility() == View.VISIBLE);
		assertEquals("第4章", text(club, R.id.chapter_title));
		assertFalse(club.findViewById(R.id.vote).isShown());
		assertTrue(((ListView) club.findViewById(R.id.listview1)).getAdapter().getCount() == 2);
	}
}
