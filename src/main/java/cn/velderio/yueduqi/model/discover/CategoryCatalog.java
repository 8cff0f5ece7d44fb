/*
 * Supplies the category list from a JSON document kept in static fields. The first load reads the
 * downloaded copy, or else the bundled asset, decodes it as GBK and queues one request for a newer
 * version. CategoryUpdateCallback stores that newer version in data and on disk. Each instance
 * builds its Category list from the categorys array that data holds at construction. clearCache
 * makes the next instance read from disk again.
 */
package cn.velderio.yueduqi.model.discover;

import android.widget.Toast;

import cn.velderio.net.ApiTask;
import cn.velderio.net.SimpleTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.util.AppLog;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryCatalog implements CategoryList {
    private static TaskCallback updateCallback;
    /**
     * Shared by all instances. It is null until a load succeeds, or after clearCache. When the
     * update callback replaces it, instances already built keep their old lists.
     */
    static JSONObject data;
    /**
     * Non-null while an update request is queued, which stops load from queuing a second one. The
     * callback resets it.
     */
    static ApiTask pendingRequest;
    /**
     * The ver of the current data. It is 0 when the key is missing, so any positive server version
     * replaces it.
     */
    static int version;
    private ArrayList categories;

    static {
        updateCallback = new CategoryUpdateCallback();
    }

    public CategoryCatalog() {
        this.categories = new ArrayList();
        load();
        JSONArray ary = data == null ? null : data.optJSONArray("categorys");
        // A missing or empty array shows a toast and leaves this instance with size 0.
        if (ary == null || ary.length() == 0) {
            Reader.getInstance().showToast("unexpected, categorys: " + ary, Toast.LENGTH_SHORT);
            return;
        }
        for (int i = 0; i < ary.length(); i++) {
            JSONObject item = ary.optJSONObject(i);
            if (item != null) {
                this.categories.add(new Category(item));
            }
        }
    }

    public static void clearCache() {
        data = null;
    }

    private static void load() {
        if (data == null) {
            try {
                // a downloaded copy takes precedence over the one bundled in the assets
                File file = getCacheFile();
                InputStream stream;
                if (file.exists()) {
                    stream = new FileInputStream(file);
                } else {
                    stream = Reader.getInstance().getAssets().open("categorys.dat");
                }
                byte[] bytes = new byte[stream.available()];
                stream.read(bytes);
                stream.close();
                String text = new String(bytes, "GBK");
                data = new JSONObject(text);
                version = data.optInt("ver");
                // Asks once a load for a newer copy, which CategoryUpdateCallback keeps.
                if (pendingRequest == null) {
                    JSONObject req = new JSONObject().put("ver", version);
                    ServerUrls.addHeaders(req);
                    pendingRequest = new SimpleTask(ServerUrls.getApiUrl("update_categorys.php"), Reader.getInstance().getNetworkHelper(), true, req, updateCallback);
                    Reader.getInstance().getRequestQueue().enqueue(pendingRequest);
                }
            } catch (Exception e) {
                AppLog.error(e.toString());
                // an unreadable downloaded copy is dropped so the bundled one is read instead
                File file = getCacheFile();
                // The retry happens only when parsing failed and a downloaded file existed and was
                // deleted, so the second call reads the asset. If the asset fails too, there is no
                // file left and the recursion stops.
                if (data == null && file.exists() && file.delete()) {
                    load();
                }
            }
        }
    }

    static File getCacheFile() {
        StringBuilder sb = new StringBuilder();
        sb.append(Reader.getInstance().getAppCacheDir());
        sb.append("categorys.dat");
        return new File(sb.toString());
    }

    @Override
    public int size() {
        return this.categories.size();
    }

    @Override
    public CategoryInfo get(int index) {
        // Out-of-range indexes show a toast and return null.
        if (index >= 0 && index < this.categories.size()) {
            return (CategoryInfo) this.categories.get(index);
        }
        Reader.getInstance().showToast("invalid index: " + index, Toast.LENGTH_SHORT);
        return null;
    }
}
