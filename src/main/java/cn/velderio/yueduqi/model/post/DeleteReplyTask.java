/*
 * Deletes one reply under a comment. execute sends the club, post, comment and reply ids. On
 * success, onTaskFinished detaches the reply through the manager, notifies the comment and reports
 * to the DeleteCallback. On failure nothing local changes and the server's error message is passed
 * on.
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

class DeleteReplyTask implements TaskCallback{
    
    final PostCommentManager owner;
    
    private long forumId;
    
    private long postId;
    
    private Comment comment;
    
    private Reply reply;
    
    /**
     * Set by execute; PostCommentManager.deleteReply cancels it before starting a newer delete.
     */
    ApiTask request;
    
    private DeleteCallback callback;

    public DeleteReplyTask(PostCommentManager owner, long forumId, long postId, Comment cmt,
                           Reply reply,
                           DeleteCallback callback) {
        this.owner = owner;
        this.forumId = forumId;
        this.postId = postId;
        comment = cmt;
        this.reply = reply;
        this.callback = callback;
    }
    
    public void execute() {
        JSONObject json = new JSONObject();
        try {
            json.put("cid", forumId);
            json.put("pid", postId);
            json.put("cmt_id", comment.getCommentId());
            json.put("rid", reply.getId());
        } catch (JSONException e) {

        }
        
        ServerUrls.addHeaders(json);

        String rpcAddress = ServerUrls.getClubUrl("delete_comment_reply.php");
        ApiClient networkHelper = Reader.getInstance().getNetworkHelper();
        
        request = new SimpleTask(rpcAddress, networkHelper, false, json, this);
        request.start();
    }
    
    // 删除回复结束
    @Override
    public void onTaskFinished(ApiTask task) {
        ApiResponse result = task.result;
        if (result.success) {
            // bindReply only calls removeReply, and it runs before onReplyRemoved, so that call
            // sees the comment after the reply is gone.
            owner.bindReply(comment, reply);
            comment.onReplyRemoved();
            callback.onReplyDeleted(true, null);
        } else {
            callback.onReplyDeleted(false, result.getErrorMessage());
        }
    }
}
