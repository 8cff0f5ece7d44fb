/*
 * Holds the comments of one post and starts the network actions on them. Each public action keeps
 * one task of its kind in a field and cancels that task's request before starting a new one. Tasks
 * in this package write straight into comments and total. applyResponse merges a loaded page,
 * clearing the list while maxTime is 0 and appending otherwise, and hasMoreComments compares the
 * server total with the loaded count.
 */
package cn.velderio.yueduqi.model.post;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostCommentManager implements Marker {

    private DeletePostTask deletePostTask;

    private CommentRepliesLoader reportCommentTask;

    private ReplyToAdder addReplyTask;

    private CommentReplyAdder editCommentTask;

    /**
     * Read from max_t by parseComments; while it is 0, applyResponse clears comments before
     * parsing.
     */
    long maxTime = 0;// 最大评论发表时间
    /**
     * Set by applyResponse, raised by one in AddCommentTask and lowered by one in
     * DeleteCommentTask; it can exceed comments.size() while pages remain.
     */
    protected int total = 0; // 评论总数
    protected List comments = new ArrayList(); // 评论列表

    private AddCommentTask addCommentTask;

    private DeleteCommentTask deleteCommentTask;

    private DeleteReplyTask deleteReplyTask;

    private CommentListLoader addPostTask;

    // 解析服务器的帖子中的评论
    private void parseComments(PostDetail post, JSONObject jSON) {
        // A response without comments leaves maxTime, the post text and the list as they were;
        // total was already set by applyResponse.
        if (!jSON.has("comments")) {
            return;
        }
        if (jSON.has("max_t")) {
            maxTime = jSON.optLong("max_t", 0);
        }

        // 帖子文本
        post.setText(jSON.optString("text"));

        // A comments value that is not an array ends parsing here, after maxTime and the text have
        // been updated.
        JSONArray jSONCmts = jSON.optJSONArray("comments");
        if (jSONCmts == null) {
            return;
        }

        Comment cmt;
        // A JSONException ends the loop; comments added before it stay in the list.
        try {
            for (int i = 0; i < jSONCmts.length(); i++) {
                cmt = CommentImpl.fromJson(jSONCmts.getJSONObject(i));
                cmt.setPost(post);
                comments.add(cmt);
            }
        } catch (JSONException e) {

        }
    }

    // 移除评论
    void removeComment(Comment cmt) {
        // Called by DeleteCommentTask once the server confirms the delete; removal goes by
        // List.remove equality.
        comments.remove(cmt);
    }

    // 解除评论回复的绑定关系
    void bindReply(Comment cmt, Reply rply) {
        // Only calls removeReply on the comment; DeleteReplyTask uses it after a confirmed delete.
        cmt.removeReply(rply);
    }

    // 解析服务器某一项评论中的回复
    void parseReplies(Comment cmt, JSONObject obj) {
        // Comment fields are filled before replies are read, even when replys is absent or not an
        // array.
        cmt.fillFromJson(obj);
        List<Reply> replies = null;
        if (obj.has("replys")) {
            JSONArray jsonArr = obj.optJSONArray("replys");
            // A replys value that is not an array returns here, leaving the comment's existing
            // replies as they were.
            if (jsonArr == null) {
                return;
            }
            replies = new ArrayList<Reply>();
            Reply reply;
            try {
                for (int i = 0; i < jsonArr.length(); i++) {
                    reply = ReplyImpl.fromJson(jsonArr.getJSONObject(i));
                    reply.setComment(cmt);
                    replies.add(reply);
                }
            } catch (JSONException e) {
            }
        }
        // replies stays null when replys is missing, so existing replies are kept; an empty array
        // replaces them with an empty list.
        if (replies != null) {
            cmt.setReplies(replies);
        }
    }

    public void deleteReply(long forumId, long postId, Comment cmt,
                            final Reply reply, final DeleteCallback callback) {
        // Cancels the previous delete-reply request; the new task then takes over the field.
        if (deleteReplyTask != null) {
            deleteReplyTask.request.cancelRequest();
        }

        deleteReplyTask = new DeleteReplyTask(this, forumId, postId, cmt, reply,
                callback);
        deleteReplyTask.execute();
    }

    /**
     *
     * @param forumId
     *            俱乐部Id
     * @param postId
     *            帖子Id
     * @param cmt
     *            评论
     * @param reply
     *            回复
     * @param text
     *            回复内容
     * @param callback
     *            回调函数
     */
    public void addReply(long forumId, long postId, final Comment cmt,
                         Reply reply, final String text, final ReplyAddCallback callback) {
        if (addReplyTask != null) {
            addReplyTask.request.cancelRequest();
        }

        addReplyTask = new ReplyToAdder(this, forumId, postId, cmt, reply, text,
                callback);
        addReplyTask.send();
    }

    public void deleteComment(long forumId, long postId, Comment cmt,
                              final ResultCallback callback) {
        if (deleteCommentTask != null) {
            deleteCommentTask.request.cancelRequest();
        }

        deleteCommentTask = new DeleteCommentTask(this, forumId, postId, cmt, callback);
        deleteCommentTask.execute();
    }

    /**
     * @param forumId
     *            俱乐部Id
     * @param postId
     *            帖子Id
     * @param comment
     *            评论
     * @param callback 回调函数
     */
    public void reportComment(long forumId, long postId, Comment comment,
                              final RepliesCallback callback) {
        // Starts a CommentRepliesLoader for the comment, cancelling the previous loader's request
        // first.
        if (reportCommentTask != null) {
            reportCommentTask.request.cancelRequest();
        }
        reportCommentTask = new CommentRepliesLoader(this, forumId, postId, comment, callback);
        reportCommentTask.load();
    }

    public void deletePost(long forumId, long postId,
                           final EditCallback callback) {
        if (deletePostTask != null) {
            deletePostTask.request.cancelRequest();
        }

        deletePostTask = new DeletePostTask(this, forumId, postId, callback);
        deletePostTask.execute();
    }

    public void submitPost(PostDetail post,
                           final CommentsCallback callback) {
        // Starts a CommentListLoader for the post, cancelling the previous loader's request first.
        if (addPostTask != null) {
            addPostTask.request.cancelRequest();
        }
        addPostTask = new CommentListLoader(this, post, callback);
        addPostTask.load();
    }

    /**
     * 添加评论
     * @param post 帖子
     * @param text 评论内容
     * @param callback 回调函数
     * */
    public void addComment(PostDetail post, String text, final ActionCallback callback) {
        if (addCommentTask != null) {
            addCommentTask.request.cancelRequest();
        }

        addCommentTask = new AddCommentTask(this, post, text, callback);;
        addCommentTask.execute();
    }

    public void editComment(long forumId, long postId, final Comment cmt,
                            String text, final AddCommentCallback callback) {
        if (editCommentTask != null) {
            editCommentTask.request.cancelRequest();
        }

        editCommentTask = new CommentReplyAdder(this, forumId, postId, cmt, text, callback);
        editCommentTask.send();
    }

    protected void applyResponse(PostDetail post, JSONObject json) {
        // Example: the first load with maxTime 0 clears the list; a page with max_t 500 sets
        // maxTime to 500, so the next page is appended.
        if (0 == maxTime) {
            comments.clear();
        }

        // Keeps the current total when the response has no total field.
        total = json.optInt("total", total); // 评论总数
        parseComments(post, json);
    }

    public List getComments() {
        return comments;
    }

    public boolean hasMoreComments() {
        // total 12 with 10 loaded gives true; the add and delete tasks move both sides together.
        return total > comments.size();
    }
}
