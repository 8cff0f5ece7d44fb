/*
 * Loads a single popup ad for a page source and reports what the user does with it. load sends the
 * request with this object as the callback. onTaskFinished fills the fields only when the reply
 * has an "id", then tells the listener whether content arrived. onShow, onClick and onClose send
 * view, download and dismiss reports; dismiss reports go out only after enableReporting has been
 * called.
 */
package cn.velderio.yueduqi.model.ad;

import cn.velderio.net.ApiClient;
import cn.velderio.net.ApiTask;
import cn.velderio.net.SimpleTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupAd implements TaskCallback {
	/**
	 * Stays false until enableReporting. After that, both onClick and onClose send a dismiss
	 * report.
	 */
	private boolean dismissReport = false;
	private PopupAdListener listener;
	private long id;
	private String size;
	private PageSource place;
	
	private String name;
	private String apk;
	private String intro;
	private PictureDownloader logo;
	private PictureDownloader pic;
	private SimpleTask request;

	public PopupAd(PageSource place) {
		this.place = place;
	}
	
	public String getSize() {
		return size;
	}

	@Override
	public void onTaskFinished(ApiTask req) {
		if (req.result.success) {
			JSONObject body = req.result.body;
			// A successful reply without "id" counts as no ad, and any fields from an earlier load
			// are left as they were.
			if (body.has("id")) {
				id = body.optLong("id");
				size = body.optString("size");
				apk = body.optString("apk");
				name = body.optString("name");
				intro = body.optString("intro");
				logo = new PictureDownloader(id, body.optString("logo"));
				pic = new PictureDownloader(id, body.optString("pic"));
				if (listener != null) {
					listener.onResult(true);
				}
			} else {
				if (listener != null) {
					listener.onResult(false);
				}
			}
		} else {
			if (listener != null) {
				listener.onResult(false);
			}
		}
	}

	public void load(PopupAdListener listener) {
		this.listener = listener;
		
		JSONObject req = new JSONObject();
		try {
			req.put("type", AdPlacement.kPopup.getValue());
			req.put("place", place.getValue());
		} catch (JSONException e) {
			;
		}
		ServerUrls.addHeaders(req);
		ApiClient client = Reader.getInstance().getNetworkHelper();
		this.request = new SimpleTask(ServerUrls.getAdInfoUrl(), client, true, req, this);
		request.start();
	}

	public String getName() {
		return name;
	}
	
	public String getIntro() {
		return intro;
	}
	
	public PictureDownloader getPic() {
		return pic;
	}
	
	public PictureDownloader getLogo() {
		return logo;
	}

	public void onClick() {
		// Starts the download first, then sends the optional dismiss report.
		DownloadManager.startDownload(id, name, apk, place, AdPlacement.kPopup);	
		if (dismissReport) {
			AdReporter.getInstance().reportDismiss(id, AdPlacement.kPopup, place);
		}
	}
	
	public void onClose() {
		if (dismissReport) {
			AdReporter.getInstance().reportDismiss(id, AdPlacement.kPopup, place);
		}
	}
	
	/**
	 * Uses the loaded id, which is still 0 if no reply with an "id" has arrived.
	 */
	public void onShow() {
		AdReporter.getInstance().reportView(id, AdPlacement.kPopup, place);
	}

	public void enableReporting() {
		this.dismissReport = true;
	}
}
