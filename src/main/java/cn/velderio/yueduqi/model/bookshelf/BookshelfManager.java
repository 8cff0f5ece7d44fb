/*
 * Keeps the shelf as an in-memory list of BookshelfItem rows loaded from the bookshelf table.
 * Every add, move and removal is mirrored into the database, the listeners and a change timestamp
 * in preferences. Server work goes through three requests held in fields: an update check that
 * merges new chapter counts and posts notifications, a one-time download that merges the server
 * shelf, and an upload sent when the change timestamp differs from the last uploaded one.
 * onTaskFinished clears the matching field before handling a reply, so each kind has at most one
 * request in flight. startSync downloads first when the shelf was never downloaded, and the
 * download reply then triggers the upload check.
 */
package cn.velderio.yueduqi.model.bookshelf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.velderio.net.ApiClient;
import cn.velderio.net.ApiTask;
import cn.velderio.net.NetworkUtils;
import cn.velderio.net.SimpleTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.util.AppLog;
import cn.velderio.util.AppUtil;
import cn.velderio.yueduqi.ActivityMain;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.model.cache.ChapterStore;
import cn.velderio.yueduqi.model.cache.BookCache;
import cn.velderio.yueduqi.service.BookUpdateService;
import cn.velderio.yueduqi.storage.BookshelfDao;
import cn.velderio.yueduqi.storage.BookshelfRemoveDao;

import com.adsmogo.adsmogobanner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the shelf in memory, newest first, and drives three server requests: update check,
 * download and upload. onTaskFinished routes each reply by which request field it matches.
 */
public class BookshelfManager implements TaskCallback, cn.velderio.yueduqi.model.bookshelf.Bookshelf {
    /**
     * Raw list of BookshelfItem. Index 0 is where new, edited and downloaded books are inserted,
     * and getItem exposes positions in this order.
     */
    private ArrayList books;
    /**
     * Pending shelf download. While non-null it blocks a second download in shouldDownload, and
     * onTaskFinished matches replies to it by identity.
     */
    private ApiTask downloadRequest;
    /**
     * Change timestamp captured when the upload was started. It is stored as bookshelf_up only if
     * the upload succeeds.
     */
    private long lastUploadTime;
    /**
     * Pending update check; checkBookUpdates does nothing while it is non-null.
     */
    private ApiTask syncRequest;
    private ApiTask uploadRequest;
    /**
     * Set by the first successful update reply and cleared by restartUpdates. While true, finished
     * books are left out of update checks.
     */
    private boolean updateSucceeded;
    /**
     * Server-chosen update period in seconds, 600 until a reply supplies interval.
     */
    private int updateIntervalSeconds;
    /**
     * Listeners called by notifyListeners. Because this is a set, adding the same listener twice
     * registers it once.
     */
    private HashSet listeners;
    /**
     * Static, so notification ids posted by any instance are kept together and cancelNotifications
     * can remove them all.
     */
    private static final HashSet notifiedIds;
    /**
     * Running chapter check. ChapterCheckTask sets it back to null when it finishes, which lets
     * the next downloadUpdates start another.
     */
    AsyncTask checkTask;

    static {
        notifiedIds = new HashSet();
    }

