/*
 * Completes a post detail request. On success the body is parsed into the loader's post, and the
 * callback, when there is one, hears the success flag and the error message in both cases.
 */
package cn.velderio.yueduqi.model.post;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;

class DetailResponseHandler implements TaskCallback {
    final PostDetailLoader loader;

    DetailResponseHandler(PostDetailLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onTaskFinished(ApiTask task) {
        if (task.result.success) {
            loader.post.parseFromJson(task.result.body);
        }
        if (loader.callback != null) {
            loader.callback.onDetailLoaded(task.result.success, task.result.getErrorMessage());
        }
    }
}
