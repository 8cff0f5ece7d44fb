/*
 * Robolectric tests of the online book reader, run against the stub server with seeded books 101,
 * 102, 103 and the unknown id 999. Each test opens a book through the Reading helpers, turns pages
 * with taps or volume keys, and checks the page text against the chapter text. The tests also
 * check the "chapters left" nav text, the bookmark saved on destroy, the shelf dialog on Back and
 * the error page for a book that cannot load.
 */
package cn.velderio.yueduqi.ui.read;

import static cn.velderio.yueduqi.ui.read.Reading.chapterText;
import static cn.velderio.yueduqi.ui.read.Reading.open;
import static cn.velderio.yueduqi.ui.read.Reading.pageText;
import static cn.velderio.yueduqi.ui.read.Reading.tap;
import static cn.velderio.yueduqi.ui.read.Reading.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import cn.velderio.yueduqi.ActivityBookList;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.StubServerTest;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.cache.BookCache;
import cn.velderio.yueduqi.storage.BookmarkDao;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics mode gives real pixels, which the first test needs to draw the decor view into a
 * PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityReadTest extends StubServerTest {
	/** The shelf row of a seeded book opens it; the first page is drawn and saved as a PNG. */
	@Test
	public void aShelvedBookOpensFromTheShelfAtItsStart() throws Exception {
		// Book 101 gets a named cache state before it is put on the shelf, so the shelf activity
		// built next lists it.
		BookCache cache = Reader.getInstance().getChapterStore().getOrCreateState(101);
		cache.setName("山河远行");
		Reader.getAppApi().getBookStore().addToShelf(101);
		ActivityController<ActivityBookList> shelfController = Robolectric.buildActivity(ActivityBookList.class).setup();
		ActivityBookList shelf = shelfController.get();
		ListView list = (ListView) shelf.findViewById(R.id.listView_dialog);
		// getView at getHeaderViewsCount() builds the first data row past any header views, while
		// onItemClick is handed position 0.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		shelf.onItemClick(list, row, 0, 0);
		// Robolectric does not launch started activities; the intent the shelf asked for is taken
		// from its shadow and opened by hand below.
		Intent started = shadowOf(shelf).getNextStartedActivity();
		assertEquals(ActivityRead.class.getName(), started.getComponent().getClassName());
		shelfController.pause().stop();

		ActivityRead activity = open(started).get();
		// The page must be a prefix of chapter 0, so the book opens at the very start of its first
		// chapter.
		assertTrue(chapterText(101, 0).startsWith(pageText(activity)));
		assertTrue(activity.contentMgr.currentPageView.getContent().fullPage);
		// The nav text counts the chapters after the current one: 2 on the first, 1 on the second,
		// and 0 on the third in the catalog test.
		assertEquals("还剩2章", text(activity, R.id._nav_text));
		// Chapters are stored as book dir + book id + "/" + chapter id. 10101 is the chapter the
		// bookmark test sees as rcid, so opening has written it to disk.
		assertTrue(new File(Reader.getInstance().getBookDir() + "101/10101").exists());

		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The PNG goes to a path relative to the working directory, so the directory is made
		// first.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/read_page.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Forward pages tile the chapter: each starts where the last ended, the chapter's last page
	 * ends with its text, then the next chapter starts. Back from there shows the end of chapter 1.
	 */
	@Test
	public void pagesTurnAcrossTheChapterEndBothWays() throws Exception {
		ActivityRead activity = open(101);
		String chapter1 = chapterText(101, 0);
		StringBuilder read = new StringBuilder();
		String page = pageText(activity);
		// The loop ends on the first page of chapter two. The non-empty check makes an empty page
		// fail the test instead of spinning forever.
		while (!page.startsWith(Reading.PREFIX + "第二章")) {
			assertTrue(page.length() > 0);
			read.append(page);
			// A tap at 0.9 turns forward and one at 0.1 turns back, as every assertion here relies
			// on.
			tap(activity, 0.9f);
			page = pageText(activity);
		}
		// Joined together, the pages equal chapter one exactly: no character is skipped or
		// repeated at a page break.
		assertEquals(chapter1, read.toString());
		assertTrue(chapterText(101, 1).startsWith(page));
		assertEquals("还剩1章", text(activity, R.id._nav_text));

		tap(activity, 0.1f);
		assertTrue(chapter1.endsWith(pageText(activity)));
		assertEquals("还剩2章", text(activity, R.id._nav_text));

		// Volume down turns forward, back to the first page of chapter two kept in page.
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(page, pageText(activity));
	}

	@Test
	public void theFirstPageCannotTurnBackAndTheLastShowsTheEndPanel() throws Exception {
		ActivityRead activity = open(102);
		String first = pageText(activity);
		// On the first page a backward tap leaves the text unchanged.
		tap(activity, 0.1f);
		assertEquals(first, pageText(activity));
		// At most ten forward taps are made, so a book that never shows the end panel fails the
		// assertion below instead of hanging.
		for (int i = 0; i < 10 && activity.lastPageAd.getVisibility() != View.VISIBLE; i++) {
			tap(activity, 0.9f);
		}
		assertEquals(View.VISIBLE, activity.lastPageAd.getVisibility());
		assertTrue(chapterText(102, 1).endsWith(pageText(activity)));
		// Volume up turns back off the last page, which hides the end panel.
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(View.GONE, activity.lastPageAd.getVisibility());
	}

	/** The place is saved when the screen leaves and the book reopens there. */
	@Test
	public void theBookReopensWhereItWasLeft() throws Exception {
		ActivityController<ActivityRead> controller = open(Reading.intentFor(101));
		// The offset adds up the lengths of the two pages passed. For example, pages of 300 and
		// 310 chars give 610, where the third page starts in chapter 10101.
		int offset = pageText(controller.get()).length();
		tap(controller.get(), 0.9f);
		offset += pageText(controller.get()).length();
		tap(controller.get(), 0.9f);
		String left = pageText(controller.get());
		// Destroying the screen is what writes the bookmark read below.
		controller.pause().stop().destroy();

		JSONObject saved = BookmarkDao.getBookmark(101);
		assertEquals(10101, saved.getInt("rcid"));
		// rcid holds the chapter id and rcp the char offset inside that chapter.
		assertEquals(offset, saved.getInt("rcp"));
		assertEquals(left, pageText(open(101)));
	}

	/** The catalog sets the chapter and brings the screen back with a new intent. */
	@Test
	public void aChapterChosenInTheCatalogIsShown() throws Exception {
		ActivityController<ActivityRead> controller = open(Reading.intentFor(101));
		// Index 2 is the third chapter. No page is turned, so only the new intent can make the
		// screen show it.
		controller.get().contentMgr.contentSource.getCatalog().setReadingIndex(2);
		controller.newIntent(Reading.intentFor(101));
		// The new chapter appears asynchronously, hence the polling.
		waitFor(() -> pageText(controller.get()).startsWith(Reading.PREFIX + "第三章"));
		assertEquals("还剩0章", text(controller.get(), R.id._nav_text));
	}

	/**
	 * The main looper is idled after the click so the work the button posts runs before the caller
	 * asserts.
	 */
	static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void leavingAnUnshelvedBookOffersTheShelf() throws Exception {
		// the detail page names the book before it opens it
		Reader.getInstance().getChapterStore().getOrCreateState(102).setName("城市之光");
		// Book 102 is named but not shelved, so Back raises the shelf dialog; the positive button
		// shelves it and closes.
		ActivityRead activity = open(102);
		activity.onBackPressed();
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertTrue(Reader.getAppApi().getBookStore().containsId(102));

		ActivityRead other = open(103);
		other.onBackPressed();
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(other.isFinishing());
		assertFalse(Reader.getAppApi().getBookStore().containsId(103));

		// Now shelved, 102 closes on Back with no dialog to press.
		ActivityRead shelved = open(102);
		shelved.onBackPressed();
		assertTrue(shelved.isFinishing());
	}

	/** A book the server does not know fails to load; the error page retries on a tap. */
	@Test
	public void aBookThatCannotLoadShowsTheErrorAndRetries() throws Exception {
		// The activity is built directly rather than through open(), and the test then waits for
		// the error view.
		ActivityRead activity = Robolectric.buildActivity(ActivityRead.class, Reading.intentFor(999)).setup().get();
		// The error view is taken to be the last child of the content manager.
		View error = activity.contentMgr.getChildAt(activity.contentMgr.getChildCount() - 1);
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals("加载失败，点击屏幕重试", ((android.widget.TextView) error).getText().toString());
		// Catalog requests are counted before the tap, so the retry is checked as exactly one more
		// request.
		int asked = server.received("/query_catalog.php").size();
		error.performClick();
		assertTrue(activity.loadingDialog.isShowing());
		waitFor(() -> !activity.loadingDialog.isShowing());
		assertEquals(asked + 1, server.received("/query_catalog.php").size());
		// The retry fails again, so the error stays and the page view stays hidden.
		assertEquals(View.VISIBLE, error.getVisibility());
		assertFalse(activity.contentMgr.currentPageView.getVisibility() == View.VISIBLE);
	}
}
