/*
 * Checks the recursive scan screen end to end: a folder tree built with LocalBooks, a scan started
 * from the browse screen's button and run in the background, then a partial selection and an
 * import. The scan's progress is read through the activity's scanTask and scanOverlay fields.
 * Finally the browse activity is handed the scan's result by hand with receiveResult, to check
 * that it passes RESULT_OK on and closes.
 */
package cn.velderio.yueduqi.ui.local_read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.StubServerTest;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.ui.local_read.shelf.LocalBookshelf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityScanningFileListTest extends StubServerTest {

	/**
	 * Builds row i afresh and reads its name column.
	 */
	static String name(ListView list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(R.id.name)).getText().toString();
	}

	@Test
	public void scansTheFolderTreeAndImportsWhatItFound() throws Exception {
		File root = LocalBooks.storage("扫描");
		File txt = LocalBooks.gbkTxt(LocalBooks.storage("扫描/a"), "山河记.txt");
		File epub = LocalBooks.epub(LocalBooks.storage("扫描/a/b"), "风云录.epub");
		// Too small to be found.
		LocalBooks.writeTxt(root, "短.txt", "太短了", "GBK");
		// Not counted by the scan: of the five TXT files written, only the one in a and the one
		// seven levels down are found.
		LocalBooks.gbkTxt(root, "x@y.txt");
		// Seven folder levels are walked; a book on the eighth is not found.
		LocalBooks.gbkTxt(LocalBooks.storage("扫描/1/2/3/4/5/6/7"), "深.txt");
		LocalBooks.gbkTxt(LocalBooks.storage("扫描/1/2/3/4/5/6/7/8"), "太深.txt");

		// The browse screen's scan button starts the scan at the folder it shows.
		ActivityFileList browse = Robolectric.buildActivity(ActivityFileList.class).setup().get();
		ListView files = browse.findViewById(R.id.local_shelf_booklist);
		ActivityFileListTest.click(files, ActivityFileListTest.find(files, "扫描"));
		// On the browse screen, the view with id createDirButton starts the scan.
		browse.findViewById(R.id.createDirButton).performClick();
		Intent started = shadowOf(browse).getNextStartedActivity();
		assertEquals(ActivityScanningFileList.class.getName(), started.getComponent().getClassName());

		// Built from the captured intent, so the scan gets the folder the browse screen passed.
		ActivityScanningFileList scan = Robolectric.buildActivity(ActivityScanningFileList.class, started).setup().get();
		// A null scanTask marks the end of the scan.
		waitFor(() -> scan.scanTask == null);
		assertEquals(View.GONE, scan.scanOverlay.getVisibility());
		// Two TXT files and one EPUB were found, and the count stays readable on the hidden
		// overlay.
		assertEquals("找到:TXT(2) EPUB(1)", ((TextView) scan.scanOverlay.findViewById(R.id.count)).getText().toString());
		ListView list = scan.findViewById(R.id.local_shelf_booklist);
		assertEquals(3, list.getAdapter().getCount());
		// EPUBs come first.
		assertEquals("风云录.epub", name(list, 0));
		assertTrue(name(list, 1).equals("山河记.txt") || name(list, 2).equals("山河记.txt"));

		TextView selectAll = scan.findViewById(R.id.select_all_button);
		assertEquals(View.VISIBLE, selectAll.getVisibility());
		selectAll.performClick();
		assertEquals("取消", selectAll.getText().toString());
		TextView importButton = scan.findViewById(R.id.import_button);
		assertEquals("导入书架(3)", importButton.getText().toString());
		// A second press clears every selection and hides the import button.
		selectAll.performClick();
		assertEquals(View.GONE, importButton.getVisibility());
		// Pick two by tapping their rows.
		for (int i = 0; i < 3; i++) {
			// Taps every row but the deep TXT, which leaves the books from folders a and a/b
			// selected.
			if (!name(list, i).equals("深.txt"))
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		}
		assertEquals("导入书架(2)", importButton.getText().toString());

		importButton.performClick();
		waitFor(scan::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		LocalBookshelf shelf = Reader.getAppApi().getLocalReader();
		assertTrue(shelf.containsName(txt.getAbsolutePath()));
		assertTrue(shelf.containsName(epub.getAbsolutePath()));
		// Exactly the two selected books were added.
		assertEquals(2, shelf.getCount());

		// The browse screen passes the scan's result on and closes too.
		shadowOf(browse).receiveResult(started, Activity.RESULT_OK, null);
		// The browse screen finishes once it receives RESULT_OK from the scan and passes the same
		// code on.
		assertTrue(browse.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(browse).getResultCode());
	}
}
