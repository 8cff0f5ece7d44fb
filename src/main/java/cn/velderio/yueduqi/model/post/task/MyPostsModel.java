/*
 * Keeps the current user's own posts and comments, loaded page by page by MyPostsTask and
 * MyPostCommentsTask. Both tasks send maxTime in their requests and write total and maxTime back,
 * so the two lists share these fields. hasMorePosts and hasMoreComments therefore compare one
 * total with two different list sizes. The lists grow only through the parse methods and shrink
 * only through the remove methods.
 */
package cn.velderio.yueduqi.model.post.task;

import java.util.ArrayList;
import java.util.List;

import cn.velderio.yueduqi.model.post.PostBrief;
import cn.velderio.yueduqi.model.post.PostSummary;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPostsModel {
    
    private MyPostsTask postsTask;
    
    private MyPostCommentsTask commentsTask;
    
    int total = 0; //帖子或评论总数
    long maxTime = 0;// 最大帖子发表时间
    private List posts = new ArrayList();   //当前用户帖子
    private List comments = new ArrayList();
    
    
    // 解析服务器返回的当前用户帖子列表
    void parsePosts(JSONObject message) {
        if (!message.has("posts")) { // 如果没有用户帖子，直接返回
            return;
        }
        if (message.has("min_t")) {
            // min_t from the response becomes the max_t of the next request; a response without
            // min_t keeps the old value.
            maxTime = message.optLong("min_t", 0);
        }
        
        PostSummary info = null;
        JSONObject item;
        JSONArray posts = message.optJSONArray("posts"); // 返回用户帖子的json数组
        try {
            // A JSONException ends the loop; items added before it are kept.
            for (int i = 0; i < posts.length(); i++) {
                item = posts.getJSONObject(i);
                info = new PostSummary(item);
                this.posts.add(info);
            }
        } catch (JSONException e) {

        }
    }
    
    // 解析服务器返回的当前用户评论列表
    void parseComments(JSONObject message) {
        if (!message.has("comments")) { // 如果没有列表，直接返回
            return;
        }
        if (message.has("min_t")) {
            maxTime = message.optLong("min_t", 0);
        }
        
        PostBrief info = null;
        JSONObject item;
        JSONArray comments = message.optJSONArray("comments");
        try {
            for (int i = 0; i < comments.length(); i++) {
                item = comments.getJSONObject(i);
                info = new PostBrief(item);
                this.comments.add(info);
            }
        } catch (JSONException e) {

        }
    }
    
    public void loadComments(final CommentCallback callback) {
        // Cancels the previous comments request before a new page is asked for.
        if (commentsTask != null) {
            commentsTask.request.cancelRequest();
        }
        commentsTask = new MyPostCommentsTask(this, callback);
        commentsTask.execute();
    }
    
    
    public void loadPosts(final CommentCallback callback) {
        if (postsTask != null) {
            postsTask.request.cancelRequest();
        }
        postsTask = new MyPostsTask(this, callback);
        postsTask.execute();
    }

    public List getComments() {
        return comments;
    }
    
    public List getPosts() {
        return posts;
    }

    public boolean hasMorePosts() {
        return total > posts.size();
    }
    
    public boolean removePost(long pid) {
        // Returning right after remove ends the loop, so the list is not walked again after it
        // changes; only the first post with that pid is removed.
        for (PostSummary post : (List<PostSummary>)posts) {
            if (post.getPid() == pid) {
                posts.remove(post);
                return true;
            }
        }
        
        return false;
    }
    
    public boolean hasMoreComments() {
        return total > comments.size();
    }
    
    public boolean removeComment(long pid) {
        // Matches by getPid; the first match is removed and true is returned.
        for (PostBrief post : (List<PostBrief>)comments) {
            if (post.getPid() == pid) {
                comments.remove(post);
                return true;
            }
        }
        
        return false;
    }
}
