/*
 * Finishes a tag submission started by RecommendTagSetter: on success it copies the setter's
 * uppercased tags onto the book, then reports the outcome and the server's error message.
 */
package cn.velderio.yueduqi.model.favorite;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;

class RecommendTagSetCallback implements TaskCallback {
    RecommendTagSetCallback(RecommendTagSetter setter) {
        this.owner = setter;
    }
    @Override
    public void onTaskFinished(ApiTask task) {
        if (task.result.success) {
            this.owner.book.tags = this.owner.tags;
        }

        // The listener is told on both success and failure.
        this.owner.notifyListener(task.result.success, task.result.getErrorMessage());
    }
    final RecommendTagSetter owner;
}
