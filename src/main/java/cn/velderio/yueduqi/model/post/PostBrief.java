/*
 * Reads a short post entry from JSON: ids, title, club name, comment count, text and creation
 * time. Absent ids and counts become 0, an absent title or club name stays null, and "ct_t" is
 * multiplied by 1000, so 1700 gives 1700000.
 */
package cn.velderio.yueduqi.model.post;

import org.json.JSONObject;

public class PostBrief {
    private long pid;
    private long cid;
    private String title;
    private String clubName;
    private int commentCount;
    private String text;
    private long time;

    public PostBrief(JSONObject source) {
        cid = source.optLong("cid", 0);
        clubName = source.optString("cn", null);
        pid = source.optLong("pid", 0);
        title = source.optString("title", null);
        commentCount = source.optInt("cmt_num", 0);
        text = source.optString("text");
        time = source.optLong("ct_t", 0) * 1000;
    }

    public long getPid() {
        return pid;
    }

    public long getCid() {
        return cid;
    }

    public String getTitle() {
        return title;
    }

    public String getClubName() {
        return clubName;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getText() {
        return text;
    }

    public long getTime() {
        return time;
    }
}
