/*
 * Chaser ranking for one book. loadRank posts the book id and starts a task; on success its
 * callback refills items through parseRank, and it then reports the outcome to the callback. The
 * book id is passed on each call rather than stored, and getItems hands out the same list that
 * later loads clear and refill.
 */
package cn.velderio.yueduqi.model.bookclub;

import cn.velderio.net.ApiClient;
import cn.velderio.net.SimpleTask;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChaserRank extends BookClubBase {
    /**
     * When null, results are still parsed but no one is told.
     */
    ActionCallback callback;
    private ArrayList items = new ArrayList();
    
    public ArrayList getItems() {
        return items;
    }
    
    public void loadRank(int bookId) {
        JSONObject req = new JSONObject();
        try {
            req.put("bid", bookId);
        } catch (JSONException e) {
        }
        
        ServerUrls.addHeaders(req);
        String url = ServerUrls.getApiUrl("get_chaser_rank.php");
        ApiClient client = Reader.getInstance().getNetworkHelper();
                
        new SimpleTask(url, client, true, req, new ChaserRankCallback(this)).start();
    }
    
    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }
    
    /**
     * Clears the list first, so a response without chaser_rank leaves it empty; elements that are
     * not objects are skipped.
     */
    public void parseRank(JSONObject obj) {
        items.clear();
        JSONArray jsonArray = obj.optJSONArray("chaser_rank");
        if (jsonArray == null) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject rankObj = jsonArray.optJSONObject(i);
            if (rankObj != null) {
                ChaserEntry entry = new ChaserEntry(rankObj);
                items.add(entry);
            }
        }           
    }


}
