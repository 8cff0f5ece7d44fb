/*
 * These tests cover the new-chapter check. BookUpdateService sends the shelf books to
 * update_books.php, marks the books whose server copy changed, fetches their catalogs again and
 * posts a notification per book. Each test grows or edits the seeded server book, runs the service
 * once and waits for the request queue to drain. It then checks the marks, the notifications, the
 * scheduled alarm and which books were asked about. Seed changes are undone in @After or in
 * finally blocks, because the server and its seed live for the whole class.
 */
package cn.velderio.yueduqi.model.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import cn.velderio.yueduqi.ActivityBookList;
import cn.velderio.yueduqi.ActivityMain;
import cn.velderio.yueduqi.BookshelfTest;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.StubServerTest;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.cache.BookCache;
import cn.velderio.yueduqi.model.cache.Catalog;
import cn.velderio.yueduqi.service.BookUpdateService;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The background check for new chapters: the service asks update_books.php about the shelf books,
 * marks those with new chapters and posts a notification that opens the book.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfUpdateTest extends StubServerTest {
	/**
	 * The seeded book changed by addChapterOnServer, with its original chapter count and
	 * update_time kept for restoreSeed.
	 */
	private JSONObject changed;
	private int chapters;
	private int time;

	/** The server's copy of 山河远行 gains a chapter, now. */
	private void addChapterOnServer(int id, String title) throws Exception {
		// The originals are recorded only on the first call, so several additions still restore to
		// the seeded state.
		if (changed == null) {
			changed = server.seed.getJSONArray("books").getJSONObject(0);
			chapters = changed.getJSONArray("chapters").length();
			time = changed.getInt("update_time");
		}
		changed.getJSONArray("chapters").put(new JSONObject().put("id", id).put("title", title).put("text", "河水很急。"));
		// Each added chapter moves update_time 100 later, so the server reports the book as
		// changed.
		changed.put("update_time", changed.getInt("update_time") + 100);
	}

	@After
	public void restoreSeed() throws Exception {
		if (changed != null) {
			// Every chapter appended past the original count is removed from the end.
			while (changed.getJSONArray("chapters").length() > chapters) {
				changed.getJSONArray("chapters").remove(chapters);
			}
			changed.put("update_time", time);
		}
	}

	private static NotificationManager notifications() {
		return (NotificationManager) Reader.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Runs the service once, as its start or alarm does, and waits for the server's reply. */
	private void runUpdateService() throws Exception {
		Robolectric.buildService(BookUpdateService.class).create().startCommand(0, 1);
		// An empty request queue means the check and the work it started have finished.
		waitFor(() -> Reader.getInstance().getRequestQueue().size() == 0);
	}

	/** A book marked new has its catalog fetched again; waits until it is stored. */
	private static void waitForCatalog(int id) throws Exception {
		File stored = new File(Reader.getInstance().getBookDir() + id + "/book.dat");
		// A book with new chapters has its catalog fetched again, and this file appears once the
		// catalog is stored.
		waitFor(stored::exists);
	}

	/** The books the n-th update check of this test asked about. */
	private JSONArray asked(int first, int n) throws Exception {
		// first is the request count taken before the test, so n = 0 is this test's first check.
		return server.received("/update_books.php").get(first + n).getJSONArray("books");
	}

	@Test
	public void aNewChapterOnTheServerMarksTheBookAndNotifies() throws Exception {
		int first = server.received("/update_books.php").size();
		BookshelfTest.addOnlineBook(101);
		BookshelfTest.addOnlineBook(102);
		// Adding a book to the shelf starts BookUpdateService.
		Intent started = shadowOf(Reader.getInstance()).getNextStartedService();
		assertEquals(BookUpdateService.class.getName(), started.getComponent().getClassName());

		runUpdateService();
		assertEquals(2, asked(first, 0).length());
		assertEquals(0, shadowOf(notifications()).size());
		// the next check is due after the server's interval (600 s), by the alarm that starts the service again
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) Reader.getInstance()
				.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// 590,000 ms leaves 10 s of slack under the server's 600 s interval.
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 590000);
		assertEquals(BookUpdateService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// The alarm's PendingIntent starts the service, not an activity.
		assertTrue(shadowOf(alarm.operation).isService());

		addChapterOnServer(10104, "第四章 渡河");
		runUpdateService();
		waitForCatalog(101);
		BookshelfItem item = Reader.getInstance().getBookshelfManager().findBook(101);
		assertTrue(item.hasUpdate());
		assertEquals("3章未读", item.getUnreadText());
		assertEquals("更新至：第四章 渡河", item.getUpdateText());
		assertFalse(Reader.getInstance().getBookshelfManager().findBook(102).hasUpdate());

		// The notification id is the book id.
		Notification n = shadowOf(notifications()).getNotification(101);
		assertEquals("山河远行更新了1章", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((n.defaults & Notification.DEFAULT_VIBRATE) != 0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ActivityMain.class.getName(), open.getComponent().getClassName());
		assertEquals(101, open.getIntExtra("book_tag", 0));

		// the shelf shows the flag; opening the tab clears the notifications, tapping the book the flag
		ActivityBookList shelf = Robolectric.buildActivity(ActivityBookList.class).setup().get();
		// Opening the shelf tab cancels the update notifications.
		assertEquals(0, shadowOf(notifications()).size());
		View row = BookshelfTest.row(shelf, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.flag_book_update).getVisibility());
		BookshelfTest.click(shelf, row);
		assertFalse(item.hasUpdate());
	}

	/** An incremental catalog that does not add up to the server's chapter count brings the whole catalog. */
	@Test
	public void aChapterRemovedOnTheServerLeavesTheCatalog() throws Exception {
		JSONObject book = server.seed.getJSONArray("books").getJSONObject(0);
		JSONArray seeded = book.getJSONArray("chapters");
		int seededTime = book.getInt("update_time");
		try {
			BookshelfTest.addOnlineBook(101);
			// The chapters are copied through toString, so the seeded array stays unchanged for
			// the finally block.
			book.put("chapters", new JSONArray(seeded.toString()).put(new JSONObject().put("id", 10104).put("title", "第四章").put("text", "四")));
			book.put("update_time", seededTime + 100);
			runUpdateService();
			waitForCatalog(101);
			Catalog catalog = Reader.getInstance().getChapterStore().getOrCreateState(101).loadCatalog();
			waitFor(() -> catalog.count() == 4);

			// The author takes the second chapter out and adds two.
			JSONArray now = new JSONArray(book.getJSONArray("chapters").toString());
			// Removing index 1 and adding two takes the server from 4 to 5 chapters. An
			// incremental update would give 4 + 2 = 6, which does not match, so the full catalog
			// is fetched.
			now.remove(1);
			book.put("chapters", now.put(new JSONObject().put("id", 10105).put("title", "第五章").put("text", "五"))
					.put(new JSONObject().put("id", 10106).put("title", "第六章").put("text", "六")));
			book.put("update_time", seededTime + 200);
			runUpdateService();
			waitFor(() -> catalog.count() == 5);
			// Index 1 now holds the former third chapter, so the removed chapter has left the
			// stored catalog.
			assertEquals(10103, catalog.chapterIdAt(1));
		} finally {
			book.put("chapters", seeded).put("update_time", seededTime);
		}
	}

	/** A refused catalog download is a failure, and the stored catalog stays as it was. */
	@Test
	public void aRefusedCatalogDownloadKeepsTheCatalog() throws Exception {
		BookshelfTest.addOnlineBook(101);
		Catalog catalog = Reader.getInstance().getChapterStore().getOrCreateState(101).loadCatalog();
		// null means the listener has not been called yet; afterwards it holds the value the
		// catalog reported.
		Boolean[] ok = new Boolean[1];
		catalog.addListener(changed -> ok[0] = changed);
		catalog.requestCatalog();
		waitFor(() -> ok[0] != null);
		assertEquals(3, catalog.count());

		ok[0] = null;
		var query = refuse("/query_catalog.php");
		try {
			catalog.requestCatalog();
			waitFor(() -> ok[0] != null);
		} finally {
			restore("/query_catalog.php", query);
		}
		assertFalse(ok[0]);
		// A fresh BookCache reads the stored catalog, which still has its three chapters.
		assertEquals(3, new BookCache(101).loadCatalog().count());
	}

	@Test
	public void notificationsOffOrSilentPhoneAreRespected() throws Exception {
		BookshelfTest.addOnlineBook(101);
		// With this setting false the book is still marked, but no notification is posted.
		Reader.getAppApi().getNightModeSettings().setNightMode(false);
		addChapterOnServer(10104, "第四章 渡河");
		runUpdateService();
		waitForCatalog(101);
		assertTrue(Reader.getInstance().getBookshelfManager().findBook(101).hasUpdate());
		assertNull(shadowOf(notifications()).getNotification(101));

		Reader.getAppApi().getNightModeSettings().setNightMode(true);
		((AudioManager) Reader.getInstance().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		addChapterOnServer(10105, "第五章 进城");
		runUpdateService();
		Notification n = shadowOf(notifications()).getNotification(101);
		assertEquals("山河远行更新了1章", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(0, n.defaults & Notification.DEFAULT_VIBRATE);
	}

	@Test
	public void finishedBooksAreAskedAboutOnlyUntilACheckSucceeds() throws Exception {
		int first = server.received("/update_books.php").size();
		BookshelfTest.addOnlineBook(101);
		BookshelfTest.addOnlineBook(103);
		runUpdateService();
		runUpdateService();
		assertEquals(2, asked(first, 0).length());
		// After a successful check the second run asks only about 101; 103 is left out.
		assertEquals(1, asked(first, 1).length());
		assertEquals(101, asked(first, 1).getJSONObject(0).getInt("i"));
		// a restart (the app's init) asks about all of them again, and a refused check is no success
		Reader.getInstance().getBookshelfManager().restartUpdates();
		var update = refuse("/update_books.php");
		try {
			runUpdateService();
		} finally {
			restore("/update_books.php", update);
		}
		runUpdateService();
		assertEquals(2, asked(first, 2).length());
		// Both the refused check and the next one ask about both books, because the refusal did
		// not count as a success.
		assertEquals(2, asked(first, 3).length());
	}

	@Test
	public void anEmptyShelfAsksNothing() throws Exception {
		int first = server.received("/update_books.php").size();
		Robolectric.buildService(BookUpdateService.class).create().startCommand(0, 1);
		// One idle pass is enough, since an empty shelf sends no request.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(first, server.received("/update_books.php").size());
	}

	/** Delivers the connectivity broadcast to the receivers the manifest declares for it. */
	private static void broadcastConnectivity(ConnectivityManager cm, boolean up) throws Exception {
		shadowOf(cm).clearAllNetworks();
		// up sets a connected Wi-Fi network; down leaves no active network.
		shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		List<ResolveInfo> receivers = Reader.getInstance().getPackageManager().queryBroadcastReceivers(intent, 0);
		// Exactly one receiver in the manifest handles the connectivity action.
		assertEquals(1, receivers.size());
		// The receiver is created by reflection and onReceive is called directly, as the system
		// would deliver the broadcast.
		BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance();
		receiver.onReceive(Reader.getInstance(), intent);
	}

	@Test
	public void reconnectingStartsTheCheckAndTheBackupOnce() throws Exception {
		BookshelfTest.addOnlineBook(101);
		// Starts recorded while adding the book are cleared, so only starts caused by the
		// broadcasts are seen.
		shadowOf(Reader.getInstance()).clearStartedServices();
		ConnectivityManager cm = (ConnectivityManager) Reader.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		int downloads = server.received("/get_bookshelf.php").size();

		broadcastConnectivity(cm, false);
		// Losing the network starts nothing.
		assertNull(shadowOf(Reader.getInstance()).getNextStartedService());

		broadcastConnectivity(cm, true);
		assertEquals(BookUpdateService.class.getName(),
				shadowOf(Reader.getInstance()).getNextStartedService().getComponent().getClassName());
		// Reconnecting also starts the shelf backup, seen as a new download request.
		waitFor(() -> server.received("/get_bookshelf.php").size() > downloads);

		broadcastConnectivity(cm, true);
		// A second connected broadcast starts nothing, so the check runs only once per reconnect.
		assertNull(shadowOf(Reader.getInstance()).getNextStartedService());
	}
}
