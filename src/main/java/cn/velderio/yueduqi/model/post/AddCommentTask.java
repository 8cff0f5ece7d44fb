/*
 * Publishes one comment on a post and mirrors it into the owning PostCommentManager. The manager
 * builds the task and calls execute, which sends the club id, post id and text as JSON.
 * onTaskFinished then reads the response and, only when the manager's list already holds every
 * comment, adds the new comment and raises the total. It then reports the outcome to the
 * ActionCallback.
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

class AddCommentTask implements TaskCallback {
    final PostCommentManager owner;

    private PostDetail publisher;

    private String text;

    /**
     * Set by execute; PostCommentManager.addComment cancels the request through this field when
     * another comment is started.
     */
    ApiTask request;

    private ActionCallback callback;

    public AddCommentTask(PostCommentManager owner, PostDetail publisher, String message,
                          ActionCallback callback) {

        this.owner = owner;

        this.publisher = publisher;
        this.text = message;
        this.callback = callback;
    }

    public void execute() {
        /*
         * 发表评论参数json结构:
         *
         * {
         *
         * "cid"：俱乐部Id
         *
         * "pid"：帖子Id
         *
         * "text"：评论文本内容
         *
         * }
         */
        JSONObject json = new JSONObject();
        try {
            json.put("cid", publisher.getCid());
            json.put("pid", publisher.getPid());
            json.put("text", text);
        } catch (JSONException e) {

        }

        ServerUrls.addHeaders(json);

        String rpcAddress = ServerUrls.getClubUrl("add_post_comment.php");
        ApiClient networkHelper = Reader.getInstance().getNetworkHelper();

        request = new SimpleTask(rpcAddress, networkHelper, false, json, this);
        request.start();
    }

    // 添加评论结束
    @Override
    public void onTaskFinished(ApiTask task) {
        ApiResponse result = task.result;

        if (result.success) { // 评论发表成功

            // "cmt_id"：新评论Id，"ct_t"：评论发表时间
            JSONObject b = result.body;

            // The comment is appended only when the local list is complete (total not above size),
            // so it stays complete: total 3 with 3 loaded becomes 4 with 4, while with pages still
            // unloaded the list and total are left as they are.
            if (!owner.hasMoreComments()) {
                // ct_t is scaled by 1000, so a ct_t of 2 becomes a time of 2000.
                Comment cmt = CommentImpl.create(b
                        .optLong("cmt_id"), text, b.optLong("ct_t")*1000);

                cmt.setPost(publisher);
                owner.comments.add(cmt);
                owner.total++;
            }

            callback.onCommentPublished(true, null);
        } else {
            callback.onCommentPublished(false, result.getErrorMessage());
        }
    }
}
