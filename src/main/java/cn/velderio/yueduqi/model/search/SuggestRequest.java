/*
 * Paged book list for search suggestions: PagedBookList calls getUrl and buildParams to fetch
 * pages, and updateKey tells the caller whether the query changed.
 */
package cn.velderio.yueduqi.model.search;

import cn.velderio.yueduqi.model.PagedBookList;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestRequest extends PagedBookList {
    
    public boolean updateKey(String newKey) {
        // An equal key returns false so the caller skips a reset; a null newKey would throw here.
        if (newKey.equals(this.key)) {
            return false;
        }
        
        this.key = newKey;
        return true;
    }
    
    @Override
    protected String getUrl() {
        return ServerUrls.getSearchBooksUrl();
    }

    @Override
    protected JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            Reader.getInstance().attachDeviceInfo(params);
            params.put("key", this.key);
        }
        catch (JSONException e) {
        }
        
        return params;
    }

    /**
     * Query sent as "key"; it stays null until the first updateKey.
     */
    String key;
}
