/*
 * Reads a generated EPUB through the reader activity and checks the text the book hands to a page:
 * paging across the chapter boundary, the catalog screen, a jump to a chapter from it, and
 * resuming in a book object from a new shelf. Loading is asynchronous, so each check of new text
 * waits through TxtReadTest.settle on a condition such as loaded. importBook, readIntent, settle
 * and startOver are shared with TxtReadTest. The second test removes the first chapter's file from
 * the zip and expects the book to open on an empty chapter.
 */
package cn.velderio.yueduqi.ui.local_read.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.StubServerTest;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.ui.local_read.LocalBooks;
import cn.velderio.yueduqi.ui.local_read.shelf.CatalogItemView;
import cn.velderio.yueduqi.ui.local_read.txt.TxtReadTest;
import cn.velderio.yueduqi.ui.read.ActivityRead;
import cn.velderio.yueduqi.ui.read.ReadMode;
import cn.velderio.yueduqi.ui.read.ViewBookContentMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EpubReadTest extends StubServerTest {

	/** The chapter text from the book's reading position, as the reader's current page gets it. */
	static String atPosition(EpubBook book) {
		char[] buf = new char[8192];
		// Fills buf from offset 0 and returns a count; a negative count gives an empty string, and
		// at most 8192 characters are read.
		int n = book.loadPageText(buf, 0);
		return new String(buf, 0, Math.max(n, 0));
	}

	/** The reader has the chapter once the load task has filled the current buffer. */
	static boolean loaded(EpubBook book) {
		try {
			return atPosition(book).length() > 0;
		} catch (NullPointerException e) {
			return false;
		}
	}

	@Test
	public void readsAnEpubPagesAcrossChaptersAndPicksOneFromItsCatalog() throws Exception {
		File file = LocalBooks.epub(LocalBooks.storage("epub"), "风云录.epub");
		// The shelf id returned here serves both the read intent and getBookFile.
		int id = TxtReadTest.importBook(file);
		EpubBook book = (EpubBook) Reader.getAppApi().getLocalReader().getBookFile(id);

		ActivityController<ActivityRead> reader = Robolectric.buildActivity(ActivityRead.class,
				TxtReadTest.readIntent(id, ReadMode.kLocalEpubBook)).setup();
		TxtReadTest.settle(() -> loaded(book));
		// The head title, then one indented line per paragraph; the empty first one adds nothing.
		String chapter = atPosition(book);
		// Expected start: the title, a newline, a full-width indent, the paragraph number, U+00A0
		// from the &nbsp; entity, the line, then the next paragraph.
		assertTrue(chapter, chapter.startsWith("第一回 风起\n　　第1段\u00a0" + LocalBooks.line(0) + "\n　　第2段"));
		assertTrue(chapter.contains("第80段\u00a0" + LocalBooks.line(0)));

		// Paging on goes into the next chapter, paging back returns to the first one. (A chapter
		// without a title of its own may start with the indent left over from the one before.)
		ViewBookContentMgr pages = reader.get().findViewById(R.id._page_content);
		String next = "第1段\u00a0" + LocalBooks.line(1) + "\n　　第2段";
		// Pages down at most 40 times until the text, with one leading indent stripped, starts
		// with the second chapter's first paragraph; the assert after the loop fails if 40 pages
		// were not enough.
		for (int i = 0; i < 40 && !atPosition(book).replaceFirst("^　　", "").startsWith(next); i++)
			pages.pageDown();
		assertTrue(atPosition(book).replaceFirst("^　　", "").startsWith(next));
		assertTrue(atPosition(book).contains("第80段\u00a0" + LocalBooks.line(1)));
		// readingIndex counts from 0, so 1 is the second chapter.
		assertEquals(1, book.getCatalog().readingIndex());
		pages.pageUp();
		// The last page of the first chapter (which ends in the indent of a next paragraph).
		assertTrue(atPosition(book).endsWith("第80段\u00a0" + LocalBooks.line(0) + "\n　　"));
		assertEquals(0, book.getCatalog().readingIndex());
		// Crossing the boundary again each way moves the index with it.
		pages.pageDown();
		assertEquals(1, book.getCatalog().readingIndex());
		pages.pageUp();
		assertEquals(0, book.getCatalog().readingIndex());

		// The reader is paused and stopped but kept, so startOver can bring the same controller
		// back later.
		reader.pause().stop();
		// The catalog screen lists the table of contents and marks the chapter being read.
		Intent intent = new Intent(Reader.getInstance(), ActivityEpubCatalog.class);
		intent.putExtra(ActivityEpubCatalog.extraId, id);
		// mode is a static field, so it is set before the catalog is built.
		ActivityEpubCatalog.mode = CatalogMode.kInReading;
		ActivityEpubCatalog screen = Robolectric.buildActivity(ActivityEpubCatalog.class, intent).setup().get();
		ListView list = screen.findViewById(R.id.ui_epub_catalog_list);
		assertEquals(2, list.getAdapter().getCount());
		CatalogItemView first = (CatalogItemView) list.getAdapter().getView(0, null, list);
		CatalogItemView second = (CatalogItemView) list.getAdapter().getView(1, null, list);
		assertEquals("第一回 风起", ((TextView) first.findViewById(R.id.uilc_catalog_title)).getText().toString());
		assertEquals("第二回 云涌", ((TextView) second.findViewById(R.id.uilc_catalog_title)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.uilc_catalog_indicator).getVisibility());
		// Only the chapter being read, index 0, shows its indicator.
		assertEquals(View.INVISIBLE, second.findViewById(R.id.uilc_catalog_indicator).getVisibility());

		// Picking the second chapter starts ActivityRead with the book's id and the EPUB mode,
		// then closes the catalog.
		list.performItemClick(second, 1, 1);
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityRead.class.getName(), started.getComponent().getClassName());
		assertEquals(id, started.getIntExtra("book_id", -1));
		assertEquals(ReadMode.kLocalEpubBook.ordinal(), started.getIntExtra("book_type", -1));
		assertTrue(screen.isFinishing());
		TxtReadTest.startOver(reader, started);
		assertTrue(atPosition(book).replaceFirst("^　　", "").startsWith(next));
		pages.pageDown();
		// The page after one more pageDown is kept to compare with the reopened book.
		String here = atPosition(book).replaceFirst("^　　", "");
		assertTrue(here.contains(LocalBooks.line(1)));
		reader.pause().stop().destroy();

		// Reopened, the reader goes on where it was.
		EpubBook reopened = (EpubBook) new cn.velderio.yueduqi.ui.local_read.shelf.LocalBookshelf().getBookFile(id);
		// One-element arrays let the lambdas set a value the test reads afterwards.
		boolean[] shown = { false };
		reopened.startLoading(ok -> shown[0] = ok);
		TxtReadTest.settle(() -> shown[0]);
		assertEquals(here, atPosition(reopened).replaceFirst("^　　", ""));
	}

	@Test
	public void anEpubMissingItsFirstChapterFileOpensOnAnEmptyChapter() throws Exception {
		File whole = LocalBooks.epub(LocalBooks.storage("epub"), "风云录.epub");
		// The copy gets its own name in the same folder.
		File file = new File(whole.getParentFile(), "缺页.epub");
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(whole));
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				// Every entry but ch1.xhtml is copied, so the manifest and spine still name a file
				// the zip lacks.
				if (!e.getName().endsWith("ch1.xhtml")) {
					out.putNextEntry(new ZipEntry(e.getName()));
					in.transferTo(out);
				}
			}
		}
		EpubBook book = (EpubBook) Reader.getAppApi().getLocalReader().getBookFile(TxtReadTest.importBook(file));
		// null means the callback hasn't fired yet; settle waits for either outcome.
		Boolean[] opened = { null };
		book.startLoading(ok -> opened[0] = ok);
		TxtReadTest.settle(() -> opened[0] != null);
		// The book still opens, and its first chapter yields no text.
		assertTrue(opened[0]);
		assertEquals("", atPosition(book));
	}
}