    /**
     * Reads every bookshelf row into memory in one pass and sorts by BookshelfItem's natural
     * order. An empty table leaves an empty list, and no requests are started here.
     */
    public BookshelfManager() {
        this.books = new ArrayList();
        this.updateIntervalSeconds = 600;
        this.listeners = new HashSet();
        Cursor cursor = Reader.getInstance().getDatabase()
                .query("bookshelf", new String[]{"_id", "time",
                        "name", "flag", "info"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            int bookId = cursor.getInt(0);
            long time = cursor.getLong(1);
            String name = cursor.getString(2);
            int flag = cursor.getInt(3);
            String info = cursor.getString(4);
            this.books.add(new BookshelfItem(bookId, time, name, flag, info));
        }

        cursor.close();
        if (this.books.size() != 0) {
            Collections.sort(this.books);
        }
    }

    /**
     * Posts a notification that opens ActivityMain with the book id as book_tag. The book id is
     * also the notification id, so a newer count replaces the older one for the same book. This
     * runs only when isNightMode() returns true; otherwise nothing is posted and the id is not
     * recorded.
     */
    private void showUpdateNotification(int bookId, String title, int unreadCount) {
        if (Reader.getAppApi().getNightModeSettings().isNightMode()) {
            AppLog.info("id: " + bookId);
            Context context = Reader.getInstance();
            String msg = title + "更新了" + unreadCount + "章";
            Intent showIntent = new Intent(Reader.getInstance(), ActivityMain.class);
            showIntent.putExtra("book_tag", bookId);
            PendingIntent tag = Reader.getInstance().createLauncherIntent(showIntent, bookId);
            Notification n = new Notification.Builder(context).setSmallIcon(R.drawable.umeng_xp_cm_browser_back_button_normal)
                    .setTicker(msg).setWhen(System.currentTimeMillis()).setContentTitle(context.getString(R.string.app_name))
                    .setContentText(msg).setContentIntent(tag).build();
            // The extra default is added only when AppUtil.isSilent() is false.
            if (!AppUtil.isSilent()) {
                n.defaults |= 2;
            }

            n.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
            n.ledARGB = -16711936;
            n.ledOnMS = 500;
            n.ledOffMS = 1000;
            ((NotificationManager) context.getSystemService("notification")).notify(bookId, n);
            // Recorded so that opening the shelf can cancel it.
            notifiedIds.add(bookId);
        }
    }

    /**
     * On a failed reply nothing changes, so updateSucceeded and the interval keep their previous
     * values.
     */
    private void onUpdateResponse(ApiTask task) {
        if (!task.result.success) {
            AppLog.error("update books failed, status: " + task.result.statusCode);
        } else {
            AppLog.debug("update books succ");
            this.updateSucceeded = true;
            JSONObject json = task.result.body;
            // Example: a reply with interval 300 makes getUpdateIntervalMillis return 300000,
            // while a reply without it resets the value to 600.
            this.updateIntervalSeconds = json.optInt("interval", 600);
            JSONArray books = json.optJSONArray("books");
            if (books != null && books.length() != 0) {
                String dir = Reader.getInstance().getBookDir();
                boolean haveBookDir;
                // Catalog fetches need the book directory, so they are skipped when it is missing;
                // the notification is still posted.
                if (dir != null && new File(dir).isDirectory()) {
                    haveBookDir = true;
                } else {
                    haveBookDir = false;
                }

                for (int i = 0; i < books.length(); ++i) {
                    JSONObject item = books.optJSONObject(i);
                    int bookId = item.optInt("id");
                    BookshelfItem book = this.findBook(bookId);
                    // Reply entries for ids no longer on the shelf are ignored.
                    if (book != null) {
                        BookCache ctl = Reader.getInstance().getChapterStore().getOrCreateState(bookId);
                        // The remaining chapter count is read before updateInfo so applyBookUpdate
                        // can compare old and new. A positive result counts as new chapters.
                        int lastUnreadCount = ctl.getRemainingChapters();
                        ctl.updateInfo(item);
                        int newUnreadCount = book.applyBookUpdate(ctl, true, true, lastUnreadCount);
                        if (newUnreadCount > 0) {
                            if (haveBookDir) {
                                ctl.requestCatalog(true, false);
                            }

                            this.showUpdateNotification(bookId, book.getTitle(), newUnreadCount);
                        }
                    }
                }

                // The list is re-sorted and listeners are told whenever the reply listed books,
                // even if no entry matched a shelf book.
                Collections.sort(this.books);
                this.notifyListeners();
            } else {
                AppLog.info("no update");
            }

        }
    }

    /**
     * Returns false only on a failed reply. True means the server shelf was merged, or was
     * empty, and an upload may follow.
     */
    private boolean onDownloadResponse(ApiTask task) {
        AppLog.info("status: " + task.result.statusCode);
        if (!task.result.success) {
            AppLog.error("download bookshelf failed, status: " + task.result.statusCode);
            return false;
        } else {
            JSONObject json = task.result.body;
            // The user id is taken from the reply before the merge. bookshelf_down is then
            // committed so shouldDownload never requests the shelf again, even if the reply has no
            // books.
            Reader.getInstance().updateUserId(json);
            SharedPreferences prefs = Reader.getInstance().getPreferences();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("bookshelf_down", true);
            editor.commit();
            JSONArray items = json.optJSONArray("books");
            if (items != null && items.length() != 0) {
                ChapterStore store = Reader.getInstance().getChapterStore();
                SQLiteDatabase db = Reader.getInstance().getDatabase();
                // One transaction wraps all the save() calls so the rows are committed together.
                db.beginTransaction();

                // Walks the reply backwards and inserts each book at index 0, so server order is
                // kept ahead of local books. For A, B, C the inserts are C, then B, then A, giving
                // A, B, C followed by the old list.
                for (int i = items.length() - 1; i >= 0; --i) {
                    JSONObject item = items.optJSONObject(i);
                    if (item != null) {
                        int bookId = item.optInt("id");
                        // Books already on the shelf are left as they are, so the local copy wins.
                        if (!this.containsId(bookId)) {
                            BookCache ctl = store.getOrCreateState(bookId);
                            // A running book already has live state, so its info is not
                            // overwritten.
                            if (!ctl.isRunning()) {
                                ctl.loadInfo(item, true);
                            }

                            BookshelfItem book = new BookshelfItem(ctl);
                            book.save();
                            books.add(0, book);
                        }
                    }
                }

                db.setTransactionSuccessful();
                db.endTransaction();
                this.notifyListeners();
                // The update service starts only when the reply listed books; an empty server
                // shelf returns true without starting it.
                BookUpdateService.start();
                return true;
            } else {
                return true;
            }
        }
    }

    private void onUploadResponse(ApiTask task) {
        AppLog.info("status: " + task.result.statusCode);
        if (!task.result.success) {
            AppLog.error("upload bookshelf failed, status: " + task.result.statusCode);
        } else {
            Reader.getInstance().updateUserId(task.result.body);
            SharedPreferences prefs = Reader.getInstance().getPreferences();
            SharedPreferences.Editor editor = prefs.edit();
            // Marks the uploaded change time as synced, which uploadIfChanged compares against
            // bookshelf_change. A failed upload leaves the old value, so the next sync retries.
            editor.putLong("bookshelf_up", this.lastUploadTime);
            editor.commit();
        }

    }

    /**
     * Stamps the current time as bookshelf_change. This makes it differ from bookshelf_up, so the
     * next sync uploads.
     */
    private void recordChange() {
        AppLog.info("enter");
        SharedPreferences prefs = Reader.getInstance().getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("bookshelf_change", System.currentTimeMillis());
        editor.commit();
    }

    final void notifyListeners() {
        Iterator i = this.listeners.iterator();

        while (i.hasNext()) {
            OnChangeListener listener = (OnChangeListener) i.next();
            listener.onBookshelfChanged();
        }

    }

    /**
     * Cancels every notification posted through showUpdateNotification and empties the shared set.
     */
    private void cancelNotifications() {
        AppLog.info("enter");
        NotificationManager manager = (NotificationManager) Reader.getInstance().getSystemService("notification");
        Iterator i = notifiedIds.iterator();

        while (i.hasNext()) {
            int id = (Integer) i.next();
            manager.cancel(id);
        }

        notifiedIds.clear();
    }

    /**
     * Returns true whenever the shelf has never been downloaded, and starts a download unless one
     * is pending. In that case the caller skips the upload, which runs after the download reply
     * instead.
     */
    private boolean shouldDownload() {
        boolean result = false;
        SharedPreferences prefs = Reader.getInstance().getPreferences();
        boolean downloaded = prefs.getBoolean("bookshelf_down", false);
        AppLog.info("has_download: " + downloaded);
        if (!downloaded) {
            if (this.downloadRequest == null) {
                this.startDownload();
            }

            result = true;
        }

        return result;
    }

    private void uploadIfChanged() {
        SharedPreferences prefs = Reader.getInstance().getPreferences();
        long uploadTime = prefs.getLong("bookshelf_up", 0L);
        long changeTime = prefs.getLong("bookshelf_change", 0L);
        AppLog.info("upload_time: " + uploadTime + ", change_time: " + changeTime);
        // Example: bookshelf_up 1000 and bookshelf_change 2000 start an upload. Once it succeeds
        // it writes 2000, so the next call sends nothing until recordChange writes a newer time.
        if (uploadTime != changeTime && this.uploadRequest == null) {
            this.startUpload();
            // Set after enqueueing; this relies on the reply arriving later through
            // onTaskFinished.
            this.lastUploadTime = changeTime;
        }

    }

    private void startDownload() {
        AppLog.info("enter");
        JSONObject params = new JSONObject();
        Reader.getInstance().attachDeviceInfo(params);
        ApiClient client = Reader.getInstance().getNetworkHelper();
        this.downloadRequest = new SimpleTask(ServerUrls.getBookshelfUrl(),
                client, true, params, this);
        Reader.getInstance().getRequestQueue().enqueue(this.downloadRequest);
    }

    /**
     * Serializes each book through toJson and adds its id. A JSONException ends the loop early,
     * and the request is still sent with whatever params hold at that point.
     */
    private void startUpload() {
        AppLog.info("enter");
        JSONObject params = new JSONObject();
        JSONArray books = new JSONArray();

        try {
            Reader.getInstance().attachDeviceInfo(params);
            Iterator i = this.books.iterator();

            while (i.hasNext()) {
                BookshelfItem item = (BookshelfItem) i.next();
                BookCache ctl = item.toBook();
                JSONObject jsonObject = ctl.toJson();
                jsonObject.put("id", ctl.getId());
                books.put(jsonObject);
                // Only the first 50 books in list order are uploaded.
                if (books.length() >= 50) {
                    break;
                }
            }

            params.put("books", books);
        } catch (JSONException e) {

        }

        ApiClient ctx = Reader.getInstance().getNetworkHelper();
        uploadRequest = new SimpleTask(ServerUrls.setBookshelfUrl(),
                ctx, true, params, this);
        Reader.getInstance().getRequestQueue().enqueue(uploadRequest);
    }

    /**
     * Lets finished books be checked again in the next round, and restarts the update service
     * unless the shelf is empty.
     */
    public void restartUpdates() {
        this.updateSucceeded = false;
        if (!this.books.isEmpty()) {
            BookUpdateService.start();
        }

    }

    @Override
    public void addToShelf(int bookId) {
        AppLog.debug("id: " + bookId);
        BookshelfItem item = this.addBook(bookId);
        // The book is flagged for upload only when logged in. A failed save returns null, and then
        // nothing is synced.
        if (item != null && AccountManager.getInstance().isLoggedIn()) {
            item.setNeedsUpload(true);
            BookshelfSyncManager.getInstance().startSyncIfNeeded();
        }

    }

    @Override
    public void onTaskFinished(ApiTask task) {
        // Each field is cleared before its handler runs, so the handler, or code it calls, can
        // start a new request of the same kind.
        if (task == this.syncRequest) {
            this.syncRequest = null;
            this.onUpdateResponse(task);
        } else if (task == this.downloadRequest) {
            this.downloadRequest = null;
            if (this.onDownloadResponse(task)) {
                // A successful download is followed by the upload check, so local changes made
                // before the first download still reach the server.
                this.uploadIfChanged();
            }

        } else if (task == this.uploadRequest) {
            this.uploadRequest = null;
            this.onUploadResponse(task);
        }

    }

    @Override
    public void addListener(OnChangeListener listener) {
        this.listeners.add(listener);
    }

    public void updateBook(BookCache ctl, boolean fromEdit) {
        BookshelfItem book = this.findBook(ctl.getId());
        if (book != null) {
            // Moving the book to index 0 marks it as most recently touched. The update flag is
            // reset before the new state is applied.
            this.books.remove(book);
            book.resetUpdateFlag();
            book.applyBookUpdate(ctl, true, false, 0);
            this.books.add(0, book);
            this.notifyListeners();
            this.recordChange();
            if (AccountManager.getInstance().isLoggedIn()) {
                // Only user edits flag a book. A server deletion does not remove a flagged book.
                if (fromEdit) {
                    book.setNeedsUpload(true);
                }

                BookshelfSyncManager.getInstance().startSyncIfNeeded();
            }

        }
    }

    @Override
    public void setShelfVisible(boolean visible) {
        // Showing the shelf clears the update notifications; hiding it does nothing.
        if (visible) {
            this.cancelNotifications();
        }

    }

    @Override
    public int size() {
        return this.books.size();
    }

    public BookshelfItem addBook(int bookId) {
        // Clears any pending removal record first, so BookshelfPuller no longer treats the id as
        // locally removed.
        BookshelfRemoveDao.deleteRemoved(bookId);
        BookCache book = Reader.getInstance().getChapterStore().getOrCreateState(bookId);
        BookshelfItem item = new BookshelfItem(book);
        // Only a successful save inserts the book at index 0. This method does not check whether
        // the id is already listed.
        if (item.save()) {
            this.books.add(0, item);
            this.notifyListeners();
            BookUpdateService.start();
            this.recordChange();
            return item;
        } else {
            AppLog.error("inser to db failed, id: " + bookId + ", name: " + book.getName());
            return null;
        }
    }

    @Override
    public void removeListener(OnChangeListener listener) {
        this.listeners.remove(listener);
    }

    public void startSync(boolean wifiOnly) {
        AppLog.info("wifi_only: " + wifiOnly);
        // Does nothing when there is no network. With wifiOnly true it also requires Wi-Fi.
        if (Reader.getInstance().checkNetworkAndToast(false)) {
            if (!wifiOnly || NetworkUtils.isWifiConnected(Reader.getInstance())) {
                if (!this.shouldDownload()) {
                    this.uploadIfChanged();
                }

            }
        }
    }

    public void checkBookUpdates() {
        // At most one check is in flight. Each book sends its id as i and its update time as t.
        if (this.syncRequest == null) {
            JSONObject params = new JSONObject();
            JSONArray books = new JSONArray();

            try {
                Iterator i = this.books.iterator();

                while (i.hasNext()) {
                    BookshelfItem item = (BookshelfItem) i.next();
                    // finished books are skipped once an update round has succeeded
                    if (this.updateSucceeded && item.isFinished()) {
                        continue;
                    }

                    JSONObject book = new JSONObject();
                    book.put("i", item.bookId);
                    book.put("t", item.getUpdateTime());
                    books.put(book);
                    // Caps the request at 100 books in list order.
                    if (books.length() >= 100) {
                        break;
                    }
                }

                // No request is sent when nothing qualifies, for example an empty shelf, or one
                // whose books are all finished after a successful round.
                if (books.length() == 0) {
                    return;
                }

                params.put("books", books);
            } catch (JSONException e) {

            }

            ApiClient ctx = Reader.getInstance().getNetworkHelper();
            this.syncRequest = new SimpleTask(ServerUrls.getUpdateBooksUrl(),
                    ctx, true, params, this);
            Reader.getInstance().getRequestQueue().enqueue(this.syncRequest);
        }

    }

    @Override
    public void removeFromShelf(int bookId) {
        AppLog.debug("id: " + bookId);
        this.removeBook(bookId);
        if (AccountManager.getInstance().isLoggedIn()) {
            // Logged-in removals are also recorded in BookshelfRemoveDao and followed by a sync
            // request; logged-out removals stay local.
            BookshelfRemoveDao.addRemoved(bookId);
            BookshelfSyncManager.getInstance().startSyncIfNeeded();
        }

    }

    /**
     * The value is widened to long before multiplying, so large intervals do not overflow int.
     */
    public long getUpdateIntervalMillis() {
        return (long) this.updateIntervalSeconds * 1000L;
    }

    public void removeBook(int bookId) {
        // The database row is deleted even when the id is not in memory. Listeners and the change
        // time are touched only if it was.
        BookshelfDao.deleteBookshelf(bookId);
        BookshelfItem book = this.findBook(bookId);
        if (book != null) {
            this.books.remove(book);
            this.notifyListeners();
            this.recordChange();
        }
    }

    /**
     * Linear scan that returns the first item with this id, or null.
     */
    BookshelfItem findBook(int id) {
        Iterator i = this.books.iterator();

        BookshelfItem item;
        do {
            if (!i.hasNext()) {
                return null;
            }

            item = (BookshelfItem) i.next();
        } while (id != item.bookId);

        return item;
    }

    @Override
    public void downloadUpdates() {
        if (this.books.isEmpty()) {
            Reader.getInstance().showToast("书架里没有小说，快去添加几本吧！", Toast.LENGTH_SHORT);
        } else {
            Reader.getInstance().showToast("正在检查需要下载的章节", Toast.LENGTH_SHORT);
            // A toast is shown on every call, but a new check starts only when none is running.
            if (this.checkTask == null) {
                this.checkTask = new ChapterCheckTask(this, this.books);
                this.checkTask.execute(new Void[0]);
            }

        }
    }

    @Override
    public boolean containsId(int id) {
        Iterator i = this.books.iterator();

        BookshelfItem item;
        do {
            if (!i.hasNext()) {
                return false;
            }

            item = (BookshelfItem) i.next();
        } while (id != item.bookId);

        return true;
    }

    @Override
    public ShelfEntry getItem(int position) {
        // An out-of-range position only shows a toast; the position is still passed to get below.
        if (position < 0 || position >= this.books.size()) {
            Reader.getInstance().showToast("invalid index: " + position, Toast.LENGTH_SHORT);
        }

        return (BookshelfItem) this.books.get(position);
    }


}
