/*
 * Receives the outcome of one BookshelfSync round. BookshelfSyncManager implements it.
 */
package cn.velderio.yueduqi.model.bookshelf;

public interface UploadListener {
    void onUploadDone(boolean accepted);
}
