/*
 * Robolectric tests of chapter downloads for online books against the stub server. One test covers
 * the background prefetch of the next chapters, one the whole-book download from the menu, and one
 * the failure when there is no catalog. The menu-download test grows seeded book 103's chapter
 * list in place. The @After hook puts back the saved list so later tests see the original seed.
 */
package cn.velderio.yueduqi.ui.read;

import static cn.velderio.yueduqi.ui.read.Reading.menu;
import static cn.velderio.yueduqi.ui.read.Reading.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.StubServerTest;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.cache.DownloadTask;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChapterDownloadTest extends StubServerTest {
	/**
	 * A copy of book 103's original chapter array, set only by the download test. While it is
	 * null, restoreSeed does nothing.
	 */
	private JSONArray seeded;

	@After
	public void restoreSeed() throws Exception {
		if (seeded != null) {
			Reading.seededBook(103).put("chapters", seeded);
		}
	}

	/**
	 * Chapter files have no extension: book dir, book id, "/", then chapter id, for example
	 * ".../101/10102".
	 */
	static File chapterFile(int bookId, int chapterId) {
		return new File(Reader.getInstance().getBookDir() + bookId + "/" + chapterId);
	}

	static NotificationManager notifications() {
		return (NotificationManager) Reader.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Reading a chapter fetches the next ones in the background. */
	@Test
	public void theNextChaptersArePrefetchedWhileReading() throws Exception {
		open(101);
		// Only 10101 is opened, so the existence of 10102 and 10103 comes from the prefetch. The
		// fetch runs in the background, hence the polling.
		waitFor(() -> chapterFile(101, 10102).exists() && chapterFile(101, 10103).exists());
		// Stored chapters are GBK text whose first line is the chapter title.
		assertEquals("第二章 渡口", new String(java.nio.file.Files.readAllBytes(chapterFile(101, 10102).toPath()), "GBK")
				.split("\n")[0]);
	}

	/**
	 * The menu's download fetches the chapters not yet stored as one chapters.zip, unpacks it
	 * into the book's directory, puts the book on the shelf and ends with a notification.
	 */
	@Test
	public void theWholeBookDownloadsFromTheMenu() throws Exception {
		JSONObject book = Reading.seededBook(103);
		// The round trip through toString makes a separate copy, because the seeded array itself
		// is changed by put below.
		seeded = new JSONArray(book.getJSONArray("chapters").toString());
		// i = 3..8 adds chapter ids 10303 to 10308, so with the seeded 10301 and 10302 the book
		// has eight chapters, all checked below.
		for (int i = 3; i <= 8; i++) {
			book.getJSONArray("chapters").put(new JSONObject().put("id", 10300 + i).put("title", "第" + i + "章")
					.put("text", "第" + i + "章的正文。"));
		}
		Reader.getInstance().getChapterStore().getOrCreateState(103).setName("长安旧事");
		ActivityRead activity = open(103);
		menu(activity, R.id.menu_download);
		assertTrue(DownloadTask.isDownloading(103));
		waitFor(() -> !DownloadTask.isDownloading(103));

		for (int i = 1; i <= 8; i++) {
			assertTrue(chapterFile(103, 10300 + i).exists());
		}
		assertTrue(Reader.getAppApi().getBookStore().containsId(103));
		List<JSONObject> asked = server.received("/download_book.php");
		// Only the last download request is read; its cids must end with 10308, the last chapter
		// added.
		JSONArray cids = asked.get(asked.size() - 1).getJSONArray("cids");
		assertEquals(10308, cids.getInt(cids.length() - 1));
		// Once unpacked, the zip is gone from the book's directory.
		assertTrue(!new File(Reader.getInstance().getBookDir() + "103/chapters.zip").exists());

		// Notification ids here are 10000000 plus the book id: 10000103 for book 103, 10000999 for
		// book 999.
		Notification done = shadowOf(notifications()).getNotification(10000103);
		assertNotNull(done);
		assertEquals(Notification.FLAG_AUTO_CANCEL, done.flags & Notification.FLAG_AUTO_CANCEL);
		assertEquals(R.layout.notification_download, done.contentView.getLayoutId());
	}

	/** A book whose catalog cannot be had fails at once, with the failure notification. */
	@Test
	public void aDownloadWithoutACatalogFails() throws Exception {
		// The request count must stay unchanged, so the failure comes before any zip is asked for.
		int asked = server.received("/download_book.php").size();
		Reader.getInstance().getChapterStore().getOrCreateState(999).setName("无此书");
		// The download starts from the cache state directly, with no reader screen open.
		Reader.getInstance().getChapterStore().getOrCreateState(999).download(true);
		waitFor(() -> !DownloadTask.isDownloading(999));
		assertNotNull(shadowOf(notifications()).getNotification(10000999));
		assertEquals(asked, server.received("/download_book.php").size());
	}
}
