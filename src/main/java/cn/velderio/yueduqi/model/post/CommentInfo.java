/*
 * Parses one notification entry about a club post, comment or reply from JSON, keeping the entry's
 * text together with the replying user's text, name and avatar id. Times are multiplied by 1000,
 * and the avatar is resolved lazily.
 */
package cn.velderio.yueduqi.model.post;

import cn.velderio.yueduqi.model.account.AvatarManager;
import cn.velderio.yueduqi.model.account.UserAvatar;

import org.json.JSONObject;

public class CommentInfo {
    private long cid;
    private long pid;
    private long commentId = -1;
    private long replyUserId;
    private int replyAvatarId = -1;
    private UserAvatar avatar;
    private long time;
    private String text;
    private String replyText;
    private String replyUserName;
    private String clubName;
    private InfoType type;

    public CommentInfo(JSONObject source) {
        cid = source.optLong("cid");
        clubName = source.optString("cn");
        pid = source.optLong("pid");
        // commentId stays -1 when "cmt_id" is absent.
        commentId = source.optLong("cmt_id", -1L);
        text = source.optString("text");
        replyText = source.optString("rtext");
        replyUserId = source.optLong("ruid");
        replyUserName = source.optString("run");
        replyAvatarId = source.optInt("ravatar", -1);
        // "ct" is multiplied by 1000, so 1700 becomes 1700000.
        time = source.optLong("ct") * 1000;
        // Codes 1 to 4 map in order to the four InfoType values; any other code leaves type null.
        switch (source.optInt("type")) {
            case 1:
                type = InfoType.KClubPostInfo;
                break;
            case 2:
                type = InfoType.KCommentInfo;
                break;
            case 3:
                type = InfoType.KCommentReplyInfo;
                break;
            case 4:
                type = InfoType.KCommentReplyReplyInfo;
                break;
        }
    }

    public long getCid() {
        return cid;
    }

    public long getPid() {
        return pid;
    }

    public long getCommentId() {
        return commentId;
    }

    /**
     * Returns the replying user's avatar, looked up from replyAvatarId on the first call and then
     * cached.
     */
    public UserAvatar getAvatar() {
        if (avatar == null) {
            avatar = AvatarManager.getAvatar(replyAvatarId);
        }
        return avatar;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public String getReplyText() {
        return replyText;
    }

    public String getText() {
        return text;
    }

    public String getClubName() {
        return clubName;
    }

    public long getTime() {
        return time;
    }

    public InfoType getType() {
        return type;
    }
}
