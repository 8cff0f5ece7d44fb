/*
 * Fetches a post's comment list from the club server and hands it to the owning
 * PostCommentManager. load builds the body from the post's ids and the owner's maxTime and starts
 * a SimpleTask with this object as the callback. On success, onTaskFinished merges the body
 * through applyResponse before it notifies the CommentsCallback.
 */
package cn.velderio.yueduqi.model.post;

import cn.velderio.net.ApiClient;
import cn.velderio.net.ApiResponse;
import cn.velderio.net.ApiTask;
import cn.velderio.net.SimpleTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;
import cn.velderio.yueduqi.model.account.AccountManager;

import org.json.JSONException;
import org.json.JSONObject;

class CommentListLoader implements TaskCallback {
    ApiTask request;
    final PostCommentManager owner;
    private PostDetail post;
    private CommentsCallback callback;

    public CommentListLoader(PostCommentManager manager, PostDetail post, CommentsCallback callback) {
        owner = manager;
        this.post = post;
        this.callback = callback;
    }

    public void load() {
        JSONObject body = new JSONObject();
        try {
            body.put("cid", post.getCid());
            body.put("pid", post.getPid());
            // min_t is read from the shared manager when load runs, so each load uses whatever
            // maxTime the owner holds at that moment.
            body.put("min_t", owner.maxTime);
            body.put("direction", 1);
        } catch (JSONException e) {
        }
        ServerUrls.addHeaders(body);
        String url = ServerUrls.getClubUrl("get_post_comment_list.php");
        ApiClient helper = Reader.getInstance().getNetworkHelper();
        // The third argument is true only when no user is logged in.
        request = new SimpleTask(url, helper, !(AccountManager.getInstance().isLoggedIn()), body, this);
        request.start();
    }

    @Override
    public void onTaskFinished(ApiTask task) {
        ApiResponse response = task.result;
        if (response.success) {
            owner.applyResponse(post, response.body);
            callback.onCommentsLoaded(true, null);
        } else {
            callback.onCommentsLoaded(false, response.getErrorMessage());
        }
    }
}
