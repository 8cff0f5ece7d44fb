/*
 * Contract for one comment on a post, which holds its replies and reply counters and can fill
 * itself from a JSON object.
 */
package cn.velderio.yueduqi.model.post;

import cn.velderio.yueduqi.model.account.UserAvatar;

import java.util.List;

import org.json.JSONObject;

public interface Comment {

    /**
     * Counter hooks are separate from list edits: onReplyAdded and onReplyRemoved change counts,
     * while addReply and removeReply change the list.
     */
    public void onReplyAdded();

    public void setPost(PostDetail post);

    public void addReply(Reply reply);

    public void setReplies(List replies);

    public void onReplyRemoved();

    public void removeReply(Reply reply);

    public void fillFromJson(JSONObject source);

    public long getCommentId();

    public UserAvatar getAvatar();

    public String getUserName();

    public long getUserId();

    public long getTime();

    public String getText();

    public List getReplies();

    public boolean isMine();

    public int getRemainingReplyCount();
}
