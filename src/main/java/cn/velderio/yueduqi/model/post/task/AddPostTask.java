/*
 * Publishes a new post with a title and text to one club and reports success, or the server's
 * error message, to the PublishCallback. execute builds the JSON and starts the request.
 * onTaskFinished only forwards the outcome and keeps no post data.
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

class AddPostTask implements TaskCallback {
    
    final PostPublisher owner;
    
    private ApiTask request;

    private PublishCallback callback;
    
    private long forumId;
    
    private String title;
    private String text;
    
    public AddPostTask(PostPublisher owner, long forumId, String title,
                       String text, 
                       PublishCallback callback) {
        this.owner = owner;
        this.title = title;
        this.text = text;
        this.forumId = forumId;
        this.callback = callback;
    }
    
    public void execute() {
        // Cancels only this instance's earlier request if execute runs twice; PostPublisher makes
        // a fresh task for each publish, so an older task's request is not cancelled from here.
        if (request != null) {
            request.cancelRequest();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("cid", forumId);
            json.put("title", title);
            json.put("text", text);
        } catch (JSONException e) {
            
        }
        ServerUrls.addHeaders(json);

        String rpcAddress = ServerUrls.getClubUrl("add_post.php");//发表帖子
        ApiClient networkHelper = Reader.getInstance().getNetworkHelper();
        
        request = new SimpleTask(rpcAddress, networkHelper, false, json, this);
        request.start();
    }

    @Override
    public void onTaskFinished(ApiTask task) {
        ApiResponse result = task.result;
        if (result.success) { // 成功
            // Success passes a null error message.
            callback.onResult(true, null);
        } else {
            callback.onResult(false, result.getErrorMessage());
        }
    }
}
