/*
 * Holds one reply under a comment, which may be aimed at another reply's author. createReplyTo and
 * create build replies the logged-in user just sent, and fromJson builds replies read from the
 * server. setComment links the reply to its parent, which isMine needs.
 */
package cn.velderio.yueduqi.model.post;

import cn.velderio.yueduqi.model.account.AccountManager;

import org.json.JSONObject;

public class ReplyImpl implements Reply {
    private long replyId;
    private long userId;
    private String userName;
    private long replyToUserId;
    private String replyToUserName;
    private String text;
    private long time;
    private Comment comment;

    /**
     * The author is the logged-in user, and the target's user id and name are copied from replyTo.
     */
    public static ReplyImpl createReplyTo(long replyId, Reply replyTo, String text, long time) {
        ReplyImpl replyImpl = new ReplyImpl();
        replyImpl.replyId = replyId;
        replyImpl.userId = AccountManager.getInstance().getUserId();
        replyImpl.userName = AccountManager.getInstance().getUserName();
        replyImpl.replyToUserId = replyTo.getUserId();
        replyImpl.replyToUserName = replyTo.getUserName();
        replyImpl.text = text;
        replyImpl.time = time;
        return replyImpl;
    }

    /**
     * Leaves the reply-to fields unset, so getReplyToUserName returns null.
     */
    public static ReplyImpl create(long replyId, String text, long time) {
        ReplyImpl replyImpl = new ReplyImpl();
        replyImpl.replyId = replyId;
        replyImpl.userId = AccountManager.getInstance().getUserId();
        replyImpl.userName = AccountManager.getInstance().getUserName();
        replyImpl.text = text;
        replyImpl.time = time;
        return replyImpl;
    }

    /**
     * The reply-to fields are read only when "by_uid" is present; "ct_t" is multiplied by 1000, so
     * 1700 becomes 1700000.
     */
    public static ReplyImpl fromJson(JSONObject source) {
        ReplyImpl reply = new ReplyImpl();
        reply.replyId = source.optLong("rid");
        reply.userId = source.optLong("uid");
        reply.time = source.optLong("ct_t") * 1000;
        reply.userName = source.optString("un");
        if (source.has("by_uid")) {
            reply.replyToUserId = source.optLong("by_uid");
            reply.replyToUserName = source.optString("by_un");
        }
        reply.text = source.optString("text");
        return reply;
    }

    @Override
    public long getId() {
        return replyId;
    }

    @Override
    public void setComment(Comment comment) {
        this.comment = comment;
    }

    @Override
    public long getUserId() {
        return userId;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getReplyToUserName() {
        return replyToUserName;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public long getTime() {
        return time;
    }

    /**
     * Every instance returns true.
     */
    @Override
    public boolean isReply() {
        return true;
    }

    /**
     * True when the parent comment counts as mine, which covers the post owner, or when the
     * logged-in user wrote this reply; setComment must have run first.
     */
    @Override
    public boolean isMine() {
        return comment.isMine() || userId == AccountManager.getInstance().getUserId();
    }
}
