/*
 * Loads one page of the current user's post comments into MyPostsModel. execute sends the model's
 * maxTime as max_t with direction -1. On success, onTaskFinished sets the model's total and
 * appends the parsed comments, which also moves maxTime on for the next page. The callback gets a
 * refresh flag of false on both paths.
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

class MyPostCommentsTask implements TaskCallback {
    
    final MyPostsModel owner;

    ApiTask request;
    
    private CommentCallback callback;
    
    public MyPostCommentsTask(MyPostsModel owner, final CommentCallback callback) {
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

        String rpcAddress = ServerUrls.getClubUrl("get_my_post_comments.php"); // 当前用户post评论
        ApiClient networkHelper = Reader.getInstance().getNetworkHelper();
        
        request = new SimpleTask(rpcAddress, networkHelper, false, json, this);
        request.start();
    }

    // 加载用户评论结束
    @Override
    public void onTaskFinished(ApiTask task) {

        ApiResponse result = task.result;

        if (!result.success) {
            callback.onResult(false, false, result.getErrorMessage());
        } else {
            JSONObject message = result.body;
            // optInt gives 0 when total is absent, so hasMoreComments then returns false.
            owner.total = message.optInt("total");
            owner.parseComments(message);

            callback.onResult(true, false, null);
        }
        
    }
}
