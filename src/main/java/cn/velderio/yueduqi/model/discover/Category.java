/*
 * Holds one category read from JSON (id, name, desc). It creates one CategoryFeed per list kind on
 * first request, each cached at its own file, and returns that same feed object on later calls.
 */
package cn.velderio.yueduqi.model.discover;

import cn.velderio.yueduqi.model.Reader;

import org.json.JSONObject;

public class Category implements CategoryInfo {
    private final int categoryId;
    private final String description;
    private CategoryFeed endFeed;
    private CategoryFeed hotFeed;
    private final String name;
    private CategoryFeed newFeed;

    public Category(JSONObject json) {
        // The opt readers give 0 or an empty string when a key is missing.
        this.categoryId = json.optInt("id");
        this.name = json.optString("name");
        this.description = json.optString("desc");
    }

    /**
     * Example: category 7 with type "hot" gives the app cache dir followed by "category/hot.7".
     */
    private String buildCachePath(String type) {
        StringBuilder sb = new StringBuilder();
        sb.append(Reader.getInstance().getAppCacheDir());
        sb.append("category/").append(type).append(".").append(this.categoryId);
        return sb.toString();
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public Expirable getHotFeed() {
        if (this.hotFeed == null) {
            // Feed types passed: hot 0, new 1, end 2.
            this.hotFeed = new CategoryFeed(this.categoryId, 0, buildCachePath("hot"));
        }
        return this.hotFeed;
    }

    @Override
    public Expirable getEndFeed() {
        if (this.endFeed == null) {
            this.endFeed = new CategoryFeed(this.categoryId, 2, buildCachePath("end"));
        }
        return this.endFeed;
    }

    @Override
    public Expirable getNewFeed() {
        if (this.newFeed == null) {
            this.newFeed = new CategoryFeed(this.categoryId, 1, buildCachePath("new"));
        }
        return this.newFeed;
    }
}
