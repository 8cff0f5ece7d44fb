/*
 * Loads a list of app ads for one page source and placement and relays user actions on them. load
 * posts a request to the ad info URL with this object as the callback. onTaskFinished appends each
 * returned item as an AppItem and tells the listener whether the request succeeded. Later calls
 * read apps by position, start downloads, and send click and shown reports through AdReporter with
 * the same type and place.
 */
package cn.velderio.yueduqi.model.ad;

import android.content.Context;

import cn.velderio.net.ApiClient;
import cn.velderio.net.ApiTask;
import cn.velderio.net.SimpleTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;
import cn.velderio.yueduqi.ui.ad.ActivityAppInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListAd implements TaskCallback {
	private PageSource place;
	private int limit;
	private ArrayList apps;
	private AdPlacement type;
	private AppListListener listener;
	private SimpleTask request;
	
	public AppListAd(PageSource place, int limit, AdPlacement type) {
		this.place = place;
		this.limit = limit;
		this.type = type;
		apps = new ArrayList();
	}

	public AppItem getApp(int position) {
		return (AppItem)apps.get(position);
	}

	/**
	 * Dropping the listener first means a reply that still arrives is stored in apps but not
	 * announced to anyone.
	 */
	public void cancel() {
		listener = null;
		if (request != null) {
			request.cancelRequest();
			request = null;
		}
	}

	@Override
	public void onTaskFinished(ApiTask r) {
		this.request = null;
		if (r.result.success) {
			JSONArray items = r.result.body.optJSONArray("items");
			if (items != null) {
				// Items are appended without clearing, so a second load adds to the apps already
				// held.
				for (int i = 0, j = items.length(); i != j; ++i) {
					AppItem app = new AppItem(this, items.optJSONObject(i));
					apps.add(app);
				}
			}
			// Success is reported even when "items" is missing or empty, so callers need
			// getAppCount to know whether anything loaded.
			if (listener != null) {
				listener.onAppsLoaded(true);
			}
		} else {
			if (listener != null) {
				listener.onAppsLoaded(false);
			}
		}
	}

	public void load(AppListListener listener) {
		this.listener = listener;
		
		JSONObject req = new JSONObject();
		try {
			req.put("type", type.getValue());
			req.put("place", place.getValue());
			// The limit is sent exactly as given to the constructor.
			req.put("limit", limit);
		} catch (JSONException e) {
			;
		}
		ServerUrls.addHeaders(req);
		ApiClient client = Reader.getInstance().getNetworkHelper();
		this.request = new SimpleTask(ServerUrls.getAdInfoUrl(), client, true, req, this);
		request.start();
	}

	public void download(AppItem app) {
		DownloadManager.startDownload(app.id, app.name, app.apk, place, type);
	}

	/**
	 * Reports the click, then opens the detail screen. recordClick sends the same report
	 * without navigating.
	 */
	public void showAppInfo(AppItem app, Context context) {
		AdReporter.getInstance().reportClick(app.id, type, place);
		ActivityAppInfo.start(context, app.id, place, type);
	}

	public int getAppCount() {
		return apps.size();
	}
	
	public void recordClick(AppItem app) {
		AdReporter.getInstance().reportClick(app.id, type, place);
	}
	
	/**
	 * Sends every loaded id, in list order, in a single request. With no apps it still sends an
	 * empty items list.
	 */
	public void reportAppsShown() {
		long[] ids = new long[apps.size()];
		for (int i = 0; i != apps.size(); ++i) {
			AppItem app = (AppItem)apps.get(i);
			ids[i] = app.id;
		}
		AdReporter.getInstance().reportShowList(type, place, ids);
	}

}
