package cn.velderio.yueduqi.model.bookclub;

import org.json.JSONObject;

public class ChaserEntry extends ChaserEntryBase {
    private String userName;
    private int statNum;
    private int avatar;
    private int ranking;
    private long userId;

    /**
     * Fills one row from a ranking object; missing keys give 0 or an empty string. uid is read
     * with optInt, so it stays within int range before widening to long.
     */
    public ChaserEntry(JSONObject obj) {
        userName = obj.optString("un");
        statNum = obj.optInt("st_num");
        avatar = obj.optInt("avatar");
        ranking = obj.optInt("ranking");
        userId = obj.optInt("uid");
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
