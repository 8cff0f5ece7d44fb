/*
 * A paged book list backed by a GBK JSON file. The constructor reads any existing file through
 * parseBooks and keeps its cache_t stamp. Each fresh first-page load rewrites the file with a new
 * stamp. isExpired tells callers when the list should be reloaded.
 */
package cn.velderio.yueduqi.model.discover;

import cn.velderio.util.AppLog;
import cn.velderio.util.io.JsonFile;
import cn.velderio.yueduqi.model.PagedBookList;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CachedFeed extends PagedBookList implements Expirable {
    private long cacheTime;
    private final String path;

    public CachedFeed(String path) {
        this.path = path;
        load();
    }

    private void saveCache(JSONObject json) {
        AppLog.debug("path: " + this.path);
        this.cacheTime = System.currentTimeMillis();
        try {
            json.put("cache_t", this.cacheTime);
        } catch (JSONException e) {
        }
        JsonFile.write(json, new File(this.path), "GBK");
    }

    private void load() {
        AppLog.debug("path: " + this.path);
        File file = new File(this.path);
        if (file.exists()) {
            JSONObject json = JsonFile.read(file, "GBK");
            if (json != null) {
                this.cacheTime = json.optLong("cache_t");
                super.parseBooks(json);
            }
        }
    }

    @Override
    protected void onBooksLoaded(JSONObject json) {
        super.onBooksLoaded(json);
        // Only first-page loads are written, so the file never holds pages fetched by loading
        // more.
        if (!isLoadingMore()) {
            saveCache(json);
        }
    }

    // the cached list is considered stale after three hours
    @Override
    public boolean isExpired() {
        // Example: a list cached at time T expires once the time passes T + 10,800,000 ms. With no
        // file, cacheTime is 0, so the list is expired at once. A list with no further pages is
        // always reported expired.
        return !hasMore() || this.cacheTime + 10800000 < System.currentTimeMillis();
    }

    @Override
    protected JSONObject buildParams() {
        return new JSONObject();
    }
}
