/*
 * Supplies the rank list from a JSON document kept in static fields. The first load reads the
 * downloaded copy, or else the bundled asset, decodes it as GBK and queues one request for a newer
 * version. RankUpdateCallback stores that newer version in data and on disk. Each instance builds
 * RankEntry objects from the ranks array. getFeed creates a RankFeed once per entry, named after
 * its php value, and refuses any whose cache path would fall outside the cache directory.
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
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankCatalogImpl implements RankCatalog {
    private static TaskCallback updateCallback;
    /**
     * Shared by all instances. It is null until a load succeeds, or after clearCache. When the
     * update callback replaces it, instances already built keep their old lists.
     */
    static JSONObject data;
    /**
     * Non-null while an update request is queued, which stops load from queuing a second one.
     * RankUpdateCallback resets it.
     */
    static ApiTask pendingRequest;
    /**
     * The ver of the current data. It is 0 when the key is missing.
     */
    static int version;
    private ArrayList ranks;

    static {
        updateCallback = new RankUpdateCallback();
    }

    public RankCatalogImpl() {
        this.ranks = new ArrayList();
        load();
        JSONArray ary = data == null ? null : data.optJSONArray("ranks");
        // A missing or empty array shows a toast and leaves this instance with size 0.
        if (ary == null || ary.length() == 0) {
            Reader.getInstance().showToast("unexpected, ranks: " + ary, Toast.LENGTH_SHORT);
            return;
        }
        for (int i = 0; i < ary.length(); i++) {
            JSONObject item = ary.optJSONObject(i);
            if (item != null) {
                this.ranks.add(new RankEntry(item));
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
                    stream = Reader.getInstance().getAssets().open("ranks.dat");
                }
                byte[] bytes = new byte[stream.available()];
                stream.read(bytes);
                stream.close();
                String text = new String(bytes, "GBK");
                data = new JSONObject(text);
                version = data.optInt("ver");
                // Asks once a load for a newer copy, which RankUpdateCallback keeps.
                if (pendingRequest == null) {
                    JSONObject req = new JSONObject().put("ver", version);
                    ServerUrls.addHeaders(req);
                    pendingRequest = new SimpleTask(ServerUrls.getApiUrl("update_ranks.php"), Reader.getInstance().getNetworkHelper(), true, req, updateCallback);
                    Reader.getInstance().getRequestQueue().enqueue(pendingRequest);
                }
            } catch (Exception e) {
                AppLog.error(e.toString());
                // an unreadable downloaded copy is dropped so the bundled one is read instead
                File file = getCacheFile();
                // The retry happens only when parsing failed and a downloaded file existed and was
                // deleted, so the second call reads the asset. If the asset fails too, the
                // recursion stops.
                if (data == null && file.exists() && file.delete()) {
                    load();
                }
            }
        }
    }

    static File getCacheFile() {
        StringBuilder sb = new StringBuilder();
        sb.append(Reader.getInstance().getAppCacheDir());
        sb.append("ranks.dat");
        return new File(sb.toString());
    }

    @Override
    public int size() {
        return this.ranks.size();
    }

    @Override
    public String getName(int index) {
        if (index >= 0 && index < this.ranks.size()) {
            return ((RankEntry) this.ranks.get(index)).name;
        }
        Reader.getInstance().showToast("invalid index: " + index, Toast.LENGTH_SHORT);
        return null;
    }

    @Override
    public Expirable getFeed(int index) {
        if (index >= 0 && index < this.ranks.size()) {
            RankEntry entry = (RankEntry) this.ranks.get(index);
            // The feed is kept on the entry, so each index yields the same object after its first
            // call.
            if (entry.feed != null) {
                return entry.feed;
            }
            StringBuilder sb = new StringBuilder();
            // Example: php "week" gives the API name "week.php" and the cache path of the cache
            // dir followed by "week".
            sb.append(entry.php).append(".php");
            String apiName = sb.toString();
            String cacheDir = Reader.getInstance().getAppCacheDir();
            sb = new StringBuilder();
            sb.append(cacheDir);
            sb.append(entry.php);
            String path = sb.toString();
            // A php value that resolves outside the cache dir, such as one climbing up with "..",
            // shows a toast and returns null.
            if (!isInsideDir(cacheDir, path)) {
                Reader.getInstance().showToast("invalid rank: " + entry.php, Toast.LENGTH_SHORT);
                return null;
            }
            entry.feed = new RankFeed(apiName, path);
            return entry.feed;
        }
        Reader.getInstance().showToast("invalid index: " + index, Toast.LENGTH_SHORT);
        return null;
    }

    /**
     * Both paths are made canonical. The target must start with the directory plus a separator and
     * be longer than that prefix. So "/c/../x" and "/cx" fail against "/c", and the directory
     * itself fails as well, as with an empty php. An IOException also gives false.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String dir = new File(baseDir == null ? "" : baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = dir.endsWith(File.separator) ? dir : dir + File.separator;
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }
}
