/*
 * Holds a club's newest and hot post lists, filled page by page by PostListTask. The task reads
 * maxTime and, for hot posts, commentCount as the paging offset. It then writes postTotal and
 * calls parsePosts, which appends to the list for the chosen sort and updates maxTime and the
 * loaded flags. maxTime and postTotal are shared by both lists.
 */
package cn.velderio.yueduqi.model.post.task;

import java.util.ArrayList;
import java.util.List;

import cn.velderio.yueduqi.model.post.PostSummary;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 俱乐部页面的帖子列表模型Model
public class PostListModel {

    private PostListTask listTask;
    
    int postTotal = 0;  //帖子总数
    /**
     * Counts hot posts parsed since the last resetOffset and is sent as offset; a refresh in
     * PostListTask does not zero it, resetOffset does.
     */
    int commentCount = 0; // 热门帖子偏移
    /**
     * Both flags start true; parsePosts sets each to whether its list is non-empty after a page,
     * and leaves them as they are when the response has no posts.
     */
    private boolean newPostsLoaded = true;
    private boolean hotPostsLoaded = true;
    long maxTime = 0;// 最大帖子发表时间
    List newPosts = new ArrayList();    //最新发表的帖子
    List hotPosts = new ArrayList();   //热门帖子

    
    final void parsePosts(JSONObject message, PostListSort sort) {

        if (!message.has("posts")) { // 如果没有最新发表的帖子
            return;
        }

        if (message.has("min_t")) { // 帖子最大时间
            // min_t becomes the next request's max_t, whichever sort is loaded.
            maxTime = message.optLong("min_t", 0);
        }

        long cid = message.optLong("cid");
        PostSummary info = null;
        JSONObject item;
        JSONArray posts = message.optJSONArray("posts");
        try {
            if (sort == PostListSort.kNewPost) { // 最新发表帖子
                for (int i = 0; i < posts.length(); i++) {
                    item = posts.getJSONObject(i);
                    info = new PostSummary(cid, item);
                    newPosts.add(info);
                }
                // A refresh that clears the list and then gets an empty page sets this to false.
                newPostsLoaded = !newPosts.isEmpty();
            } else {
                for (int i = 0; i < posts.length(); i++) {   //遍历热门帖子
                    item = posts.getJSONObject(i);
                    info = new PostSummary(cid, item);
                    hotPosts.add(info);
                    // Example: offset 0 and a page of 20 posts give offset 20 for the next
                    // request.
                    commentCount++;
                }
                hotPostsLoaded = !hotPosts.isEmpty();

            }
        } catch (JSONException e) {
        }
    }
    
    /**
     * 加载俱乐部中的最新帖子或热门帖子
     * @param forumId 俱乐部Id
     * @param refresh 是否刷新
     * @param callback 回调对象
     * @param sort 排序类型 新帖或热贴
     * */
    public void loadPosts(long forumId, boolean refresh,
                          final PostListCallback callback, PostListSort sort) {
        if (listTask != null) {
            listTask.request.cancelRequest();
        }
        
        listTask = new PostListTask(this, forumId, refresh, callback, sort);
        listTask.execute();
    }
    
    /**
     * Returning right after the first removal stops the loop before the changed list is walked
     * again.
     */
    public boolean removeNewPost(long pid) {
        for (PostSummary post : (List<PostSummary>)newPosts) {
            if (post.getPid() == pid) {
                newPosts.remove(post);
                return true;
            }
        }
        
        return false;
    }
    
    public boolean removeHotPost(long pid) {
        for (PostSummary post : (List<PostSummary>)hotPosts) {
            if (post.getPid() == pid) {
                hotPosts.remove(post);
                return true;
            }
        }
        
        return false;
    }

    public boolean hasMoreNewPosts() {
        return postTotal > newPosts.size();
    }
    
    public boolean hasMoreHotPosts() {
        return postTotal > hotPosts.size();
    }

    public boolean isNewPostsLoaded() {
        return newPostsLoaded;
    }

    public boolean isHotPostsLoaded() {
        return hotPostsLoaded;
    }
    
    public List getNewPosts() {
        return newPosts;
    }
    
    public List getHotPosts() {
        return hotPosts;
    }
    
    public void resetOffset() {
        commentCount = 0;
    }
}
