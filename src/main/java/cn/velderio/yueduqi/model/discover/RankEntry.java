/*
 * Holds one rank's name and php value, and keeps the feed that getFeed builds for it.
 */
package cn.velderio.yueduqi.model.discover;

import org.json.JSONObject;

class RankEntry {
    public CachedFeed feed;
    public final String name;
    public final String php;

    public RankEntry(JSONObject json) {
        this.name = json.optString("name");
        this.php = json.optString("php");
    }
}
