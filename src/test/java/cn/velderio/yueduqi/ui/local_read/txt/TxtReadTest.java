package cn.velderio.yueduqi.ui.local_read.txt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.StubServerTest;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.ui.local_read.LocalBooks;
import cn.velderio.yueduqi.ui.local_read.shelf.CatalogItemView;
import cn.velderio.yueduqi.ui.local_read.shelf.LocalBookshelf;
import cn.velderio.yueduqi.ui.read.ActivityRead;
import cn.velderio.yueduqi.ui.read.ReadMode;
import cn.velderio.yueduqi.ui.read.ViewBookContentMgr;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TxtReadTest extends StubServerTest {

	public static int importBook(File file) {
		LocalBookshelf shelf = Reader.getAppApi().getLocalReader();
		assertEquals(-3, shelf.importPath(file.getAbsolutePath()));
		shelf.sortBooks();
		for (int i = 0; i < shelf.getCount(); i++)
			if (shelf.getBook(i).getPath().equals(file.getAbsolutePath()))
				return shelf.getBook(i).getId();
		throw new AssertionError("not on the shelf");
	}

	public static Intent readIntent(int bookId, ReadMode mode) {
		Intent intent = new Intent(Reader.getInstance(), ActivityRead.class);
		intent.putExtra("book_id", bookId);
		intent.putExtra("book_type", mode.ordinal());
		return intent;
	}

	/** Waits while letting the reader's delayed posts (the page flip after 100 ms) run. */
	public static void settle(BooleanSupplier condition) throws InterruptedException {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.getAsBoolean();
		});
	}

	/** The text from the book's reading position, as the reader's current page gets it. */
	public static String atPosition(TxtSource book) {
		char[] buf = new char[2048];
		int n = book.loadPageText(buf, 0);
		return new String(buf, 0, Math.max(n, 0)).trim();
	}

	/**
	 * Brings back the open reader that a screen above it started again, as the manifest's launch
	 * mode has it: singleTask hands it the intent; any other mode makes a second reader, which Back
	 * then closes.
	 */
	public static void startOver(ActivityController<ActivityRead> open, Intent started) throws Exception {
		if (Reader.getInstance().getPackageManager().getActivityInfo(started.getComponent(), 0).launchMode
				== ActivityInfo.LAUNCH_SINGLE_TASK)
			open.newIntent(started);
		else
			Robolectric.buildActivity(ActivityRead.class, started).setup().pause().stop().destroy();
		open.restart().resume();
	}

	@Test
	public void readsAGbkTxtInTheReaderAndTurnsIntoTheNextChapter() throws Exception {
		File file = LocalBooks.gbkTxt(LocalBooks.storage("txt"), "山河记.txt");
		int id = importBook(file);
		TxtSource book = (TxtSource) Reader.getAppApi().getLocalReader().getBookFile(id);

		ActivityController<ActivityRead> reader = Robolectric.buildActivity(ActivityRead.class,
				readIntent(id, ReadMode.kLocalTxtBook)).setup();
		// The first open parses the chapters in the background and shows the start of the file.
		settle(() -> book.getMode() == 3);
		assertTrue(atPosition(book).startsWith("书名：山河记"));
		TxtCatalog catalog = (TxtCatalog) book.getCatalog();
		assertEquals(4, catalog.count());
		assertEquals("第二章 下山", catalog.titleAt(2));
		reader.pause().stop().destroy();

		// Opened again, the reader reads chapter by chapter: the first page is the title line,
		// and turning the page goes into chapter one.
		ActivityController<ActivityRead> again = Robolectric.buildActivity(ActivityRead.class,
				readIntent(id, ReadMode.kLocalTxtBook)).setup();
		settle(() -> !atPosition(book).isEmpty());
		assertEquals("书名：山河记", atPosition(book));
		ViewBookContentMgr pages = again.get().findViewById(R.id._page_content);
		// The online book's transcode notice is not shown over a local page.
		assertEquals(View.GONE, again.get().findViewById(R.id._epub_dialog).getVisibility());
		pages.pageDown();
		assertTrue(atPosition(book).startsWith("第一章 山门\r\n" + LocalBooks.line(0)));
		assertEquals(1, catalog.readingIndex());
		again.pause().stop().destroy();

		// The place is kept.
		Robolectric.buildActivity(ActivityRead.class, readIntent(id, ReadMode.kLocalTxtBook)).setup();
		settle(() -> !atPosition(book).isEmpty());
		assertTrue(atPosition(book).startsWith("第一章 山门"));
	}

	@Test
	public void catalogScreenListsTheChaptersAndOpensThePickedOne() throws Exception {
		File file = LocalBooks.gbkTxt(LocalBooks.storage("txt"), "山河记.txt");
		int id = importBook(file);
		TxtSource book = (TxtSource) Reader.getAppApi().getLocalReader().getBookFile(id);
		ActivityController<ActivityRead> reader = Robolectric.buildActivity(ActivityRead.class,
				readIntent(id, ReadMode.kLocalTxtBook)).setup();
		settle(() -> book.getMode() == 3);
		reader.pause().stop();

		Intent intent = new Intent(Reader.getInstance(), ActivityTxtCatalog.class);
		intent.putExtra(ActivityTxtCatalog.EXTRA_ID, id);
		intent.putExtra(ActivityTxtCatalog.EXTRA_TYPE, ReadState.kInReading.ordinal());
		ActivityTxtCatalog screen = Robolectric.buildActivity(ActivityTxtCatalog.class, intent).setup().get();
		ListView list = screen.findViewById(R.id.list);
		assertEquals(4, list.getAdapter().getCount());
		CatalogItemView row = (CatalogItemView) list.getAdapter().getView(3, null, list);
		assertEquals("第三章 入城", ((TextView) row.findViewById(R.id.uilc_catalog_title)).getText().toString());

		list.performItemClick(row, 3, 3);
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityRead.class.getName(), started.getComponent().getClassName());
		assertEquals(id, started.getIntExtra("book_id", -1));
		assertEquals(ReadMode.kLocalTxtBook.ordinal(), started.getIntExtra("book_type", -1));
		assertTrue(screen.isFinishing());
		// The first jump after the import holds, and the reader pages on in the chapter.
		startOver(reader, started);
		assertTrue(atPosition(book).startsWith("第三章 入城\r\n" + LocalBooks.line(2)));
		((ViewBookContentMgr) reader.get().findViewById(R.id._page_content)).pageDown();
		assertEquals(3, ((TxtCatalog) book.getCatalog()).readingIndex());
		assertTrue(atPosition(book).contains(LocalBooks.line(2)));
	}
}
