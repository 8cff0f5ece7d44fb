/*
 * Fetches notification ads each time load is called and posts each one as a system notification.
 * requestNotifications sends a request only when none is pending. NotificationCallback clears
 * pendingRequest and, on success, passes the body to handleItems, which walks the "items" array.
 * Each item with a non-empty "msg" becomes a notification: type 1 opens the main activity, type 2
 * opens its "url" with ACTION_VIEW, and other types are skipped. The item's "id" is the
 * notification id, so a later item with the same id replaces the one already shown.
 */
package cn.velderio.yueduqi.model.ad;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.velderio.net.ApiClient;
import cn.velderio.net.ApiTask;
import cn.velderio.net.SimpleTask;
import cn.velderio.yueduqi.ActivityMain;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import com.adsmogo.adsmogobanner.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAds {
	
	/**
	 * Created in the static initializer, so load always finds an instance.
	 */
	private static final NotificationAds instance;
	static {
		instance = new NotificationAds();
	}
	
	public static void load() {
		instance.requestNotifications();
	}

	/**
	 * Non-null while a request is in flight; NotificationCallback reads and clears it, which is
	 * why it is package-visible.
	 */
	ApiTask pendingRequest = null;
	
	private void showNotification(int id, Notification n, String message) {
		Context r = Reader.getInstance();
		Intent intent = new Intent(r, ActivityMain.class);
		PendingIntent pending = Reader.getInstance().createLauncherIntent(intent, 0);
		// recoverBuilder rebuilds a builder from the notification made in handleItem, so its icon,
		// flags and defaults carry over while title, text and tap intent are set on top.
		n = Notification.Builder.recoverBuilder(r, n).setContentTitle(r.getString(R.string.app_name)).setContentText(message).setContentIntent(pending).build();
		NotificationManager manager = (NotificationManager)Reader.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id, n);
	}
	
	private void showLinkNotification(int nid, Notification n, String text, String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Context r = Reader.getInstance();
		// nid doubles as the request code, so link notifications with different ids get separate
		// PendingIntents.
		PendingIntent pending = PendingIntent.getActivity(r, nid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		n = Notification.Builder.recoverBuilder(r, n).setContentTitle(r.getString(R.string.app_name)).setContentText(text).setContentIntent(pending).build();
		NotificationManager manager = (NotificationManager)Reader.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(nid, n);
	}

	final void handleItems(JSONObject body) {
		JSONArray items = body.optJSONArray("items");
		if (items != null) {
			// Null entries in the array are skipped.
			for (int i=0; i < items.length(); i++) {
				JSONObject jobj = items.optJSONObject(i);
				if (jobj != null) {
					handleItem(jobj);
				}
			}
		}
	}
	
	private void requestNotifications() {
		if (pendingRequest == null) {
			JSONObject req = new JSONObject();
			try {
				req.put("type", AdPlacement.kNotification.getValue());
				req.put("place", PageSource.kMain.getValue());
			} catch (JSONException e) {
				;
			}
			ServerUrls.addHeaders(req);
			ApiClient client = Reader.getInstance().getNetworkHelper();
			pendingRequest = new SimpleTask(ServerUrls.getAdInfoUrl(), client, true, req, new NotificationCallback(this));
			pendingRequest.start();
		}
	}

	private void handleItem(JSONObject item) {
		int id = item.optInt("id");
		int type = item.optInt("type");
		String message = item.optString("msg");
		if (!TextUtils.isEmpty(message)) {
			Notification n = new Notification(R.drawable.umeng_xp_cm_browser_back_button_normal, message, System.currentTimeMillis());
			n.defaults = Notification.DEFAULT_VIBRATE;
			// auto_cancel defaults to 1, so a notification closes on tap unless the server sends
			// another value. flags is assigned here, not combined.
			if (1 == item.optInt("auto_cancel", 1)) {
				n.flags = Notification.FLAG_AUTO_CANCEL;
			}
			if (1 == type) {
				showNotification(id, n, message);
			} else if (2 == type) {
				String url = item.optString("url");
				// A type 2 item with an empty url posts nothing.
				if (!TextUtils.isEmpty(url)) {
					showLinkNotification(id, n, message, url);
				}
			}
		}
	}
}
