/*
 * Fetches jokes or news for one category page by page and keeps them in items. load() posts a
 * request with the current item count as the offset. onTaskFinished appends the parsed entries and
 * tells the listener. The request field guards against overlap: it is set while a page is on its
 * way and cleared when that page finishes.
 */
package cn.velderio.yueduqi.ui.ad;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.velderio.net.ApiClient;
import cn.velderio.net.ApiTask;
import cn.velderio.net.SimpleTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;
import cn.velderio.yueduqi.model.ad.AdPlacement;
import cn.velderio.yueduqi.model.ad.PageSource;

/**
 * Pages the jokes or news of the app list's entertainment tabs from the ad server. Each load
 * asks for the page after the items held and appends it.
 */
public class AdDataLoader implements TaskCallback {
	private AdCategory category;
	private AdLoadListener listener;
	private SimpleTask request;
	final ArrayList<CommentData> items = new ArrayList<CommentData>();

	public AdDataLoader(AdCategory category, AdLoadListener listener) {
		this.category = category;
		this.listener = listener;
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public int size() {
		return items.size();
	}

	public CommentData getItem(int position) {
		return items.get(position);
	}

	/**
	 * Does nothing while a page is on its way.
	 */
	public void load() {
		if (request != null) {
			return;
		}
		JSONObject req = new JSONObject();
		try {
			req.put("type", AdPlacement.kTabYule.getValue());
			req.put("place", PageSource.kJokeAndNews.getValue());
			req.put("category", category.getValue());
			// The offset is the number of items already held: with 20 held, the next page is asked
			// for from index 20.
			req.put("offset", items.size());
		} catch (JSONException e) {
		}
		ServerUrls.addHeaders(req);
		ApiClient client = Reader.getInstance().getNetworkHelper();
		request = new SimpleTask(ServerUrls.getAdInfoUrl(), client, true, req, this);
		request.start();
	}

	@Override
	public void onTaskFinished(ApiTask task) {
		// Cleared first, so load() may be called again from inside the listener.
		request = null;
		if (task.result.success) {
			JSONArray array = task.result.body.optJSONArray("items");
			// A response without an items array adds nothing but still reports success.
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject json = array.optJSONObject(i);
				CommentData item = new CommentData();
				item.author = json.optString("author");
				item.replyCount = json.optInt("reply_count");
				item.content = json.optString("content");
				item.timestamp = json.optLong("time");
				// The null fallback leaves url null when the key is absent, while the other text
				// fields fall back to an empty string.
				item.url = json.optString("url", null);
				items.add(item);
			}
		}
		// Called whether or not the page arrived; on failure items is unchanged.
		listener.onResult(task.result.success);
	}
}
