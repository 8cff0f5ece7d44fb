/*
 * One chased section parsed from a JSON object; absent keys give an empty string for text fields
 * and 0 for the id.
 */
package cn.velderio.yueduqi.model.bookclub;

import org.json.JSONObject;

public class ChaseSection extends BookClubBaseSection {
    private String sectionName;
    private int sectionId;
    private String intro;
    private String userName;
    
    /**
     * Reads the same short keys sn, sid, intro and un that the detail's vote section uses.
     */
    public ChaseSection(JSONObject obj) {
        sectionName = obj.optString("sn");
        sectionId = obj.optInt("sid");
        intro = obj.optString("intro");
        userName = obj.optString("un");
    }

    @Override
    public int getSectionId() {
        return sectionId;
    }

    @Override
    public String getSectionName() {
        return sectionName;
    }

    @Override
    public String getIntro() {
        return intro;
    }

    @Override
    public String getUserName() {
        return userName;
    }

}
