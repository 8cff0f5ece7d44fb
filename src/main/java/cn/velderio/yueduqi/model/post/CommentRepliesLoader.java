/*
 * Fetches the reply list of one comment and passes it to the owning PostCommentManager. load sends
 * the club id, the post id and the comment id. onTaskFinished has the owner parse the body into
 * that comment through parseReplies before it reports success; on failure it reports the server's
 * error message.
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

class CommentRepliesLoader implements TaskCallback {
    ApiTask request;
    final PostCommentManager owner;
    private long cid;
    private long pid;
    private Comment comment;
    private RepliesCallback callback;

    public CommentRepliesLoader(PostCommentManager manager, long cid, long pid, Comment comment, RepliesCallback callback) {
        owner = manager;
        this.comment = comment;
        this.cid = cid;
        this.pid = pid;
        this.callback = callback;
    }

    public void load() {
        JSONObject body = new JSONObject();
        try {
            body.put("cid", cid);
            body.put("pid", pid);
            // The comment id is read when load runs, so the comment must already hold its server
            // id.
            body.put("cmt_id", comment.getCommentId());
        } catch (JSONException e) {
        }
        ServerUrls.addHeaders(body);
        String url = ServerUrls.getClubUrl("get_post_comment_reply_list.php");
        ApiClient helper = Reader.getInstance().getNetworkHelper();
        // As in the comment list loader, the third argument is true only when no user is logged
        // in.
        request = new SimpleTask(url, helper, !(AccountManager.getInstance().isLoggedIn()), body, this);
        request.start();
    }

    @Override
    public void onTaskFinished(ApiTask task) {
        ApiResponse response = task.result;
        if (response.success) {
            JSONObject body = response.body;
            owner.parseReplies(comment, body);
            callback.onRepliesLoaded(true, null);
        } else {
            callback.onRepliesLoaded(false, response.getErrorMessage());
        }
    }
}
