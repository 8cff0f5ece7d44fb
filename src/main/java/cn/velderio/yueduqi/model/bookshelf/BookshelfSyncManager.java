/*
 * Runs a bookshelf sync through a single shared instance: first a pull, then an upload.
 * startSyncIfNeeded starts a BookshelfPuller only when the user is logged in and neither task is
 * active. onSyncFinished clears loadTask and, on success, starts the upload. onUploadDone clears
 * syncTask, which allows the next startSyncIfNeeded call to begin.
 */
package cn.velderio.yueduqi.model.bookshelf;

import cn.velderio.util.AppLog;
import cn.velderio.yueduqi.model.account.AccountManager;

public class BookshelfSyncManager implements SyncListener, UploadListener {
    private static final BookshelfSyncManager instance;
    private BookshelfPuller loadTask;
    private BookshelfSync syncTask;

    static {
        instance = new BookshelfSyncManager();
    }

    public static BookshelfSyncManager getInstance() {
        return instance;
    }

    @Override
    public void onSyncFinished(boolean res) {
        AppLog.info("res: " + res);
        this.loadTask = null;
        // A failed pull skips the upload and leaves both task fields null, so a later call can
        // retry.
        if (res) {
            this.syncTask = new BookshelfSync(this);
            this.syncTask.upload();
        }
    }

    public void startSyncIfNeeded() {
        AccountManager am = AccountManager.getInstance();
        if (am.isLoggedIn() && this.loadTask == null && this.syncTask == null) {
            this.loadTask = new BookshelfPuller(this);
            this.loadTask.pullUpdates();
        }
    }

    @Override
    public void onUploadDone(boolean res) {
        AppLog.info("res: " + res);
        this.syncTask = null;
    }

    public void reset() {
        BookshelfPuller.resetUpdateTime();
        BookshelfSync.markAllForUpload();
    }
}
