/*
 * Fetches one page of a club's newest or hot posts and merges it into PostListModel. execute picks
 * the endpoint by sort and sends the club id, maxTime and direction -1, plus the offset for hot
 * posts. On success, onTaskFinished stores the total and, on refresh, clears the list for that
 * sort. It then appends the page and reports with the same refresh flag.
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

class PostListTask implements TaskCallback {
    
    final PostListModel owner;
    
    private long forumId;
    
    private boolean refresh;
    private PostListCallback callback;
    
    private PostListSort sortType;
    
    ApiTask request;
    
    public PostListTask(PostListModel owner, long forumId,
                        boolean refresh,
                        final PostListCallback callback, PostListSort sortType) {
        this.owner = owner;
        this.forumId = forumId;
        this.refresh = refresh;
        this.callback = callback;
        this.sortType = sortType;
    }
    
    public void execute() {
        JSONObject json = new JSONObject();
        try {
            if (refresh) {
                // Zeroed before the request is built, so it stays 0 even if the request fails.
                owner.maxTime = 0; //如果刷新==true,最大时间置0
            }

            json.put("cid", forumId); // 俱乐部Id
            json.put("max_t", owner.maxTime); //最大时间
            json.put("direction", -1);
            if (sortType == PostListSort.kHotPost) { // 热门帖子
                // Newest posts page by max_t alone; hot posts also send the count already parsed.
                json.put("offset", owner.commentCount); // 偏移
            }
        } catch (JSONException e) {

        }
        ServerUrls.addHeaders(json);

        String rpcAddress;
        if (sortType == PostListSort.kNewPost) { // 最新帖子
            rpcAddress = ServerUrls.getClubUrl("get_post_list.php"); // 获取post列表
        } else {
            rpcAddress = ServerUrls.getClubUrl("get_hot_post_list.php"); // 获取热门post列表
        }

        ApiClient networkHelper = Reader.getInstance().getNetworkHelper();
        
        request = new SimpleTask(rpcAddress, networkHelper, true, json, this);
        request.start();
    }

    @Override
    public void onTaskFinished(ApiTask task) {
        ApiResponse result = task.result;

        if (!result.success) {
            callback.onResult(false, refresh, result.getErrorMessage());
        } else {
            JSONObject message = result.body;
            owner.postTotal = message.optInt("total");

            // Clearing happens only after a successful response, so a failed refresh keeps the old
            // list.
            if (refresh) {
                if (sortType == PostListSort.kNewPost) {
                    owner.newPosts.clear(); // 最新发表
                } else {
                    owner.hotPosts.clear(); // 热门帖子
                }
            }

            // Parsing after the clear means a refreshed list holds only the new page.
            owner.parsePosts(message, sortType);
            callback.onResult(true, refresh, null);
        }
    }
}
