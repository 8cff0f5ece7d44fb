package cn.velderio.yueduqi.ui.local_read.txt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.velderio.yueduqi.StubServerTest;
import cn.velderio.yueduqi.storage.LocalBookmarkDao;
import cn.velderio.yueduqi.ui.local_read.LocalBooks;
import cn.velderio.yueduqi.ui.local_read.shelf.LocalBookshelf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the TXT reading rests on: the file's charset, the chapter split and the char offsets
 * the reader keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class TxtRulesTest extends StubServerTest {

	/** Imports the file and opens it as the reader does, waiting for the chapter parse. */
	static TxtSource open(File file) throws Exception {
		int id = TxtReadTest.importBook(file);
		// A fresh source, as the shelf builds it when the app starts.
		return reopen(id);
	}

	static TxtSource reopen(int id) throws Exception {
		TxtSource book = (TxtSource) new LocalBookshelf().getBookFile(id);
		boolean[] shown = { false };
		book.startLoading(ok -> shown[0] = ok);
		TxtReadTest.settle(() -> shown[0] && book.getMode() != 2);
		return book;
	}

	@Test
	public void readsGbkUtf8AndUtf16FilesAlike() throws Exception {
		File dir = LocalBooks.storage("cs");
		String text = LocalBooks.txt("\r\n", 100);
		String[][] files = { { "gbk.txt", "GBK", "" }, { "utf8.txt", "UTF-8", "" },
				{ "bom.txt", "UTF-8", "\uFEFF" }, { "utf16.txt", "UTF-16LE", "\uFEFF" } };
		for (String[] f : files) {
			TxtSource book = open(LocalBooks.writeTxt(dir, f[0], f[2] + text, f[1]));
			assertEquals(f[0], 3, book.getMode());
			TxtCatalog catalog = (TxtCatalog) book.getCatalog();
			assertEquals(f[0], 4, catalog.count());
			assertEquals(f[0], "第三章 入城", catalog.titleAt(3));
			book.seekToChapter(catalog.getChapterIndex(2));
			assertTrue(f[0], TxtReadTest.atPosition(book).startsWith("第二章 下山\r\n" + LocalBooks.line(1)));
		}
	}

	@Test
	public void splitsChaptersOnTitleLinesAndKeepsTheirOffsetsForLfFiles() throws Exception {
		String text = "楔子里的第一行并不是标题\n\n"
				+ "第1章 数字\n正文一\n"
				+ "　　第十二节 中文数字\n正文二\n"
				+ "他说这是第三章的事情，可是这一行太长了，不能算作一个章节的标题吧\n"
				+ "第三卷 卷名\n正文三\n"
				+ "第一百回 回目\n正文四\n";
		while (text.getBytes("GBK").length < 12 * 1024)
			text += "正文四还在继续。\n";
		TxtSource book = open(LocalBooks.writeTxt(LocalBooks.storage("split"), "split.txt", text, "GBK"));
		TxtCatalog catalog = (TxtCatalog) book.getCatalog();
		// trim() leaves the full-width indent on.
		String[] titles = { "楔子里的第一行并不是标题", "第1章 数字", "　　第十二节 中文数字", "第三卷 卷名", "第一百回 回目" };
		assertEquals(titles.length, catalog.count());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], catalog.titleAt(i));
			assertEquals(i, catalog.getChapterIndex(i));
			// Offsets are chars of the decoded text, lines ending in "\n" only.
			assertEquals(titles[i], text.indexOf(titles[i]), catalog.getChapterStart(i));
		}

		// Reopened from the saved catalog the reader finds each chapter where the parse put it.
		book.close();
		TxtSource reopened = reopen(book.getId());
		reopened.seekToChapter(3);
		assertEquals("第三卷 卷名\n正文三", TxtReadTest.atPosition(reopened));
	}

	@Test
	public void pagingBackIntoThePreviousChapterKeepsTheFileOffset() throws Exception {
		String text = LocalBooks.txt("\r\n", 100);
		TxtSource book = open(LocalBooks.writeTxt(LocalBooks.storage("back"), "back.txt", text, "GBK"));
		TxtCatalog catalog = (TxtCatalog) book.getCatalog();
		book.seekToChapter(2);
		int start = catalog.getChapterStart(2);
		assertEquals(text.indexOf("第二章 下山"), start);
		assertEquals(start, bookmarkAfterSave(book));

		// Reopened at the chapter's first position, the reader is in that chapter, and the page
		// before it is the end of the previous chapter.
		book.close();
		book = reopen(book.getId());
		assertEquals(2, book.getCatalog().readingIndex());
		char[] buf = new char[6000];
		int n = book.loadPageText(buf, -1);
		assertEquals(text.substring(catalog.getChapterStart(1), start), new String(buf, 0, n));
		book.setPageSize(100);
		book.turnPage(false);
		assertEquals(start - 100, bookmarkAfterSave(book));

		// Reopened, the reader goes on from there.
		book.close();
		TxtSource reopened = reopen(book.getId());
		assertEquals(1, reopened.getCatalog().readingIndex());
		assertTrue(TxtReadTest.atPosition(reopened).startsWith(text.substring(start - 100, start - 60).trim()));
	}

	@Test
	public void draggingTheProgressMovesTheSavedPlace() throws Exception {
		TxtSource book = open(LocalBooks.writeTxt(LocalBooks.storage("drag"), "drag.txt", LocalBooks.txt("\r\n", 100), "GBK"));
		TxtCatalog catalog = (TxtCatalog) book.getCatalog();
		book.seekToChapter(2);
		int start = catalog.getChapterStart(2);
		book.seekTo(5000);
		assertEquals(start + (catalog.getChapterStart(3) - start) / 2, bookmarkAfterSave(book));
	}

	@Test
	public void pagingBackAChapterThenOnShowsEachChapterOnce() throws Exception {
		TxtSource book = open(LocalBooks.writeTxt(LocalBooks.storage("turn"), "turn.txt", LocalBooks.txt("\r\n", 100), "GBK"));
		book.seekToChapter(2);
		// A page holds a whole chapter: back into chapter one, then forward twice.
		char[] buf = new char[6000];
		book.setPageSize(book.loadPageText(buf, -1));
		book.turnPage(false);
		int n = 0;
		for (int i = 0; i < 2; i++) {
			book.setPageSize(book.loadPageText(buf, 0));
			n = book.loadPageText(buf, 1);
			book.turnPage(true);
		}
		assertTrue(new String(buf, 0, n).startsWith("第三章 入城"));
	}

	@Test
	public void aChapterPickedAfterPagingBackIsFollowedByItsOwnNext() throws Exception {
		TxtSource book = open(LocalBooks.writeTxt(LocalBooks.storage("pick"), "pick.txt", LocalBooks.txt("\r\n", 100), "GBK"));
		book.seekToChapter(2);
		char[] buf = new char[6000];
		book.setPageSize(book.loadPageText(buf, -1));
		book.turnPage(false);
		// The catalog picks the last chapter: after its one page the book ends.
		book.seekToChapter(3);
		book.setPageSize(book.loadPageText(buf, 0));
		assertEquals(-4, book.loadPageText(buf, 1));
	}

	static int bookmarkAfterSave(TxtSource book) {
		book.saveReadingState();
		return LocalBookmarkDao.getLocalBookmark(book.getId()).optInt("cpos");
	}
}
