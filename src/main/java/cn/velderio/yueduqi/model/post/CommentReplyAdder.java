/*
 * Posts a new reply to a comment and, on success, mirrors it locally without reloading. send puts
 * the ids, the comment id and the text in the body and starts a SimpleTask. onTaskFinished takes
 * the server's reply id and time, updates the comment's counters, builds a reply by the logged-in
 * user and appends it.
 */
package cn.velderio.yueduqi.model.post;

import cn.velderio.net.ApiClient;
import cn.velderio.net.ApiResponse;
import cn.velderio.net.ApiTask;
import cn.velderio.net.SimpleTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

class CommentReplyAdder implements TaskCallback {
    ApiTask request;
    final PostCommentManager owner;
    private long cid;
    private long pid;
    private Comment comment;
    private String text;
    private AddCommentCallback callback;

    public CommentReplyAdder(PostCommentManager manager, long cid, long pid, Comment comment, String text, AddCommentCallback callback) {
        owner = manager;
        this.cid = cid;
        this.pid = pid;
        this.comment = comment;
        this.text = text;
        this.callback = callback;
    }

    public void send() {
        JSONObject body = new JSONObject();
        try {
            body.put("cid", cid);
            body.put("pid", pid);
            body.put("cmt_id", comment.getCommentId());
            body.put("text", text);
        } catch (JSONException e) {
        }
        ServerUrls.addHeaders(body);
        String url = ServerUrls.getClubUrl("add_comment_reply.php");
        ApiClient helper = Reader.getInstance().getNetworkHelper();
        // Unlike in the loaders, the third argument is always false here, whatever the login
        // state.
        request = new SimpleTask(url, helper, false, body, this);
        request.start();
    }

    @Override
    public void onTaskFinished(ApiTask task) {
        ApiResponse response = task.result;
        if (response.success) {
            // "ct_t" is multiplied by 1000, so 1700 becomes 1700000; a missing field gives 0.
            long commentTime = response.body.optLong("ct_t") * 1000L;
            long replyId = response.body.optLong("rid");
            // onReplyAdded changes only the counters and addReply changes only the list, so both
            // calls are needed to keep them in step.
            comment.onReplyAdded();
            Reply reply = ReplyImpl.create(replyId, text, commentTime);
            reply.setComment(comment);
            comment.addReply(reply);
            callback.onCommentAdded(true, null);
        } else {
            callback.onCommentAdded(false, response.getErrorMessage());
        }
    }
}
