/*
 * One catalog entry read from JSON keys i, c, b and n; missing keys give 0, false or an empty
 * title.
 */
package cn.velderio.yueduqi.model.cache;

import org.json.JSONObject;

class CatalogItem {
    public final int id;
    public final int cost;
    public final boolean locked;
    public final String title;

    public CatalogItem(JSONObject json) {
        this.id = json.optInt("i");
        this.cost = json.optInt("c");
        this.locked = 1 == json.optInt("b");
        this.title = json.optString("n");
    }
}
