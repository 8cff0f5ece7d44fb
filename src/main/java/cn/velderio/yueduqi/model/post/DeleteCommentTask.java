/*
 * Deletes one comment on the server. On success it removes the comment from the owning
 * PostCommentManager and lowers its total, then reports to the ResultCallback. execute builds the
 * JSON from the club, post and comment ids, and the manager keeps the task so that a newer delete
 * can cancel its request.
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

class DeleteCommentTask implements TaskCallback {
    
    final PostCommentManager owner;
    
    private long forumId;
    
    private long postId;
    
    private Comment comment;
    
    ApiTask request;
    
    private ResultCallback callback;

    public DeleteCommentTask(PostCommentManager owner, long forumId, long postId,
                             Comment cmt,
                             ResultCallback callback) {

        this.owner = owner;
        this.forumId = forumId;
        this.postId = postId;
        comment = cmt;
        this.callback = callback;
    }
    
    public void execute() {
        JSONObject json = new JSONObject();
        try {
            json.put("cid", forumId);
            json.put("pid", postId);
            json.put("cmt_id", comment.getCommentId());
        } catch (JSONException e) {

        }
        
        ServerUrls.addHeaders(json);

        String rpcAddress = ServerUrls.getClubUrl("delete_post_comment.php");//删除评论
        ApiClient networkHelper = Reader.getInstance().getNetworkHelper();
        
        request = new SimpleTask(rpcAddress, networkHelper, false, json, this);
        request.start();
    }

    // 删除评论结束
    @Override
    public void onTaskFinished(ApiTask task) {
        ApiResponse result = task.result;

        if (result.success) {
            // Removal is paired with a decrement so hasMoreComments stays balanced: total 5 with 5
            // loaded becomes 4 with 4; total still drops if the comment was not in the list.
            owner.removeComment(comment);
            owner.total--;

            callback.onCommentDeleted(true, null);
        } else {
            callback.onCommentDeleted(false, result.getErrorMessage());
        }
    }
}
