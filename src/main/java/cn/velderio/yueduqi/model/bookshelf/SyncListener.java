/*
 * Callback that BookshelfPuller invokes with whether the pull succeeded.
 */
package cn.velderio.yueduqi.model.bookshelf;

public interface SyncListener {
    void onSyncFinished(boolean success);
}
