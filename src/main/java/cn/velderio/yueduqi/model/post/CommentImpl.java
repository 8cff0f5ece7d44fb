/*
 * Holds one comment on a post: its author, text, time, reply list and two counters. Instances come
 * from create, for a comment the logged-in user just wrote, or from fromJson, which reads fields
 * through fillFromJson and links each parsed reply back to this comment. Callers call onReplyAdded
 * and addReply together so that the counters and the list stay in step.
 */
package cn.velderio.yueduqi.model.post;

import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.model.account.AvatarManager;
import cn.velderio.yueduqi.model.account.UserAvatar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentImpl implements Comment {
    private PostDetail post;
    private long commentId;
    private long userId;
    /**
     * A value of -1 means no avatar id was read; getAvatar passes it to AvatarManager unchanged.
     */
    private int avatarId = -1;
    private UserAvatar avatar;
    private String userName;
    private long time;
    private String text;
    private int replyCount;
    /**
     * Counts replies the server reported but that are not in the replies list.
     */
    private int remainingReplyCount;

    private List replies = new ArrayList();

    public CommentImpl() {

    }

    public CommentImpl(long cid) {
        commentId = cid;
    }

    /**
     * Builds a comment by the logged-in user with zero counts and an empty reply list; the caller
     * supplies the id and time.
     */
    public static CommentImpl create(long cid, String text, long time) {
        CommentImpl commentImpl = new CommentImpl();
        commentImpl.commentId = cid;
        commentImpl.userId = AccountManager.getInstance().getUserId();
        commentImpl.avatar = AccountManager.getInstance().getAvatar();
        commentImpl.userName = AccountManager.getInstance().getUserName();
        commentImpl.text = text;
        commentImpl.time = time;
        commentImpl.replyCount = 0;
        commentImpl.remainingReplyCount = 0;
        return commentImpl;
    }

    /**
     * fillFromJson runs on a fresh object, so its userName guard is null and every field gets
     * read.
     */
    public static Comment fromJson(JSONObject source) {
        CommentImpl commentImpl = new CommentImpl();
        commentImpl.fillFromJson(source);
        commentImpl.commentId = source.optLong("cmt_id");
        // If only "total" is present, replyCount is still read from "reply_num" and falls back to
        // 0.
        if (source.has("reply_num") || source.has("total")) {
            commentImpl.replyCount = source.optInt("reply_num", 0);
        } else {
            commentImpl.replyCount = 0;
        }
        if (source.optJSONArray("replys") != null) {
            JSONArray replies = source.optJSONArray("replys");
            // Replies are read only when "replys" is an array. Otherwise remainingReplyCount stays 0.
            commentImpl.replies = new ArrayList();
            // A JSONException ends the loop but keeps the replies already parsed; for example,
            // reply_num 5 with 2 parsed replies gives remainingReplyCount 3.
            try {
                for (int i = 0; i < replies.length(); i++) {
                    Reply reply = ReplyImpl.fromJson(replies.getJSONObject(i));
                    reply.setComment(commentImpl);
                    commentImpl.replies.add(reply);
                }
            } catch (JSONException e) {
            }
            commentImpl.remainingReplyCount = commentImpl.replyCount - commentImpl.replies.size();
        }
        return commentImpl;
    }

    /**
     * remainingReplyCount grows only once replyCount passes 2: going from 2 to 3 adds one, and
     * going from 1 to 2 adds none.
     */
    @Override
    public void onReplyAdded() {
        replyCount++;
        if (replyCount > 2) {
            remainingReplyCount++;
        }
    }

    @Override
    public void setPost(PostDetail post) {
        this.post = post;
    }

    @Override
    public void addReply(Reply reply) {
        replies.add(reply);
    }

    @Override
    public void setReplies(List replies) {
        this.replies = replies;
    }

    /**
     * Mirrors onReplyAdded: going from 3 to 2 lowers remainingReplyCount by one, and going from 2
     * to 1 leaves it unchanged.
     */
    @Override
    public void onReplyRemoved() {
        replyCount--;
        if (replyCount >= 2) {
            remainingReplyCount--;
        }
    }

    @Override
    public void removeReply(Reply reply) {
        replies.remove(reply);
    }

    /**
     * Fields are filled only while userName is null, so a later call does not overwrite a filled
     * comment; "ct_t" is multiplied by 1000, so 1700 becomes 1700000.
     */
    @Override
    public void fillFromJson(JSONObject source) {
        if (userName == null) {
            userId = source.optLong("uid");
            avatarId = source.optInt("avatar", -1);
            userName = source.optString("un");
            text = source.optString("text");
            time = source.optLong("ct_t") * 1000;
        }
    }

    @Override
    public long getCommentId() {
        return commentId;
    }

    /**
     * Looks up the avatar from avatarId on the first call and caches it; comments from create
     * already carry the account avatar.
     */
    @Override
    public UserAvatar getAvatar() {
        if (avatar == null) {
            avatar = AvatarManager.getAvatar(avatarId);
        }
        return avatar;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public long getUserId() {
        return userId;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public List getReplies() {
        return replies;
    }

    /**
     * True when the logged-in user owns the parent post or wrote this comment; setPost must have
     * run first, because post is dereferenced here.
     */
    @Override
    public boolean isMine() {
        return post.isMine() || userId == AccountManager.getInstance().getUserId();
    }

    @Override
    public int getRemainingReplyCount() {
        return remainingReplyCount;
    }
}
