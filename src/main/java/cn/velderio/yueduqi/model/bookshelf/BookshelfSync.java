/*
 * Uploads local bookshelf changes to the server in batches. upload collects books flagged for
 * upload from BookshelfManager, up to 51 per request, plus removal records from
 * BookshelfRemoveDao, and posts them. The reply comes back through BookshelfSyncCallback into
 * handleResponse, which clears the upload flags and removal records it sent, inside one database
 * transaction. notifyListener then reports the outcome. If the batch limit cut the scan short, it
 * asks BookshelfSyncManager to start another round.
 */
package cn.velderio.yueduqi.model.bookshelf;

import android.database.sqlite.SQLiteDatabase;

import cn.velderio.net.ApiClient;
import cn.velderio.net.ApiResponse;
import cn.velderio.net.SimpleTask;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;
import cn.velderio.yueduqi.model.cache.BookCache;
import cn.velderio.yueduqi.storage.BookshelfRemoveDao;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookshelfSync {
    /**
     * Removal ids read in upload. After a successful reply, handleResponse deletes exactly these
     * records, so removals recorded while the request was in flight stay pending.
     */
    private ArrayList deletedIds;
    /**
     * Set when upload stopped at the batch limit. notifyListener resets it and starts the next
     * round.
     */
    private boolean hasOverflow;
    private final UploadListener listener;
    /**
     * Ids of the books sent in the current request. handleResponse clears needsUpload only for
     * these.
     */
    private ArrayList syncedIds;

    public BookshelfSync(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * Called by BookshelfSyncManager.reset. It flags every shelf entry and drops all pending
     * removal records in one transaction, so the next upload sends the whole shelf and no
     * deletions.
     */
    public static void markAllForUpload() {
        SQLiteDatabase db = Reader.getInstance().getDatabase();
        db.beginTransaction();
        BookshelfManager storage = Reader.getInstance().getBookshelfManager();
        // Assumes every entry the manager returns is a BookshelfItem.
        for (int i = 0; i < storage.size(); i++) {
            ((BookshelfItem) storage.getItem(i)).setNeedsUpload(true);
        }
        BookshelfRemoveDao.clearRemoved();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * A reply counts as accepted only when it succeeded and its body carries a positive update_t.
     * Otherwise no flag or record is cleared, so the same items go out again in the next round.
     * The listener is told either way.
     */
    void handleResponse(ApiResponse response) {
        boolean changed = false;
        if (response.success) {
            int updateTime = response.body.optInt("update_t");
            if (updateTime > 0) {
                changed = true;
                BookshelfPuller.saveUpdateTime(updateTime);
                SQLiteDatabase db = Reader.getInstance().getDatabase();
                db.beginTransaction();
                BookshelfManager storage = Reader.getInstance().getBookshelfManager();
                Iterator it = this.syncedIds.iterator();
                while (it.hasNext()) {
                    // A book removed from the shelf while the request was in flight is not found
                    // and is skipped.
                    BookshelfItem book = storage.findBook(((Integer) it.next()).intValue());
                    if (book != null) {
                        book.setNeedsUpload(false);
                    }
                }
                it = this.deletedIds.iterator();
                while (it.hasNext()) {
                    BookshelfRemoveDao.deleteRemoved(((Integer) it.next()).intValue());
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
        notifyListener(changed);
    }

    private void notifyListener(boolean res) {
        if (this.listener != null) {
            this.listener.onUploadDone(res);
        }
        // Runs after the listener so that BookshelfSyncManager, when it is the listener, has already
        // cleared its syncTask. Otherwise startSyncIfNeeded would not begin the next round.
        if (this.hasOverflow) {
            this.hasOverflow = false;
            BookshelfSyncManager.getInstance().startSyncIfNeeded();
        }
    }

    /**
     * Example: with 120 flagged books, the loop adds ids until syncedIds holds 51 (size > 50),
     * sets hasOverflow and stops. If the reply is accepted, those 51 lose their flag and the next
     * round starts with the remaining 69. If it fails, the same 51 are sent again.
     */
    public void upload() {
        JSONArray items = new JSONArray();
        this.syncedIds = new ArrayList();
        BookshelfManager storage = Reader.getInstance().getBookshelfManager();
        int i = 0;
        while (i < storage.size()) {
            BookshelfItem book = (BookshelfItem) storage.getItem(i);
            if (book.needsUpload()) {
                BookCache obj = book.toBook();
                JSONObject item = obj.toJson();
                try {
                    // The id sent is the same value kept in syncedIds and later passed to findBook.
                    item.put("id", obj.getId());
                } catch (JSONException e) {
                }
                items.put(item);
                this.syncedIds.add(Integer.valueOf(obj.getId()));
                // the rest is sent in another round once this request is done
                if (this.syncedIds.size() > 50) {
                    this.hasOverflow = true;
                    break;
                }
            }
            i++;
        }
        // Removals are still collected when the book scan stopped early.
        this.deletedIds = BookshelfRemoveDao.getRemovedIds();
        Iterator it = this.deletedIds.iterator();
        while (it.hasNext()) {
            int id = ((Integer) it.next()).intValue();
            // An id that is back on the shelf has its removal record dropped locally rather than
            // sent as a delete.
            if (storage.containsId(id)) {
                BookshelfRemoveDao.deleteRemoved(id);
            } else {
                JSONObject obj2 = new JSONObject();
                try {
                    obj2.put("id", id);
                    obj2.put("del", 1);
                } catch (JSONException ex2) {
                }
                items.put(obj2);
            }
        }
        // Nothing to send: success is reported without a request, so a manager listener still
        // clears its syncTask.
        if (items.length() == 0) {
            notifyListener(true);
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("items", items);
        } catch (JSONException ex3) {
        }
        ServerUrls.addHeaders(params);
        String string = ServerUrls.getApiUrl("modify_member_bookshelf.php");
        ApiClient client = Reader.getInstance().getNetworkHelper();
        SimpleTask simpleTask = new SimpleTask(string, client, false, params, new BookshelfSyncCallback(this));
        simpleTask.start();
    }
}
