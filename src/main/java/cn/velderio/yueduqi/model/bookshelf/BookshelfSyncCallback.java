/*
 * Routes the finished upload request back to its BookshelfSync, whose handleResponse receives the
 * task result.
 */
package cn.velderio.yueduqi.model.bookshelf;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;

class BookshelfSyncCallback implements TaskCallback {
    final BookshelfSync owner;

    BookshelfSyncCallback(BookshelfSync bookshelfSync) {
        this.owner = bookshelfSync;
    }

    @Override
    public void onTaskFinished(ApiTask task) {
        this.owner.handleResponse(task.result);
    }
}
