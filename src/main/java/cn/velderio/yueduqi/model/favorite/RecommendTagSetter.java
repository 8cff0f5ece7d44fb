/*
 * Uppercases a proposed tag list for a book collection and sends it to the server.
 * RecommendTagSetCallback writes the tags to the book only after the server accepts them, and the
 * SaveCallback gets the result either way.
 */
package cn.velderio.yueduqi.model.favorite;

import cn.velderio.net.ApiClient;
import cn.velderio.net.SimpleTask;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class RecommendTagSetter {
    public RecommendTagSetter(BookCollection book, ArrayList newTags, SaveCallback listener) {
        this.book = book;
        // Builds a new list, so the caller's list is left unchanged; a null element would throw at
        // toUpperCase.
        this.tags = new ArrayList(newTags.size());
        for (String tg : (ArrayList<String>)newTags) {
            this.tags.add(tg.toUpperCase());
        }
        this.listener = listener;
    }
    public void submitTags() {
        // More than three tags fail locally and no request is made; four tags, for example, return
        // false with a limit message.
        if (this.tags.size() > 3) {
            this.notifyListener(false, "设置标签数超过上限");
            return;
        }

        JSONObject params = new JSONObject();
        try {
            params.put("id", this.book.id);
            // Serializes the proposed tags through the book's helper; the book's current tags are
            // not changed yet.
            params.put("tags", this.book.tagsToJson(this.tags));
        }
        catch (JSONException e) {
        }

        ServerUrls.addHeaders(params);
        String url = ServerUrls.getApiUrl("set_recommend_tags.php");
        ApiClient client = Reader.getInstance().getNetworkHelper();
        SimpleTask req = new SimpleTask(url, client, true, params, new RecommendTagSetCallback(this));
        req.start();
    }

    final BookCollection book;
    ArrayList tags;
    SaveCallback listener;

    final void notifyListener(boolean success, String msg) {
        // A null listener means results are dropped.
        if (this.listener != null) {
            this.listener.onComplete(success, msg);
        }
    }
    
}
