/*
 * Loads one page of the current user's posts into MyPostsModel. execute sends maxTime as max_t
 * with direction -1. On success, onTaskFinished overwrites the model's total, appends the parsed
 * posts and reports to the callback with refresh false. A failure leaves the model unchanged and
 * passes on the server's error message.
 */
package cn.velderio.yueduqi.model.post.task;

import cn.velderio.net.ApiClient;
import cn.velderio.net.ApiResponse;
import cn.velderio.net.ApiTask;
import cn.velderio.net.SimpleTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

class MyPostsTask implements TaskCallback {
    
    final MyPostsModel owner;

    /**
     * Set by execute; MyPostsModel.loadPosts cancels it before a new load.
     */
    ApiTask request;
    
    private CommentCallback callback;
    
    public MyPostsTask(MyPostsModel owner, final CommentCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }
    
    public void execute() {
        JSONObject json = new JSONObject();
        try {

            json.put("max_t", owner.maxTime); //最大时间
            json.put("direction", -1);
        } catch (JSONException e) {

        }
        ServerUrls.addHeaders(json);

        String rpcAddress = ServerUrls.getClubUrl("get_my_posts.php"); // 当前用户post
        ApiClient networkHelper = Reader.getInstance().getNetworkHelper();
        
        request = new SimpleTask(rpcAddress, networkHelper, false, json, this);
        request.start();
    }

    // 加载用户帖子结束
    @Override
    public void onTaskFinished(ApiTask task) {

        ApiResponse result = task.result;

        if (!result.success) {
            callback.onResult(false, false, result.getErrorMessage());
        } else {
            JSONObject message = result.body;
            // This total is shared with the comments list; it is 0 when the field is missing.
            owner.total = message.optInt("total"); // 帖子总数
            owner.parsePosts(message);

            callback.onResult(true, false, null);
        }
    }
}
