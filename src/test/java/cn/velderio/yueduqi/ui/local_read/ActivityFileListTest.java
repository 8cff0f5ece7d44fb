/*
 * Tests the local file browser against real files that LocalBooks writes under the emulated
 * external storage. Rows are built afresh with row, found by their title with find, and tapped
 * with ListView.performItemClick, which reaches the activity's item handler. The first test walks
 * into a folder and back up, checking the listing rules, the sort order and the import button. The
 * second imports two books, then checks the shelf in memory, in a reloaded LocalBookshelf, and in
 * a new browser where imported books can't be picked again.
 */
package cn.velderio.yueduqi.ui.local_read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.velderio.yueduqi.StubServerTest;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.ui.local_read.shelf.LocalBookshelf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityFileListTest extends StubServerTest {

	/**
	 * Passes no convertView, so each call shows the adapter's current data for position i.
	 */
	static FileItemView row(ListView list, int i) {
		return (FileItemView) list.getAdapter().getView(i, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Searches every row by its tv_title text and fails the test with an AssertionError instead of
	 * returning −1 when the title is absent.
	 */
	static int find(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (text(row(list, i), cn.velderio.yueduqi.R.id.tv_title).equals(title))
				return i;
		throw new AssertionError(title + " not listed");
	}

	/**
	 * Position and id are both i, so the handler sees the same index either way.
	 */
	static void click(ListView list, int i) {
		list.performItemClick(row(list, i), i, i);
	}

	@Test
	public void browsesFromTheStorageRootIntoAFolderAndBackUp() throws Exception {
		// The folder sits directly under the storage root, where the screen opens, so the first
		// path shown is its parent's.
		File dir = LocalBooks.storage("小说");
		LocalBooks.gbkTxt(dir, "山河记.txt");
		LocalBooks.epub(dir, "风云录.epub");
		// A GBK file of a few bytes, below the size the listing requires.
		LocalBooks.writeTxt(dir, "短.txt", "太短了", "GBK");
		// An empty subfolder adds a folder entry inside.
		new File(dir, "Books").mkdirs();

		ActivityFileList activity = Robolectric.buildActivity(ActivityFileList.class).setup().get();
		ListView list = activity.findViewById(cn.velderio.yueduqi.R.id.local_shelf_booklist);
		TextView path = activity.findViewById(cn.velderio.yueduqi.R.id.path_text);
		assertEquals(dir.getParentFile().getAbsolutePath(), path.getText().toString());

		// Folders are grouped by the first letter of their pinyin.
		int novels = find(list, "小说");
		assertEquals("X", text(row(list, novels), cn.velderio.yueduqi.R.id.tv_letter));
		assertEquals(View.VISIBLE, row(list, novels).findViewById(cn.velderio.yueduqi.R.id.tv_letter).getVisibility());
		// The count takes every .txt/.epub name and folder, also the short file the list leaves out.
		assertEquals("4项", text(row(list, novels), cn.velderio.yueduqi.R.id.tv_file_count));

		// Opening a folder sets path_text to that folder.
		click(list, novels);
		assertEquals(dir.getAbsolutePath(), path.getText().toString());
		// The file under 10 KB is not listed.
		assertEquals(3, list.getAdapter().getCount());
		// Books first, then folders.
		int txt = find(list, "山河记.txt");
		int epub = find(list, "风云录.epub");
		// The two books take positions 0 and 1 in either order.
		assertTrue(txt < 2 && epub < 2);
		assertEquals(2, find(list, "Books"));
		// A book's count column shows its type and its size in KB with two decimals, for example
		// 15360 bytes gives 15.00k.
		assertTrue(text(row(list, txt), cn.velderio.yueduqi.R.id.tv_file_count)
				.matches("txt  " + String.format("%.2f", dir.listFiles((d, n) -> n.equals("山河记.txt"))[0].length() / 1024.0) + "k"));

		// With nothing selected, import only shows a toast.
		activity.findViewById(cn.velderio.yueduqi.R.id.import_button).performClick();
		assertEquals("请选择导入图书！", ShadowToast.getTextOfLatestToast());

		// The first tap selects the book and shows the import button with the count 1; the second
		// tap deselects it and hides the button.
		click(list, txt);
		TextView importButton = activity.findViewById(cn.velderio.yueduqi.R.id.import_button);
		assertEquals(View.VISIBLE, importButton.getVisibility());
		assertEquals("导入书架(1)", importButton.getText().toString());
		click(list, txt);
		assertEquals(View.GONE, importButton.getVisibility());

		// Going up returns to the storage root.
		activity.findViewById(cn.velderio.yueduqi.R.id.upDirButton).performClick();
		assertEquals(dir.getParentFile().getAbsolutePath(), path.getText().toString());
	}

	@Test
	public void importsTheSelectedBooksIntoTheLocalShelf() throws Exception {
		File dir = LocalBooks.storage("下载");
		File txtFile = LocalBooks.gbkTxt(dir, "山河记.txt");
		File epubFile = LocalBooks.epub(dir, "风云录.epub");
		// The shelf is the app-wide one, so its count before the import is the baseline for the
		// check afterwards.
		LocalBookshelf shelf = Reader.getAppApi().getLocalReader();
		int before = shelf.getCount();

		ActivityFileList activity = Robolectric.buildActivity(ActivityFileList.class).setup().get();
		ListView list = activity.findViewById(cn.velderio.yueduqi.R.id.local_shelf_booklist);
		click(list, find(list, "下载"));
		click(list, find(list, "山河记.txt"));
		click(list, find(list, "风云录.epub"));
		activity.findViewById(cn.velderio.yueduqi.R.id.import_button).performClick();
		// The import runs asynchronously, and the screen finishes itself once it is done.
		waitFor(activity::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(before + 2, shelf.getCount());
		assertTrue(shelf.containsName(txtFile.getAbsolutePath()));
		assertTrue(shelf.containsName(epubFile.getAbsolutePath()));
		// Newest first: the EPUB was imported last. Its name is the book's title.
		assertEquals("风云录", shelf.getBook(0).getName());
		assertEquals("epub", shelf.getBook(0).getFileType());
		// The EPUB's cover was written out as a file at getCoverPath.
		assertTrue(new File(shelf.getBook(0).getCoverPath()).isFile());
		assertEquals("山河记", shelf.getBook(1).getName());
		assertEquals("txt", shelf.getBook(1).getFileType());

		// The shelf is kept in the database: a new shelf object loads both books.
		LocalBookshelf reloaded = new LocalBookshelf();
		assertEquals(shelf.getCount(), reloaded.getCount());
		// getBookFile rebuilds a book object from the stored row; an epub row yields an EpubBook.
		assertTrue(reloaded.getBookFile(shelf.getBook(0).getId()) instanceof cn.velderio.yueduqi.ui.local_read.epub.EpubBook);

		// Back in the folder, imported books show the badge and can't be selected again.
		ActivityFileList again = Robolectric.buildActivity(ActivityFileList.class).setup().get();
		ListView list2 = again.findViewById(cn.velderio.yueduqi.R.id.local_shelf_booklist);
		click(list2, find(list2, "下载"));
		int txt = find(list2, "山河记.txt");
		assertEquals(View.VISIBLE, row(list2, txt).findViewById(cn.velderio.yueduqi.R.id.tv_import).getVisibility());
		click(list2, txt);
		// selectedPaths is read straight from the activity; a tap on an imported book leaves its
		// path out.
		assertFalse(again.selectedPaths.contains(txtFile.getAbsolutePath()));
	}
}
