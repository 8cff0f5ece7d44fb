/*
 * Pulls incremental shelf changes for the logged-in member and merges them into BookshelfManager.
 * pullUpdates sends the last stored update_t, which is 0 on first use or after resetUpdateTime. On
 * success, applyUpdates stores the new time and applies each item inside one database transaction.
 * Items marked del remove a local book; others add or replace it unless the book was removed
 * locally or the local copy is newer. The listener hears the outcome whether the pull succeeded or
 * failed.
 */
package cn.velderio.yueduqi.model.bookshelf;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import cn.velderio.net.ApiClient;
import cn.velderio.net.ApiTask;
import cn.velderio.net.SimpleTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.model.cache.BookCache;
import cn.velderio.yueduqi.storage.BookshelfRemoveDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookshelfPuller {
    final SyncListener listener;

    public BookshelfPuller(SyncListener listener) {
        this.listener = listener;
    }

    /**
     * Non-positive times are ignored, so a reply without update_t keeps the previous value.
     */
    public static void storeUpdateTime(int updateTime) {
        if (updateTime > 0) {
            saveUpdateTime(updateTime);
        }

    }

    private void applyUpdates(JSONObject json) {
        int updateTime = json.optInt("update_t");
        storeUpdateTime(updateTime);
        JSONArray items = json.optJSONArray("items");
        if (items != null && items.length() != 0) {
            SQLiteDatabase db = Reader.getInstance().getDatabase();
            db.beginTransaction();

            for (int i = 0; i < items.length(); ++i) {
                JSONObject item = items.optJSONObject(i);
                if (item != null) {
                    this.applyBookItem(item);
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    public static void resetUpdateTime() {
        saveUpdateTime(0);
    }

    public static void saveUpdateTime(int time) {
        AccountManager mgr = AccountManager.getInstance();
        SharedPreferences prefs = mgr.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("BookshelfPull.ut", time);
        editor.commit();
    }

    private void applyBookItem(JSONObject item) {
        int bookId = item.optInt("id");
        BookshelfManager mgr = Reader.getInstance().getBookshelfManager();
        BookshelfItem book = mgr.findBook(bookId);
        // A deletion is not applied to a book the reader has running or one that waits for upload.
        if (item.has("del")) {
            if (book != null) {
                BookCache ctl = Reader.getInstance().getChapterStore().
                        getOrCreateState(bookId);
                // A server deletion is skipped for a running book or one that needs upload.
                if (!ctl.isRunning() && !book.needsUpload()) {
                    mgr.removeBook(bookId);
                }
            }
        } else {
            // A book removed locally is not re-added, and this early return keeps its removal
            // record.
            if (BookshelfRemoveDao.isRemoved(bookId)) {
                return;
            }

            BookCache ctl = Reader.getInstance().getChapterStore().
                    getOrCreateState(bookId);
            if (book != null) {
                int lastReadTime = item.optInt("lrt");
                // The local copy is replaced only when the server's last-read time is later. With
                // local 100, a server value of 120 is applied, while 100 or 90 leaves the local
                // book untouched.
                if (ctl.isRunning() || ctl.getLastReadTime() >= lastReadTime) {
                    return;
                }

                mgr.removeBook(bookId);
            }

            ctl.loadInfo(item, true);
            BookshelfItem newb = mgr.addBook(bookId);
            if (newb != null) {
                // Server-added books need no upload, so a later server deletion can remove
                // them.
                newb.setNeedsUpload(false);
            }
        }

        // Reached after deletions and additions, and clears the removal record for the id.
        BookshelfRemoveDao.deleteRemoved(bookId);
    }

    public void pullUpdates() {
        int updateTime = AccountManager.getInstance().getPreferences().
                getInt("BookshelfPull.ut", 0);
        JSONObject params = new JSONObject();

        try {
            params.put("update_t", updateTime);
        } catch (JSONException e) {

        }

        ServerUrls.addHeaders(params);
        String url = ServerUrls.getApiUrl("update_member_bookshelf.php");
        ApiClient client = Reader.getInstance().getNetworkHelper();
        // This request is started with start() rather than through the shared request queue.
        SimpleTask req = new SimpleTask(url, client, false, params,
                new TaskCallback() {
                    @Override
                    public void onTaskFinished(ApiTask tag) {
                        if (tag.result.success) {
                            JSONObject json = tag.result.body;
                            applyUpdates(json);
                        }

                        // Also called on failure with the success flag, but only if a listener was
                        // given.
                        if (listener != null) {
                            listener.onSyncFinished(tag.result.success);
                        }
                    }
                });
        req.start();
    }
}
