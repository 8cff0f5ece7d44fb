/*
 * Contract for one reply under a comment; isMine relies on the comment given through setComment.
 */
package cn.velderio.yueduqi.model.post;

public interface Reply {

    public long getId();

    public void setComment(Comment comment);

    public long getUserId();

    public String getUserName();

    public String getReplyToUserName();

    public String getText();

    public long getTime();

    public boolean isReply();

    public boolean isMine();

}
