/*
 * Posts a reply aimed at an existing reply of a comment and mirrors it locally on success. send
 * uses the same endpoint as CommentReplyAdder but adds the target reply's id and user id.
 * onTaskFinished updates the comment's counters, builds a reply that names the target's author,
 * links it to the comment and appends it.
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

class ReplyToAdder implements TaskCallback {
    ApiTask request;
    final PostCommentManager owner;
    private long cid;
    private long pid;
    private Comment comment;
    private Reply replyTo;
    private String text;
    private ReplyAddCallback callback;

    public ReplyToAdder(PostCommentManager manager, long cid, long pid, Comment comment, Reply replyTo, String text, ReplyAddCallback callback) {
        owner = manager;
        this.cid = cid;
        this.pid = pid;
        this.comment = comment;
        this.replyTo = replyTo;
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
            body.put("by_rid", replyTo.getId());
            body.put("by_uid", replyTo.getUserId());
        } catch (JSONException e) {
        }
        ServerUrls.addHeaders(body);
        String url = ServerUrls.getClubUrl("add_comment_reply.php");
        ApiClient helper = Reader.getInstance().getNetworkHelper();
        // The third argument is always false here, whatever the login state.
        request = new SimpleTask(url, helper, false, body, this);
        request.start();
    }

    @Override
    public void onTaskFinished(ApiTask task) {
        ApiResponse response = task.result;
        if (response.success) {
            // The counters are updated before the reply is built; onReplyAdded and addReply
            // together keep the counts and the list in step.
            comment.onReplyAdded();
            // "ct_t" and "rid" give 0 when absent; the time is multiplied by 1000.
            long commentTime = response.body.optLong("ct_t") * 1000L;
            long replyId = response.body.optLong("rid");
            Reply reply = ReplyImpl.createReplyTo(replyId, replyTo, text, commentTime);
            reply.setComment(comment);
            comment.addReply(reply);
            callback.onReplyAdded(true, null);
        } else {
            callback.onReplyAdded(false, response.getErrorMessage());
        }
    }
}
