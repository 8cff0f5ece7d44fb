/*
 * Deletes a post on the server by club id and post id and passes success, or the server's error
 * message, to the EditCallback. It changes no list or count in the manager, so dropping the post
 * from any local model is left to the caller.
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

class DeletePostTask implements TaskCallback {
    
    final PostCommentManager owner;
    
    private long forumId;
    
    private long postId;
    
    /**
     * Set by execute; PostCommentManager.deletePost cancels it when another delete starts.
     */
    ApiTask request;
    
    private EditCallback callback;

    public DeletePostTask(PostCommentManager owner, long forumId, long postId,
                          EditCallback callback) {
        this.owner = owner;
        this.forumId = forumId;
        this.postId = postId;
        this.callback = callback;
    }
    
    public void execute() {
        JSONObject json = new JSONObject();
        try {
            json.put("cid", forumId);
            json.put("pid", postId);
        } catch (JSONException e) {

        }
        
        ServerUrls.addHeaders(json);

        String rpcAddress = ServerUrls.getClubUrl("delete_post.php");//删除帖子
        ApiClient networkHelper = Reader.getInstance().getNetworkHelper();
        
        request = new SimpleTask(rpcAddress, networkHelper, false, json, this);
        request.start();
    }
    
    // 删除帖子结束
    @Override
    public void onTaskFinished(ApiTask task) {
        ApiResponse result = task.result;

        if (result.success) {
            // Success passes a null message; failure passes the response's error text.
            callback.onPostDeleted(true, null);
        } else {
            callback.onPostDeleted(false, result.getErrorMessage());
        }
    }

}
