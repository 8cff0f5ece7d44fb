/*
 * Sends the request for one post's detail, built from the post's cid and pid. The response goes to
 * a DetailResponseHandler, which reads this loader's post and callback fields, so the callback may
 * be null.
 */
package cn.velderio.yueduqi.model.post;

import cn.velderio.net.ApiClient;
import cn.velderio.net.SimpleTask;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;
import cn.velderio.yueduqi.model.account.AccountManager;

import org.json.JSONException;
import org.json.JSONObject;

class PostDetailLoader {
    final PostDetail post;
    DetailCallback callback;

    public PostDetailLoader(PostDetail post, DetailCallback callback) {
        this.post = post;
        this.callback = callback;
    }

    public void load() {
        JSONObject body = new JSONObject();
        try {
            body.put("cid", post.cid);
            body.put("pid", post.pid);
        } catch (JSONException e) {
        }
        ServerUrls.addHeaders(body);
        String url = ServerUrls.getClubUrl("get_post_detail.php");
        ApiClient helper = Reader.getInstance().getNetworkHelper();
        // The third argument is true only when no user is logged in.
        new SimpleTask(url, helper, !(AccountManager.getInstance().isLoggedIn()), body, new
                DetailResponseHandler(this)).start();
    }
}
