/*
 * Full view of one post that is also its comment container, since it extends PostCommentManager.
 * load hands this object to a PostDetailLoader. A successful response comes back through
 * parseFromJson, which fills the header fields and then passes the same JSON to applyResponse to
 * fill the inherited comments and total.
 */
package cn.velderio.yueduqi.model.post;

import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.model.account.AvatarManager;
import cn.velderio.yueduqi.model.account.UserAvatar;

import java.util.List;

import org.json.JSONObject;

public class PostDetail extends PostCommentManager {
    long pid;
    long cid;
    private int avatarId = -1;
    private UserAvatar avatar;
    private String title;
    private String text;
    private String userName;
    private long userId;
    private long time;

    public PostDetail(long pid, long cid) {
        this.pid = pid;
        this.cid = cid;
    }

    void parseFromJson(JSONObject root) {
        // Because optInt has no default here, a missing "avatar" key yields 0 and replaces the
        // initial -1.
        avatarId = root.optInt("avatar");
        title = root.optString("title");
        text = root.optString("text");
        userName = root.optString("un");
        userId = root.optLong("uid");
        time = root.optLong("ct_t") * 1000L;
        applyResponse(this, root);
    }

    public long getCid() {
        return cid;
    }


    public void load(DetailCallback callback) {
        new PostDetailLoader(this, callback).load();
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getPid() {
        return pid;
    }

    public UserAvatar getAvatar() {
        // Before parseFromJson runs, avatarId is -1 and this returns null; afterwards the avatar
        // is looked up once and cached.
        if (avatar == null && avatarId >= 0) {
            avatar = AvatarManager.getAvatar(avatarId);
        }
        return avatar;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUserName() {
        return userName;
    }

    public long getUserId() {
        return userId;
    }

    public long getTime() {
        return time;
    }

    @Override
    public List getComments() {
        return comments;
    }

    public int getCount() {
        return total;
    }

    /**
     * Compares the author id with the logged-in user's id; before loading, userId is 0.
     */
    public boolean isMine() {
        return userId == AccountManager.getInstance().getUserId();
    }
}
