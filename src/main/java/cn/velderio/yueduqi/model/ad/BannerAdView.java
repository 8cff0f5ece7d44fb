/*
 * A layout view that fetches banner ads for one page source and keeps them as BannerAdItem
 * objects. loadAds sends the request with this view as the callback. onTaskFinished reads the
 * rotation interval, appends the items, answers the listener once, and then drops both the
 * listener and the request. reportImpressions later sends each item's shown count in one report.
 */
package cn.velderio.yueduqi.model.ad;

import android.content.Context;
import android.widget.LinearLayout;

import cn.velderio.net.ApiClient;
import cn.velderio.net.ApiTask;
import cn.velderio.net.SimpleTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdView extends LinearLayout implements TaskCallback {
	/**
	 * Milliseconds between banner turns; it stays 5000 until a successful reply sets it.
	 */
	private int intervalMs = 5000;
	public PageSource place;
	private ArrayList items;
	private SimpleTask request;
	private BannerAdListener listener;
	private Context context;
	
	public BannerAdView(PageSource place, Context context) {
		super(context);
		this.place = place;
		this.context = context;
		items = new ArrayList();
	}
	
	public BannerAdItem getItem(int position) {
		return (BannerAdItem)items.get(position);
	}
	
	/**
	 * Collects one id and one shown count per item, in list order.
	 */
	public void reportImpressions() {
		long[] ids = new long[items.size()];
		int[] counts = new int[items.size()];
		for (int i = 0; i != ids.length; ++i) {
			BannerAdItem item = (BannerAdItem)items.get(i);
			ids[i] = item.id;
			counts[i] = item.shownCount;
		}
		
		AdReporter.getInstance().reportShowCounted(AdPlacement.kBanner, place, ids, counts);
	}

	@Override
	public void onTaskFinished(ApiTask task) {
		if (task.result.success) {
			JSONObject body = task.result.body;
			// The server gives the interval in seconds, so "turn_interval": 3 becomes 3000. A
			// missing key gives the default 5, which is 5000.
			intervalMs = body.optInt("turn_interval", 5) * 1000;
			if (body.optJSONArray("items") != null) {
				JSONArray itemsJson = body.optJSONArray("items");
				
				int count = itemsJson.length();
				for (int i = 0; i != count; ++i) {
					JSONObject json = itemsJson.optJSONObject(i);
					BannerAdItem item = new BannerAdItem(this, json);
					items.add(item);
				}
			}
			if (listener != null) {
				// A successful reply that leaves no items still reports failure, with a null
				// message.
				listener.onResult(!items.isEmpty(), null);
			}
		} else if (listener != null) {
			listener.onResult(false, task.result.getErrorMessage());
		}
		// Cleared after either outcome, so each loadAds call delivers at most one result.
		listener = null;
		request = null;
	}
	
	public void loadAds(BannerAdListener listener) {
		this.listener = listener;
		
		JSONObject req = new JSONObject();
		try {
			req.put("type", AdPlacement.kBanner.getValue());
			req.put("place", place.getValue());
			// Sends limit 0, whereas AppListAd sends the limit it was built with.
			req.put("limit", 0);
		} catch (JSONException e) {
			;
		}
		ServerUrls.addHeaders(req);
		ApiClient client = Reader.getInstance().getNetworkHelper();
		this.request = new SimpleTask(ServerUrls.getAdInfoUrl(), client, true, req, this);
		request.start();
	}
	
	public int getAdSize() {
		return items.size();
	}

	public int getInterval() {
		return intervalMs;
	}

}
