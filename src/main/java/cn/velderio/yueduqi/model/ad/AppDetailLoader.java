/*
 * Posts the app id, with common headers, to the ad app-info URL and fills the inherited detail
 * fields from the JSON reply, then tells the DetailListener the outcome once.
 */
package cn.velderio.yueduqi.model.ad;

import cn.velderio.net.ApiClient;
import cn.velderio.net.ApiTask;
import cn.velderio.net.SimpleTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AppDetailLoader extends AppDetail implements TaskCallback {
	private long appId;
	private cn.velderio.net.SimpleTask request;
	private DetailListener callback;
	
	AppDetailLoader(long mAppId) {
		appId = mAppId;
	}

	@Override
	public void cancel() {
		// Cancelling the request and nulling the callback means a late reply notifies no one.
		if (request != null) {
			request.cancelRequest();
		}
		this.callback = null;
	}

	@Override
	public void onTaskFinished(ApiTask mRequest) {
		if (mRequest.result.success) {
			JSONObject json = mRequest.result.body;
			size = json.optString("size");
			apkUrl = json.optString("apk");
			name = json.optString("name");
			intro = json.optString("intro");
			// The logo and each picture downloader use this app id, so their cache files are named
			// "<id>_<name>".
			logo = new PictureDownloader(appId, json.optString("logo"));
			
			// If "pics" is missing or is not an array, the picture list is left as it was.
			if (json.optJSONArray("pics") != null) {
				JSONArray array = json.optJSONArray("pics");
				int len = array.length();
				for (int i = 0; i != len; i++) {
					String url = array.optString(i);
					pictures.add(new PictureDownloader(appId, url));
				}
			}
			
			if (callback != null) {
				callback.onResult(true, null);
			}
		}else {
			if (callback != null) {
				callback.onResult(false, mRequest.result.getErrorMessage());
			}
		}
		
		// Both are cleared after either outcome, so each load notifies its listener at most once.
		this.callback = null;
		this.request = null;
	}

	@Override
	public void load(DetailListener callback) {
		// The callback is stored before the request starts, so a reply always finds it.
		this.callback = callback;
		JSONObject json = new JSONObject();
		try {
			json.put("id", appId);
		} catch (JSONException e) {
		}
		ServerUrls.addHeaders(json);
		ApiClient client = Reader.getInstance().getNetworkHelper();
		request = new SimpleTask(ServerUrls.getAdAppInfoUrl(), client, true, json, this);
		request.start();
	}

}
