/*
 * A category book list fetched from the query-books URL with cateid and type parameters, cached
 * through CachedFeed at the given path.
 */
package cn.velderio.yueduqi.model.discover;

import cn.velderio.yueduqi.model.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFeed extends CachedFeed {
    private final int categoryId;
    private final int type;

    public CategoryFeed(int categoryId, int type, String path) {
        super(path);
        this.categoryId = categoryId;
        this.type = type;
    }

    @Override
    protected String getUrl() {
        return ServerUrls.getQueryBooksUrl();
    }

    @Override
    protected JSONObject buildParams() {
        JSONObject obj = new JSONObject();
        // The id -1, used by DiscoverSourceImpl for its hot feed, sends empty params with neither
        // cateid nor type.
        if (-1 != this.categoryId) {
            try {
                obj.put("cateid", this.categoryId);
                obj.put("type", this.type);
            } catch (JSONException e) {
            }
        }
        return obj;
    }
}
