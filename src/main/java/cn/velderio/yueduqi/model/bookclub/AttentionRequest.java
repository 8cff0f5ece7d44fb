/*
 * Sends one attention change for a book to the server and, once the task reports back, updates the
 * cached club list and informs the caller. send builds a body with the book id and a 1 or 0 flag,
 * adds the shared headers, and starts a task whose callback calls notifyResult.
 */
package cn.velderio.yueduqi.model.bookclub;

import cn.velderio.net.ApiClient;
import cn.velderio.net.SimpleTask;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

class AttentionRequest {
    private int bookId;
    private boolean attention;
    AttentionCallback callback;
    
    public AttentionRequest(int bookId, boolean attention,
            AttentionCallback callback) {
        this.bookId = bookId;
        this.attention = attention;
        this.callback = callback;
    }
    
    /**
     * On success the cached list entry is updated before the caller's callback runs, so a callback
     * that reads the list already sees the new state; on failure the list is left alone.
     */
    final void notifyResult(boolean success, String errorMessage) {
        if (success) {
            BookClubListBase.getInstance().setAttention(bookId, attention);
        }
        
        if (callback != null) {
            callback.onAttentionChanged(bookId, attention, success, errorMessage);
        }
    }

    public void send() {
        JSONObject req = new JSONObject();
        try {
            req.put("bid", bookId);
            // The boolean goes out as 1 for following and 0 for not following.
            req.put("attention", attention ? 1 : 0);
        } catch (JSONException e) {
        }        

        ServerUrls.addHeaders(req);
        String url = ServerUrls.getApiUrl("set_book_club_attention.php");
        ApiClient client = Reader.getInstance().getNetworkHelper();
        
        new SimpleTask(url, client, false, req, new AttentionRequestCallback(this)).start();        
    }
}
