/*
 * Exercises the book detail screen and the chapter catalog it opens against the stub server's
 * seeded books 101 to 103: loading and failure, the shelf toggle, download with and without Wi-Fi,
 * links to other screens, and short reviews. The open helper starts the detail screen as the app
 * would and returns once it shows either its data or its error view. The static helpers are shared
 * with other tests in the package; next, shown and clickRow come from DiscoverTest.
 */
package cn.velderio.yueduqi;

import static cn.velderio.yueduqi.DiscoverTest.clickRow;
import static cn.velderio.yueduqi.DiscoverTest.next;
import static cn.velderio.yueduqi.DiscoverTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.ui.ad.ActivityAppInfo;
import cn.velderio.yueduqi.ui.book_club.ActivityBookClubInfo;
import cn.velderio.yueduqi.ui.book_club.discuss_area.ActivityClubPostList;
import cn.velderio.yueduqi.ui.read.ActivityRead;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The book detail page and the chapter list it opens, against the stub server's seeded books.
 */
@RunWith(RobolectricTestRunner.class)
public class BookInfoTest extends StubServerTest {

	/**
	 * Calls the screen's own start method with the application context, takes the intent it
	 * recorded on the application's shadow, and builds the activity from it. It returns when
	 * either the author view or the error layout is visible, so callers handle success and failure
	 * alike.
	 */
	static ActivityBookInfo open(int id, String name) throws Exception {
		ActivityBookInfo.start(Reader.getInstance(), id, name);
		Intent intent = shadowOf(Reader.getInstance()).getNextStartedActivity();
		ActivityBookInfo info = Robolectric.buildActivity(ActivityBookInfo.class, intent).setup().get();
		waitFor(() -> shown(info.findViewById(R.id.text_view_author)) || shown(info.findViewById(R.id.linear_layout_error)));
		return info;
	}

	static String text(ActivityBookInfo info, int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}

