/*
 * Loads a paged list of recommended book collections from the server, choosing hot, new or
 * tag-filtered results, and tells registered shelf listeners after each page. reload and loadMore
 * set the offset and call fetchPage, which builds JSON parameters and starts one SimpleTask.
 * onTaskFinished parses the reply into BookCollection objects kept in the inherited items list.
 * Only one request runs at a time: the request field guards both entry points and is cleared when
 * its own task reports back.
 */
package cn.velderio.yueduqi.model.favorite;

import cn.velderio.net.ApiClient;
import cn.velderio.net.ApiTask;
import cn.velderio.net.SimpleTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendBookList extends RecommendListBase implements TaskCallback, BookShelf {
    @Override
    public void onTaskFinished(ApiTask task) {
        // Ignores callbacks from any task other than the one now outstanding, so a stale reply
        // cannot overwrite the items.
        if (this.request != task) {
            return;
        }
        // Cleared before parsing, so a later loadMore or reload can start even when this method
        // returns early.
        this.request = null;
        if (!task.result.success) {
            this.notifyListeners(false);
            return;
        }
        JSONObject ret = task.result.body;
        this.total = ret.optInt("total");
        // Offset 0 means a first page from reload, so the old items are replaced; any other offset
        // appends the page.
        if (this.offset == 0) {
            this.items.clear();
        }

        BookCollection bookCollection = null;
        JSONArray list = ret.optJSONArray("list");
        // A missing or empty list still counts as success, and total has already been updated from
        // the reply.
        if (null == list || 0 == list.length()) {
            this.notifyListeners(true);
            return;
        }
        for (int i = 0; i < list.length(); ++i) {
            JSONObject objectItem = list.optJSONObject(i);
            // Non-object entries are skipped without notice, so items can grow by fewer than
            // list.length().
            if (objectItem != null) {
                int value = objectItem.optInt("id");
                int orderTotal = objectItem.optInt("favor");
                String title = objectItem.optString("title");
                String desc = objectItem.optString("intro");
                bookCollection = new BookCollection(value, title, desc, orderTotal);
                this.items.add(bookCollection);
                bookCollection = null;
            }
        }
        this.notifyListeners(true);
    }
    
    @Override
    public void addListener(ShelfListener listener) {
        this.listeners.add(listener);
    }
    
    @Override
    public void loadMore() {
        if (null != this.request) {
            return;
        }
        // The next page starts after the items already held; for example, 20 loaded items give
        // offset 20.
        this.offset = this.items.size();
        this.fetchPage();
    }

    private void fetchPage() {
        // With no network the listeners get a failure and request stays null, so a retry can start
        // at once.
        if (!Reader.getInstance().checkNetworkAndToast(true)) {
            this.notifyListeners(false);
            return;
        }

        JSONObject params = new JSONObject();
        try {
            Reader.getInstance().attachDeviceInfo(params);

            // Hot and new lists send type codes 1 and 2; tag lists send the tag string instead,
            // and any other type fails without a request.
            if (RecommendType.kHot == this.type) {
                params.put("type", 1);
            }
            else if (RecommendType.kNew == this.type) {
                params.put("type", 2);
            }
            else if (RecommendType.kTag == this.type) {
                params.put("tag", this.tag);
            }
            else
            {
                this.notifyListeners(false);
                return;
            }

            // The offset is sent only for later pages; the first page leaves it out.
            if (0 != this.offset) {
                params.put("offset", this.offset);
            }
        }
        catch (JSONException e) {
        }

        ServerUrls.addHeaders(params);
        // Tag lists use their own endpoint, while hot and new share the recommend-list URL.
        String url = RecommendType.kTag == type ? ServerUrls.getApiUrl("query_recommends_by_tag.php") :
                                ServerUrls.getQueryRecommendListUrl();
        ApiClient client = Reader.getInstance().getNetworkHelper();
        // Stored before start so onTaskFinished can match the finished task against it.
        this.request = new SimpleTask(url, client, true, params, this);
        this.request.start();
    }

    public RecommendBookList(String tag) {
        this.type = RecommendType.kTag;
        this.tag = tag;
    }

    public RecommendBookList(RecommendType type) {
        this.type = type;
    }
    
    @Override
    public boolean hasMore() {
        // Compares the loaded count with the total from the last reply; before any load both are
        // 0, so this returns false.
        return this.items.size() < this.total;
    }
    
    private void notifyListeners(boolean success) {
        // hasPrev is true for every page after the first, which lets listeners tell an appended
        // page from a fresh load.
        boolean hasPrev = this.offset != 0;
        for (ShelfListener listener : (HashSet<ShelfListener>)this.listeners) {
            listener.onShelfChanged(this, hasPrev, success);
        }
    }

    @Override
    public void removeListener(ShelfListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void reload() {
        if (null != this.request) {
            return;
        }
        this.offset = 0;
        this.fetchPage();
    }
    
    /**
     * Raw set of ShelfListener, so adding the same listener twice has no extra effect.
     */
    private HashSet listeners = new HashSet();
    private int offset;

    /**
     * Fixed at construction; it decides both the request parameters and the URL.
     */
    private final RecommendType type;
    
    private ApiTask request;

    /**
     * Item count the server reported in the last successful reply.
     */
    private int total;
    private String tag;
}
