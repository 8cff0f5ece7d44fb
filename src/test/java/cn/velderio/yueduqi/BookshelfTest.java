/*
 * Tests the shelf tab, ActivityBookList, through the same calls and views a user would trigger.
 * Online books are shelved by copying a seeded book's data into the chapter store's cache and then
 * adding it to the book store. Local books are shelved by writing a GBK text file and importing it
 * through the local shelf. The row, count and click helpers read the list through its adapter and
 * skip header rows, so positions here start at the first book.
 */
package cn.velderio.yueduqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.cache.BookCache;
import cn.velderio.yueduqi.ui.account.ActivityPersonalCenter;
import cn.velderio.yueduqi.ui.local_read.ActivityFileList;
import cn.velderio.yueduqi.ui.local_read.shelf.LocalBookshelf;
import cn.velderio.yueduqi.ui.read.ActivityRead;
import cn.velderio.yueduqi.ui.read.ReadMode;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The shelf tab, driven as a user would: books are put on the shelves the way the app puts them
 * there (the detail screen's add button, the file import), then the screen is opened.
 */
@RunWith(RobolectricTestRunner.class)
public class BookshelfTest extends StubServerTest {

	/** What the detail screen does: name the book, store its info reply, press "add to shelf". */
	public static void addOnlineBook(int id) throws Exception {
		// Walks the stub server's seed data for the matching id; an id that is not seeded does
		// nothing, and no book is shelved.
		JSONArray books = server.seed.getJSONArray("books");
		for (int i = 0; i < books.length(); i++) {
			JSONObject book = books.getJSONObject(i);
			if (book.getInt("id") == id) {
				JSONArray chapters = book.getJSONArray("chapters");
				// The info reply is built from the last seeded chapter: its id and title become
				// the newest chapter, and the chapter count is the length of the list.
				JSONObject last = chapters.getJSONObject(chapters.length() - 1);
				BookCache cache = Reader.getInstance().getChapterStore().getOrCreateState(id);
				cache.setName(book.getString("name"));
				cache.updateInfo(new JSONObject().put("status", book.getInt("status"))
						.put("catalog_t", book.getInt("update_time")).put("chapter_c", chapters.length())
						.put("chapter_i", last.getInt("id")).put("chapter_n", last.getString("title")));
				Reader.getAppApi().getBookStore().addToShelf(id);
			}
		}
	}

	/** What the file import does: import the path, then sort (which tells the listeners). */
	public static File importLocalBook(String name) throws Exception {
		File file = new File(Reader.getInstance().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		// Two chapter headings, each followed by one line of text, are encoded as GBK, so the
		// import has to decode that charset.
		out.write("第一章 开始\n从前有座山，山里有座庙。\n第二章 后来\n庙里有个老和尚。\n".getBytes("GBK"));
		out.close();
		LocalBookshelf local = Reader.getAppApi().getLocalReader();
		// The import of a fresh file is expected to return -3, and the local shelf is then sorted
		// so that open screens refresh.
		assertEquals(-3, local.importPath(file.getPath()));
		local.sortBooks();
		return file;
	}

	public static ActivityBookList openShelf() {
		return Robolectric.buildActivity(ActivityBookList.class).setup().get();
	}

	/** The rows the list shows now, header left out. */
	public static View row(ActivityBookList shelf, int position) {
		ListView list = (ListView) shelf.findViewById(R.id.listView_dialog);
		// Asks the adapter for a new view (no convertView) at the position shifted past the
		// headers, so the returned view is built from current data and is not necessarily the one
		// on screen.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	public static int count(ActivityBookList shelf) {
		ListView list = (ListView) shelf.findViewById(R.id.listView_dialog);
		// Adapter count minus header rows, so an empty shelf or an empty search gives 0.
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	public static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	public static void click(ActivityBookList shelf, View row) {
		ListView list = (ListView) shelf.findViewById(R.id.listView_dialog);
		// Calls the click handler directly with the row view; position and id are passed as 0.
		shelf.onItemClick(list, row, 0, 0);
	}

	@Test
	public void emptyShelfShowsTheTipAndAddedBooksShowTheirStatus() throws Exception {
		ActivityBookList shelf = openShelf();
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.empty_view_common).getVisibility());
		assertEquals(View.GONE, shelf.findViewById(R.id.listView_dialog).getVisibility());
		// With no books, the empty tip shows, the list is removed from layout and the title is
		// hidden but still takes space.
		assertEquals(View.INVISIBLE, shelf.findViewById(R.id.tv_activity_title).getVisibility());

		addOnlineBook(101);
		addOnlineBook(102);
		// The shelf was opened before the books were added, so the already-open screen refreshes
		// itself without being reopened.
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.listView_dialog).getVisibility());
		assertEquals(2, count(shelf));
		// Book 102, added second, is listed first, ahead of 101.
		View first = row(shelf, 0);
		assertTrue(first instanceof OnlineBookItemView);
		assertEquals("城市之光", text(first, R.id.bookName));
		assertEquals("1章未读", text(first, R.id.textBookReadStatus));
		assertEquals("更新至：第二章 天台", text(first, R.id.textBookUpdateStatus));
		assertEquals(View.INVISIBLE, first.findViewById(R.id.flag_book_update).getVisibility());
		assertEquals("山河远行", text(row(shelf, 1), R.id.bookName));
		assertEquals("2章未读", text(row(shelf, 1), R.id.textBookReadStatus));
	}

	@Test
	public void filterMenuSwitchesBetweenOnlineAndLocalBooks() throws Exception {
		addOnlineBook(101);
		importLocalBook("旧书.txt");
		ActivityBookList shelf = openShelf();
		View filter = shelf.findViewById(R.id.menu_bookshelf_filter);
		TextView source = (TextView) shelf.findViewById(R.id.bookshelf_source);

		// The menu button shows the filter panel; choosing a source hides it, sets the source
		// label and refills the list.
		shelf.findViewById(R.id.menu_bookshelf).performClick();
		assertEquals(View.VISIBLE, filter.getVisibility());
		shelf.findViewById(R.id.item_bookshelf_local).performClick();
		assertEquals(View.GONE, filter.getVisibility());
		assertEquals("本地图书", source.getText().toString());
		assertEquals(1, count(shelf));
		View local = row(shelf, 0);
		assertTrue(local instanceof LocalBookItemView);
		assertEquals("旧书", text(local, R.id.bookName));

		shelf.findViewById(R.id.menu_bookshelf).performClick();
		shelf.findViewById(R.id.item_bookshelf_all).performClick();
		assertEquals("全部图书", source.getText().toString());
		assertEquals(View.GONE, filter.getVisibility());
		shelf.findViewById(R.id.menu_bookshelf).performClick();
		shelf.findViewById(R.id.item_bookshelf_online).performClick();
		assertEquals("在线图书", source.getText().toString());
		assertEquals("山河远行", text(row(shelf, 0), R.id.bookName));

		// a touch outside the menu items closes it
		shelf.findViewById(R.id.menu_bookshelf).performClick();
		// The touch handler is called directly with a null event; it reports the touch as handled
		// and hides the panel.
		assertTrue(shelf.onTouch(filter, null));
		assertEquals(View.GONE, filter.getVisibility());
	}

	@Test
	public void searchShowsMatchingTitlesAsTheUserTypesAndClearRestoresTheShelf() throws Exception {
		addOnlineBook(101);
		addOnlineBook(102);
		addOnlineBook(103);
		ActivityController<ActivityBookList> controller = Robolectric.buildActivity(ActivityBookList.class).setup();
		ActivityBookList shelf = controller.get();
		EditText search = (EditText) shelf.findViewById(R.id.et_search);

		// Each text change refilters immediately: one title matches "长安" and none matches "没有这本".
		search.setText("长安");
		assertEquals(1, count(shelf));
		assertEquals("长安旧事", text(row(shelf, 0), R.id.bookName));
		search.setText("没有这本");
		assertEquals(0, count(shelf));

		// The clear button empties the field and restores all three books.
		shelf.findViewById(R.id.bn_search_clear).performClick();
		assertEquals("", search.getText().toString());
		assertEquals(3, count(shelf));

		// Back ends a search first, then goes to the tab host
		search.setText("城市");
		assertEquals(1, count(shelf));
		// While a search is active, back only ends the search, restoring the full list and
		// clearing isSearching.
		shelf.onBackPressed();
		assertEquals(3, count(shelf));
		assertFalse(shelf.isSearching);

		// on the local shelf the names of local books are searched
		importLocalBook("山居笔记.txt");
		importLocalBook("旧书.txt");
		shelf.findViewById(R.id.item_bookshelf_local).performClick();
		search.setText("山居");
		assertEquals(1, count(shelf));
		assertTrue(row(shelf, 0) instanceof LocalBookItemView);
		shelf.onBackPressed();
		assertEquals(2, count(shelf));
		assertTrue(row(shelf, 0) instanceof LocalBookItemView);
		// The controller is torn down to the destroyed state at the end of the test.
		controller.pause().stop().destroy();
	}

	@Test
	public void tappingABookOpensItsReader() throws Exception {
		addOnlineBook(101);
		File file = importLocalBook("旧书.txt");
		ActivityBookList shelf = openShelf();

		click(shelf, row(shelf, 0));
		Intent read = shadowOf(shelf).getNextStartedActivity();
		assertEquals(ActivityRead.class.getName(), read.getComponent().getClassName());
		// The reader intent for an online book carries its book id and the online read mode's
		// ordinal as book_type.
		assertEquals(101, read.getIntExtra("book_id", 0));
		assertEquals(ReadMode.kOnlineBook.ordinal(), read.getIntExtra("book_type", -1));

		shelf.findViewById(R.id.item_bookshelf_local).performClick();
		click(shelf, row(shelf, 0));
		read = shadowOf(shelf).getNextStartedActivity();
		assertEquals(ReadMode.kLocalTxtBook.ordinal(), read.getIntExtra("book_type", -1));
		// A local book is identified by the id that the local shelf assigned at import, and
		// opening it leaves the file where it is.
		assertEquals(Reader.getAppApi().getLocalReader().getBook(0).getId(), read.getIntExtra("book_id", 0));
		assertTrue(file.exists());
	}

	@Test
	public void aLocalBookWhoseFileIsGoneAsksToDeleteIt() throws Exception {
		File file = importLocalBook("丢失.txt");
		ActivityBookList shelf = openShelf();
		shelf.findViewById(R.id.item_bookshelf_local).performClick();
		// The file is deleted after the local list is shown, so the row still exists but points to
		// a missing file.
		assertTrue(file.delete());

		click(shelf, row(shelf, 0));
		// A missing file starts no reader; instead an in-layout alert asks whether to delete the
		// cover.
		assertNull(shadowOf(shelf).getNextStartedActivity());
		TextView message = (TextView) shelf.findViewById(R.id.tv_alertdialog_content);
		assertEquals("文件不存在，是否删除封面？", message.getText().toString());
		// The left button declines and the book stays; a second tap asks again, and the right
		// button removes it from the local shelf and the list.
		shelf.findViewById(R.id.alertdialog_left).performClick();
		assertEquals(1, Reader.getAppApi().getLocalReader().getCount());

		click(shelf, row(shelf, 0));
		// lastChild targets the alert added most recently rather than whichever match findViewById
		// reaches first.
		lastChild(shelf).findViewById(R.id.alertdialog_right).performClick();
		assertEquals(0, Reader.getAppApi().getLocalReader().getCount());
		assertEquals(0, count(shelf));
	}

	@Test
	public void aMissingBookDeletedFromTheSearchResultsLeavesThem() throws Exception {
		File file = importLocalBook("丢失.txt");
		ActivityBookList shelf = openShelf();
		shelf.findViewById(R.id.item_bookshelf_local).performClick();
		((EditText) shelf.findViewById(R.id.et_search)).setText("丢失");
		assertTrue(file.delete());

		click(shelf, row(shelf, 0));
		lastChild(shelf).findViewById(R.id.alertdialog_right).performClick();
		assertEquals(0, count(shelf));
	}

	/** The overlay added last over the list (the alert). */
	public static View lastChild(ActivityBookList shelf) {
		// Returns the frame's last child, the overlay that was added most recently.
		FrameLayout frame = (FrameLayout) shelf.findViewById(R.id.layout_book_list);
		return frame.getChildAt(frame.getChildCount() - 1);
	}

	@Test
	public void longPressMenuOpensDetailsRemovesTheBookOrDeletesItsChapters() throws Exception {
		addOnlineBook(101);
		addOnlineBook(102);
		ActivityBookList shelf = openShelf();
		ListView list = (ListView) shelf.findViewById(R.id.listView_dialog);

		// Row 1 is book 101, since 102 was added later and is listed first. Long press opens a
		// three-item menu whose item 0 opens the detail screen with the book's id and name.
		shelf.onItemLongClick(list, row(shelf, 1), 1, 0);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(3, menu.getListView().getAdapter().getCount());
		shadowOf(menu).clickOnItem(0);
		Intent info = shadowOf(shelf).getNextStartedActivity();
		assertEquals(ActivityBookInfo.class.getName(), info.getComponent().getClassName());
		assertEquals(101, info.getIntExtra("book_id", 0));
		assertEquals("山河远行", info.getStringExtra("book_name"));

		// A chapter file is created under the book's directory so that menu item 2 has something
		// to delete; it removes the file and leaves the book shelved.
		File chapter = new File(Reader.getInstance().getBookDir() + "101/10101");
		chapter.getParentFile().mkdirs();
		assertTrue(chapter.createNewFile());
		shelf.onItemLongClick(list, row(shelf, 1), 1, 0);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		assertFalse(chapter.exists());
		assertEquals(2, count(shelf));

		shelf.onItemLongClick(list, row(shelf, 1), 1, 0);
		// Menu item 1 removes the book from the shelf, leaving only 102.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertEquals(1, count(shelf));
		assertFalse(Reader.getAppApi().getBookStore().containsId(101));
	}

	@Test
	public void importOpensTheFileListAndShowsTheLocalShelfAfter() throws Exception {
		ActivityBookList shelf = openShelf();
		shelf.findViewById(R.id.bn_import_book).performClick();
		// Import starts the file list for a result and does not import anything by itself.
		Intent pick = shadowOf(shelf).getNextStartedActivityForResult().intent;
		assertEquals(ActivityFileList.class.getName(), pick.getComponent().getClassName());

		// The import is done before the result is delivered, as the file list would do. An OK
		// result then switches the shelf to local books and shows the new one.
		importLocalBook("新书.txt");
		shadowOf(shelf).receiveResult(pick, Activity.RESULT_OK, null);
		assertEquals("本地图书", ((TextView) shelf.findViewById(R.id.bookshelf_source)).getText().toString());
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.listView_dialog).getVisibility());
		assertEquals("新书", text(row(shelf, 0), R.id.bookName));
	}

	@Test
	public void personalCentreButtonOpensIt() {
		ActivityBookList shelf = openShelf();
		shelf.findViewById(R.id.bn_personal_center).performClick();
		assertEquals(ActivityPersonalCenter.class.getName(),
				shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareSendsTheConfiguredOrBuiltInTextAndRateOpensTheMarket() {
		Activity activity = openShelf();
		ActivityBookList.shareApp(activity, "share");
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The share text comes from the "share" key or from built-in text, and in both cases it
		// starts with the app's tag.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("@书友阅读"));

		ActivityBookList.rateApp(activity, "rate");
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// Rating opens the store page for the app's package through a market URI.
		assertEquals("market://details?id=cn.velderio.yueduqi", rate.getDataString());
	}
}
