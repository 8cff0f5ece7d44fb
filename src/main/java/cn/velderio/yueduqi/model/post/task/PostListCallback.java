/*
 * Receives a post-list load outcome, echoing the request's refresh flag.
 */
package cn.velderio.yueduqi.model.post.task;

public interface PostListCallback {
    public void onResult(boolean success, boolean refresh,
                         String errorMessage);
}
