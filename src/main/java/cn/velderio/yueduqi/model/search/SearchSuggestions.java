/*
 * Provides hot search keywords and keyword-driven book suggestions. getKeywords starts a single
 * hot-keyword request while the cached list is empty, and onTaskFinished refills that cache and
 * then notifies the listener. setKeyword passes the trimmed keyword to a SuggestRequest, which is
 * reset only when the keyword has changed.
 */
package cn.velderio.yueduqi.model.search;

import android.util.Log;

import cn.velderio.net.ApiTask;
import cn.velderio.net.SimpleTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.yueduqi.model.BookList;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSuggestions implements TaskCallback, SearchService {
    
    @Override
    public void onTaskFinished(ApiTask task) {
        if (this.request != task) {
            return;
        }
        this.request = null;
        // A non-200 reply keeps the old keywords and skips the listener; request is already
        // cleared, so the next getKeywords can retry.
        if (200 != task.result.statusCode) {
            Log.v("search", "ret status error");
            return;
        }
        Log.v("search", "search finish");
        JSONObject ret = task.result.body;
        // Cleared before parsing, so a malformed reply leaves only the keys read before the error,
        // and the listener is still told.
        this.keywords.clear();
        try {
            JSONArray keys =  ret.getJSONArray("keywords");
            for (int i = 0; i != keys.length(); ++i) {
                JSONObject key = keys.getJSONObject(i);
                this.keywords.add(key.getString("key"));
            }
        }
        catch (JSONException ex) {
            Log.v("search", "ret format fail");
        }
        
        if (null != this.listener) {
            this.listener.onSearchFinished();
        }
    }

    @Override
    public BookList getSuggestions() {
        return this.suggest;
    }

    @Override
    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    @Override
    public void setKeyword(String keyword) {
        keyword = keyword.trim();
        // Reset only on a real change; setting the same trimmed keyword again keeps the loaded
        // pages.
        if (this.suggest.updateKey(keyword)) {
            this.suggest.reset();
        }
    }
    
    @Override
    public List getKeywords() {
        // Returns the live list, which stays empty until the reply arrives and is then filled in
        // place.
        if (this.keywords.isEmpty()) {
            this.requestKeywords();
        }
        return this.keywords;
    }
    
    private void requestKeywords() {
        // A request is already pending, so no second one is queued.
        if (null != this.request) {
            return;
        }
        
        this.request = new SimpleTask(ServerUrls.getHotKeywordsUrl(), 
                                      Reader.getInstance().getNetworkHelper(), 
                                      true, 
                                      new JSONObject(), 
                                      this);
        // Queued on the shared request queue instead of being started directly.
        Reader.getInstance().getRequestQueue().enqueue(this.request);
    }
    
    private ArrayList keywords = new ArrayList();

    private SimpleTask request;
    
    private SuggestRequest suggest = new SuggestRequest();

    private SearchListener listener;
}
