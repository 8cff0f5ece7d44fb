/*
 * These tests cover the server copy of the shelf in two modes. As a guest the shelf is backed up
 * against the device tag through get_bookshelf.php and set_bookshelf.php, which Reader.init starts
 * and BookshelfManager.startSync repeats. As a logged-in member, changes are pushed to
 * modify_member_bookshelf.php and the member's shelf is merged back on login. Because the server
 * lives for the whole class, each test first counts the requests already recorded and indexes its
 * own requests from that count. Login state is cleared before and after every test.
 */
package cn.velderio.yueduqi.model.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import cn.velderio.util.DateFormatter;
import cn.velderio.yueduqi.BookshelfTest;
import cn.velderio.yueduqi.StubServerTest;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.storage.BookshelfRemoveDao;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The shelf kept on the server: the device-bound backup without login (get/set_bookshelf.php) and
 * a member's shelf while logged in (update/modify_member_bookshelf.php).
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfSyncTest extends StubServerTest {

	/**
	 * Runs both before and after each test, so a member login never carries over into another
	 * test.
	 */
	@Before
	@After
	public void logOut() {
		if (AccountManager.getInstance().isLoggedIn()) {
			AccountManager.getInstance().logout();
		}
	}

	/**
	 * Runs the tasks already posted to the main looper, without waiting; the tests use it where no
	 * new request is expected.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theShelfIsBackedUpForTheDeviceWhenItChanged() throws Exception {
		Reader reader = Reader.getInstance();
		BookshelfManager shelf = reader.getBookshelfManager();
		BookshelfTest.addOnlineBook(101);
		BookshelfTest.addOnlineBook(103);
		int downs = server.received("/get_bookshelf.php").size();
		int ups = server.received("/set_bookshelf.php").size();

		reader.init();
		// The bookshelf_up preference changes from 0 once the backup upload has finished.
		waitFor(() -> reader.getPreferences().getLong("bookshelf_up", 0) != 0);
		assertEquals(reader.getDeviceTag(), server.received("/get_bookshelf.php").get(downs).getString("device_id"));
		JSONObject sent = server.received("/set_bookshelf.php").get(ups);
		JSONArray books = sent.getJSONArray("books");
		assertEquals(2, books.length());
		// 103, added last, is sent first.
		assertEquals(103, books.getJSONObject(0).getInt("id"));
		assertEquals("长安旧事", books.getJSONObject(0).getString("n"));
		// After the first sync the app holds a uid of at least 1000.
		assertTrue(reader.getUid() >= 1000);

		// unchanged: no upload; changed: the next sync sends the shelf again, with the uid
		shelf.startSync(false);
		idle();
		// Still only one download and one upload: an unchanged shelf sends nothing on a second
		// sync.
		assertEquals(downs + 1, server.received("/get_bookshelf.php").size());
		assertEquals(ups + 1, server.received("/set_bookshelf.php").size());
		shelf.removeBook(101);
		shelf.startSync(false);
		// The wait also requires an empty request queue, so no reply is still pending when the
		// upload is checked.
		waitFor(() -> server.received("/set_bookshelf.php").size() == ups + 2 && reader.getRequestQueue().size() == 0);
		JSONObject second = server.received("/set_bookshelf.php").get(ups + 1);
		assertEquals(1, second.getJSONArray("books").length());
		// The second upload carries the uid from the first.
		assertEquals(reader.getUid(), second.getLong("uid"));
	}

	/** What an earlier install on this device uploaded: one book read up to its second chapter. */
	private static void earlierInstallUploaded(String deviceId) throws Exception {
		JSONObject book = new JSONObject().put("id", 102).put("n", "城市之光").put("rci", 1).put("rcid", 10202)
				.put("s", 1).put("ut", 1765100000).put("cc", 2).put("lci", 10202).put("lcn", "第二章 夜班").put("lrt", 1765200000);
		JSONObject body = new JSONObject().put("device_id", deviceId).put("books", new JSONArray().put(book));
		// The body is posted to the server directly, not through the app, as if an earlier install
		// had sent it.
		HttpURLConnection http = (HttpURLConnection) new URL("http://" + server.host() + "/set_bookshelf.php").openConnection();
		http.setDoOutput(true);
		OutputStream out = http.getOutputStream();
		out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		// getResponseCode sends the request and reads the reply status.
		assertEquals(200, http.getResponseCode());
	}

	@Test
	public void aFreshInstallOnTheSameDeviceGetsTheShelfBack() throws Exception {
		Reader reader = Reader.getInstance();
		// The ANDROID_ID is set to the id used for the upload, so the app's device tag finds that
		// backup.
		Settings.Secure.putString(reader.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a77d00d");
		earlierInstallUploaded("5e1f0a77d00d");
		assertEquals(0, reader.getBookshelfManager().size());
		int downs = server.received("/get_bookshelf.php").size();

		reader.init();
		// bookshelf_down becomes true once the backup has been applied to the shelf.
		waitFor(() -> reader.getPreferences().getBoolean("bookshelf_down", false) && reader.getRequestQueue().size() == 0);
		assertEquals(1, reader.getBookshelfManager().size());
		ShelfEntry book = reader.getBookshelfManager().getItem(0);
		assertEquals(102, book.getId());
		assertEquals("城市之光", book.getTitle());
		// The reading position (rci 1) arrives with the book.
		assertEquals(1, reader.getChapterStore().getOrCreateState(102).toJson().getInt("rci"));
		assertTrue(reader.getUid() >= 1000);

		// downloaded once per install
		assertEquals("5e1f0a77d00d", server.received("/get_bookshelf.php").get(downs).getString("device_id"));
		reader.getBookshelfManager().startSync(false);
		idle();
		// A later sync does not download the backup again.
		assertEquals(downs + 1, server.received("/get_bookshelf.php").size());
	}

	@Test
	public void aRefusedShelfDownloadIsTriedAgain() throws Exception {
		Reader reader = Reader.getInstance();
		Settings.Secure.putString(reader.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a77d0aa");
		earlierInstallUploaded("5e1f0a77d0aa");
		int downs = server.received("/get_bookshelf.php").size();
		var download = refuse("/get_bookshelf.php");
		try {
			reader.init();
			// The wait requires exactly one refused download attempt, made while the endpoint
			// still refuses.
			waitFor(() -> server.received("/get_bookshelf.php").size() == downs + 1 && reader.getRequestQueue().size() == 0);
		} finally {
			restore("/get_bookshelf.php", download);
		}
		assertEquals(0, reader.getBookshelfManager().size());

		// The refused download was not treated as done, so this sync downloads again and adds book
		// 102.
		reader.getBookshelfManager().startSync(false);
		waitFor(() -> reader.getRequestQueue().size() == 0);
		assertTrue(reader.getBookshelfManager().containsId(102));
	}

	@Test
	public void aRefusedBackupIsSentAgain() throws Exception {
		Reader reader = Reader.getInstance();
		Settings.Secure.putString(reader.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a77d0bb");
		BookshelfTest.addOnlineBook(101);
		int ups = server.received("/set_bookshelf.php").size();
		var upload = refuse("/set_bookshelf.php");
		try {
			reader.init();
			waitFor(() -> server.received("/set_bookshelf.php").size() == ups + 1 && reader.getRequestQueue().size() == 0);
		} finally {
			restore("/set_bookshelf.php", upload);
		}

		reader.getBookshelfManager().startSync(false);
		waitFor(() -> reader.getRequestQueue().size() == 0);
		// ups + 2 counts the refused upload plus the one this sync sends again.
		assertEquals(ups + 2, server.received("/set_bookshelf.php").size());
		assertEquals(101, server.received("/set_bookshelf.php").get(ups + 1).getJSONArray("books").getJSONObject(0).getInt("id"));
	}

	/** A member on the server, logged in through the app's login. */
	private static void logIn(long mid, String phone) throws Exception {
		// The password is stored in the form DateFormatter.encode produces, which the login
		// request is checked against.
		server.members.put(mid, new JSONObject().put("phone", phone).put("pw", DateFormatter.encode("secret")).put("name", "书友"));
		boolean[] done = new boolean[1];
		// The one-element array lets the callback lambda set a flag that the wait can read.
		AccountManager.getInstance().login(phone, "secret", (ok, message) -> done[0] = true);
		waitFor(() -> done[0]);
		assertTrue(AccountManager.getInstance().isLoggedIn());
	}

	@Test
	public void aMembersShelfSyncsBothWays() throws Exception {
		Reader reader = Reader.getInstance();
		BookshelfManager shelf = reader.getBookshelfManager();
		BookshelfTest.addOnlineBook(101);

		// logging in uploads the guest shelf to the member's
		int pushes = server.received("/modify_member_bookshelf.php").size();
		logIn(7001, "13800007001");
		waitFor(() -> server.received("/modify_member_bookshelf.php").size() == pushes + 1);
		// needsUpload goes false once the push for book 101 has been answered.
		waitFor(() -> !shelf.findBook(101).needsUpload());
		JSONArray items = server.received("/modify_member_bookshelf.php").get(pushes).getJSONArray("items");
		assertEquals(101, items.getJSONObject(0).getInt("id"));

		// a book added while logged in is sent too; a removal is sent as del
		BookshelfTest.addOnlineBook(103);
		waitFor(() -> server.received("/modify_member_bookshelf.php").size() == pushes + 2 && !shelf.findBook(103).needsUpload());
		// removeFromShelf, unlike removeBook, sends the removal to the member's shelf.
		shelf.removeFromShelf(101);
		waitFor(() -> server.received("/modify_member_bookshelf.php").size() == pushes + 3);
		JSONObject removal = server.received("/modify_member_bookshelf.php").get(pushes + 2).getJSONArray("items").getJSONObject(0);
		assertEquals(101, removal.getInt("id"));
		assertEquals(1, removal.getInt("del"));
		// The pending removal record is cleared once the server has accepted it.
		waitFor(() -> !BookshelfRemoveDao.isRemoved(101));

		// the member's shelf comes back down: a guest shelf emptied, then the same member logs in again
		AccountManager.getInstance().logout();
		// removeBook after logout changes only the local guest shelf, so the member's copy still
		// holds 103.
		shelf.removeBook(103);
		assertEquals(0, shelf.size());
		logIn(7001, "13800007001");
		waitFor(() -> shelf.containsId(103));
		// 101 stays off the shelf because its removal reached the server earlier.
		assertFalse(shelf.containsId(101));
		assertEquals("长安旧事", shelf.getItem(0).getTitle());
	}
}