	/**
	 * Replaces the Wi-Fi NetworkInfo on the shadow ConnectivityManager; when false, the state is
	 * DISCONNECTED and the connected flag is false, which is what the download button checks
	 * before it asks.
	 */
	static void setWifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) Reader.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected));
	}

	@Test
	public void showsTheBooksDetailsAndAppAndExpandsTheDescription() throws Exception {
		ActivityBookInfo info = open(102, "城市之光");
		assertEquals("苏晚作品", text(info, R.id.text_view_author));
		assertEquals("分类：都市", text(info, R.id.text_view_book_cate));
		assertEquals("字数：310000", text(info, R.id.text_view_book_words_count));
		assertEquals("状态：已完结", text(info, R.id.text_view_book_status));
		assertEquals("第二章 天台", text(info, R.id.text_view_recent_chapter_title));
		// Only the label and year are checked, since the rest of the time text depends on
		// formatting in the local zone.
		assertTrue(text(info, R.id.text_view_recent_update_time).startsWith("最近更新    2025"));
		assertEquals("共有0人发表了观点", text(info, R.id.text_view_viewpoint_count));
		assertTrue(shown(info.findViewById(R.id.text_view_empty_comments)));
		// The poster is loaded asynchronously, so the test waits for a drawable instead of
		// asserting at once.
		waitFor(() -> ((ImageView) info.findViewById(R.id.image_view_book_poster)).getDrawable() != null);

		// The recommended app: a tap opens its page.
		View ad = info.findViewById(R.id.ad_view);
		waitFor(() -> shown(ad));
		assertEquals("单词卡片", ((TextView) ad.findViewById(R.id.ad_item_name)).getText().toString());
		// The recommended app row shows no action button; the whole row is the tap target, and the
		// intent carries the app's id 11 under "ad id".
		assertFalse(shown(ad.findViewById(R.id.ad_item_action)));
		ad.performClick();
		Intent app = next(info);
		assertEquals(ActivityAppInfo.class.getName(), app.getComponent().getClassName());
		assertEquals(11L, app.getLongExtra("ad id", 0));

		TextView description = (TextView) info.findViewById(R.id.text_view_book_description);
		// The description starts clamped to 3 lines and a tap expands it to 20.
		assertEquals(3, description.getMaxLines());
		description.performClick();
		assertEquals(20, description.getMaxLines());
	}

	@Test
	public void anUnknownBookShowsTheFailureViewAndReloads() throws Exception {
		// Requests already made by earlier loads on the shared server are counted first. Opening
		// book 999 adds one request and the reload button adds a second, hence asked plus 2, and
		// the error view stays because that reply fails too.
		int asked = server.received("/query_book_detail.php").size();
		ActivityBookInfo info = open(999, "无名");
		assertTrue(shown(info.findViewById(R.id.linear_layout_error)));
		assertFalse(shown(info.findViewById(R.id.linear_layout_book_detail)));
		info.findViewById(R.id.button_reload_detail).performClick();
		waitFor(() -> server.received("/query_book_detail.php").size() == asked + 2);
		assertTrue(shown(info.findViewById(R.id.linear_layout_error)));
	}

	@Test
	public void readsAddsToAndRemovesFromTheShelf() throws Exception {
		ActivityBookInfo info = open(101, "山河远行");
		info.findViewById(R.id.button_read).performClick();
		Intent read = next(info);
		assertEquals(ActivityRead.class.getName(), read.getComponent().getClassName());
		assertEquals(101, read.getIntExtra("book_id", 0));

		TextView shelf = (TextView) info.findViewById(R.id.button_add_shelf);
		assertEquals("加入书架", shelf.getText().toString());
		// Each tap toggles both the button text and the shelf store: added after the first tap,
		// removed after the second.
		shelf.performClick();
		assertEquals("移出书架", shelf.getText().toString());
		assertTrue(Reader.getAppApi().getBookStore().containsId(101));
		shelf.performClick();
		assertEquals("加入书架", shelf.getText().toString());
		assertFalse(Reader.getAppApi().getBookStore().containsId(101));
	}

	@Test
	public void downloadAsksFirstWhenNotOnWifi() throws Exception {
		ActivityBookInfo info = open(103, "长安旧事");
		setWifi(false);
		info.findViewById(R.id.button_download).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定下载长安旧事？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The dismiss runs on the main looper, so it is idled before the dialog state is checked;
		// cancelling must leave the book off the shelf.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(Reader.getAppApi().getBookStore().containsId(103));

		info.findViewById(R.id.button_download).performClick();
		// The second tap shows the same dialog object again, so the button handles below belong to
		// this reshown dialog.
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("长安旧事已加入下载列表！", ShadowToast.getTextOfLatestToast());
		// Confirming both queues the download and puts the book on the shelf, which flips the
		// shelf button to its remove label.
		assertTrue(Reader.getAppApi().getBookStore().containsId(103));
		assertEquals("移出书架", text(info, R.id.button_add_shelf));
		waitFor(() -> !server.received("/download_book.php").isEmpty());
	}

	@Test
	public void downloadStartsAtOnceOnWifi() throws Exception {
		ActivityBookInfo info = open(101, "山河远行");
		setWifi(true);
		// The count of dialogs shown so far is taken first; an unchanged count after the tap
		// proves the download started without a confirmation.
		int dialogs = ShadowDialog.getShownDialogs().size();
		info.findViewById(R.id.button_download).performClick();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals("山河远行已加入下载列表！", ShadowToast.getTextOfLatestToast());
		waitFor(() -> !server.received("/download_book.php").isEmpty());
	}

	@Test
	public void catalogListsTheChaptersAndOpensTheOneTapped() throws Exception {
		ActivityBookInfo info = open(101, "山河远行");
		// Catalog requests made so far, counted after the detail page has loaded.
		int asked = server.received("/query_catalog.php").size();
		info.findViewById(R.id.text_view_book_catalog).performClick();
		Intent intent = next(info);
		assertEquals(ActivityBookCatalog.class.getName(), intent.getComponent().getClassName());
		// The catalog is opened in mode 0, the full list in reading order; it fills once the
		// server reply arrives, hence the wait for 3 rows.
		assertEquals(0, intent.getIntExtra("mode", -1));
		ActivityBookCatalog catalog = Robolectric.buildActivity(ActivityBookCatalog.class, intent).setup().get();
		ListView chapters = (ListView) catalog.findViewById(R.id.listBookChapters);
		waitFor(() -> chapters.getAdapter().getCount() == 3);
		assertEquals("第一章 出山", chapters.getAdapter().getItem(0));

		// Tapping row 2 stores 2 as the book's reading index, opens the reader for book 101 and
		// finishes the catalog.
		clickRow(chapters, 2);
		Intent read = next(catalog);
		assertEquals(ActivityRead.class.getName(), read.getComponent().getClassName());
		assertEquals(101, read.getIntExtra("book_id", 0));
		assertEquals(2, Reader.getAppApi().getControlProvider().controlFor(101).getCatalog().readingIndex());
		assertTrue(catalog.isFinishing());

		// Latest updates: newest first, and the catalog already known is not asked for again.
		info.findViewById(R.id.text_view_recent_chapter).performClick();
		Intent latest = next(info);
		// Mode 1 lists the latest chapters newest first. It reads no server reply, since row 0 is
		// checked at once and only one catalog request was made in the whole test.
		assertEquals(1, latest.getIntExtra("mode", -1));
		ActivityBookCatalog updates = Robolectric.buildActivity(ActivityBookCatalog.class, latest).setup().get();
		ListView newest = (ListView) updates.findViewById(R.id.listBookChapters);
		assertEquals("第三章 古城", newest.getAdapter().getItem(0));
		assertEquals(asked + 1, server.received("/query_catalog.php").size());
	}

	@Test
	public void opensTheAuthorsBooksTheBookClubItsPostsAndTheForum() throws Exception {
		ActivityBookInfo info = open(103, "长安旧事");
		info.findViewById(R.id.text_view_author).performClick();
		Intent author = next(info);
		assertEquals(ActivityAuthorInfo.class.getName(), author.getComponent().getClassName());
		// The author intent carries the author's name, not the book id.
		assertEquals("林秋", author.getStringExtra("author"));

		info.findViewById(R.id.bnNavbarRight).performClick();
		Intent club = next(info);
		assertEquals(ActivityBookClubInfo.class.getName(), club.getComponent().getClassName());

		info.findViewById(R.id.button_comment_all).performClick();
		Intent posts = next(info);
		assertEquals(ActivityClubPostList.class.getName(), posts.getComponent().getClassName());

		// The club intro says this book has a forum: its entry shows and opening it is reported.
		TextView forum = (TextView) info.findViewById(R.id.text_entrance_of_tieba);
		// The forum entry appears only after the club intro reply says the book has one, and its
		// label is the book name plus the forum suffix.
		waitFor(() -> shown(forum) && forum.getText().toString().equals("长安旧事贴吧"));
		forum.performClick();
		waitFor(() -> !server.received("/report_open_tieba.php").isEmpty());
		// The forum-open report carries the book id as bid.
		assertEquals(103, server.received("/report_open_tieba.php").get(0).getInt("bid"));

		info.findViewById(R.id.bnNavbarLeft).performClick();
		assertTrue(info.isFinishing());
	}

	/** Reviews are 1 to 8 characters; tapping one gives it once more. */
	@Test
	public void publishesShortReviewsAndSupportsThem() throws Exception {
		ActivityBookInfo info = open(101, "山河远行");
		info.findViewById(R.id.text_view_publish_comment).performClick();
		EditDialogView dialog = findDialog(info);
		// That text is longer than 8 characters, so it is refused with a toast and the dialog
		// stays open.
		dialog.inputEdit.setText("这本书真的非常非常好看");
		dialog.findViewById(R.id.alertdialog_right).performClick();
		assertEquals("评论信息在8个字以内！", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(dialog));
		// Blank input is refused with a different toast; neither refusal may reach the server.
		dialog.inputEdit.setText("   ");
		dialog.findViewById(R.id.alertdialog_right).performClick();
		assertEquals("请输入评论信息", ShadowToast.getTextOfLatestToast());
		assertTrue(server.received("/review_book.php").isEmpty());

		// An input with a trailing space is accepted: the dialog closes and the viewpoint count
		// rises from 0 to 1 once the server answers.
		dialog.inputEdit.setText("好看 ");
		dialog.findViewById(R.id.alertdialog_right).performClick();
		assertFalse(shown(dialog));
		waitFor(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> "共有1人发表了观点".equals(text(info, R.id.text_view_viewpoint_count)));
		assertTrue(shown(info.findViewById(R.id.linear_layout_comments_container)));

		ViewGroup reviews = (ViewGroup) info.findViewById(R.id.view_comment_list);
		// The first row's first child is the review just posted, shown with its count as "+1".
		TextLabelView label = (TextLabelView) ((ViewGroup) reviews.getChildAt(0)).getChildAt(0);
		assertEquals("好看 +1", label.label.getText().toString());
		// Tapping an existing review posts it again, making two review requests in total and
		// raising both the page count and the label to 2.
		label.performClick();
		waitFor(() -> server.received("/review_book.php").size() == 2);
		waitFor(() -> "共有2人发表了观点".equals(text(info, R.id.text_view_viewpoint_count)));
		label = (TextLabelView) ((ViewGroup) reviews.getChildAt(0)).getChildAt(0);
		assertEquals("好看 +2", label.label.getText().toString());

		// The last label opens the publish dialog again; a new page shows the stored reviews.
		TextLabelView publish = (TextLabelView) ((ViewGroup) reviews.getChildAt(0)).getChildAt(1);
		publish.performClick();
		assertTrue(shown(findDialog(info)));
		// A fresh detail page for the same book reads the reviews back from the server and shows
		// 2.
		ActivityBookInfo again = open(101, "山河远行");
		waitFor(() -> "共有2人发表了观点".equals(text(again, R.id.text_view_viewpoint_count)));
	}

	/**
	 * Scans the root view's children from last to first, so the most recently added EditDialogView
	 * is returned; it fails the test with an AssertionError if none is attached.
	 */
	static EditDialogView findDialog(ActivityBookInfo info) {
		ViewGroup root = (ViewGroup) info.findViewById(R.id.rootView);
		for (int i = root.getChildCount() - 1; i >= 0; i--) {
			if (root.getChildAt(i) instanceof EditDialogView) {
				return (EditDialogView) root.getChildAt(i);
			}
		}
		throw new AssertionError("no dialog");
	}
}
