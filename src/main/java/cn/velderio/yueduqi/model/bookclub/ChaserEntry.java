/*
 * One row of a book's chaser ranking, holding the user name, a stat number, an avatar number, the
 * rank and the user id read from the server.
 */
package cn.velderio.yueduqi.model.bookclub;

import org.json.JSONObject;

public class ChaserEntry extends ChaserEntryBase {
    private String userName;
    private int statNum;
    private int avatar;
    private int ranking;
    private long userId;

    /**
     * Fills one row from a ranking object; missing keys give 0 or an empty string.
     */
    public ChaserEntry(JSONObject obj) {
        userName = obj.optString("un");
        statNum = obj.optInt("st_num");
        avatar = obj.optInt("avatar");
        ranking = obj.optInt("ranking");
        // The user id is read as a long, unlike the other numbers, so ids beyond the int range are
        // kept.
        userId = obj.optLong("uid");
    }

    @Override
    public int getAvatar() {
        return avatar;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public int getStatNum() {
        return statNum;
    }

    @Override
    public int getRanking() {
        return ranking;
    }

    @Override
    public long getUserId() {
        return userId;
    }
}
