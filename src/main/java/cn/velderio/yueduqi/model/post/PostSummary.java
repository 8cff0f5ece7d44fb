/*
 * Parses a post entry for list display from JSON. The two constructors differ in where the club id
 * and the author come from. The first takes the club id from the caller and the author from "un".
 * The second reads "cid" and "cn" from the JSON and uses the logged-in user's name. Both read
 * picture ids, times and the comment count the same way.
 */
package cn.velderio.yueduqi.model.post;

import cn.velderio.yueduqi.model.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostSummary {
    private long pid;
    private long cid;
    private String title;
    private String text;
    private String userName;
    private long time;
    private long updateTime;
    private int commentCount;
    private String clubName;

    /**
     * Holds the picture ids from "pics", read as longs in array order.
     */
    private List pictures = new ArrayList();


    /**
     * clubName is not set here and stays null.
     */
    public PostSummary(long cid, JSONObject source) {
        this.cid = cid;
        pid = source.optLong("pid", 0);
        userName = source.optString("un", null);
        title = source.optString("title", null);
        text = source.optString("text", null);
        // A JSONException from a non-numeric element ends the loop but keeps the ids read before
        // it.
        if (source.optJSONArray("pics") != null) {
            JSONArray picarray = source.optJSONArray("pics");
            try {
                for (int i = 0; i < picarray.length(); i++) {
                    pictures.add(picarray.getLong(i));
                }
            } catch (JSONException e) {
            }
        }
        // "ct_t" and "up_t" are multiplied by 1000; absent keys give 0.
        time = source.optLong("ct_t", 0) * 1000;
        updateTime = source.optLong("up_t", 0) * 1000;
        commentCount = source.optInt("cmt_num", 0);
    }

    public PostSummary(JSONObject source) {
        // The author name comes from the account, not from the JSON.
        userName = AccountManager.getInstance().getUserName();
        cid = source.optLong("cid", 0);
        clubName = source.optString("cn", null);
        pid = source.optLong("pid", 0);
        title = source.optString("title", null);
        text = source.optString("text", null);
        if (source.optJSONArray("pics") != null) {
            JSONArray picarray = source.optJSONArray("pics");
            try {
                for (int i = 0; i < picarray.length(); i++) {
                    pictures.add(picarray.getLong(i));
                }
            } catch (JSONException e) {
            }
        }
        time = source.optLong("ct_t", 0) * 1000;
        updateTime = source.optLong("up_t", 0) * 1000;
        commentCount = source.optInt("cmt_num", 0);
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

    public String getText() {
        return text;
    }

    public String getUserName() {
        return userName;
    }

    public long getTime() {
        return time;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getClubName() {
        return clubName;
    }
}
