/*
 * Fetches and stores the online config for an OnlineConfig. requestUpdate sends the owner's
 * current version to the server. When the reply arrives, ConfigUpdateCallback calls saveConfig,
 * which updates the owner's fields in memory and persists them. The shared prefs key "data" is
 * read back by OnlineConfig's constructor on the next start.
 */
package cn.velderio.yueduqi.model;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import cn.velderio.net.ApiClient;
import cn.velderio.net.SimpleTask;

class ConfigUpdater {
	final OnlineConfig owner;

	ConfigUpdater(OnlineConfig owner) {
		this.owner = owner;
	}

	final void saveConfig(JSONObject result) {
		int ver = result.optInt("ver");
		// A reply carrying the same version as the one held changes nothing, in memory or on disk.
		if (ver != owner.version) {
			// The version is taken even when "cfg" is missing, so a reply with a new version but
			// no config moves the version on without replacing configJson.
			owner.version = ver;
			JSONObject config = result.optJSONObject("cfg");

			if (config != null) {
				owner.configJson = config;

				// 与 OnlineConfig 读取时的格式一致
				JSONObject data = new JSONObject();
				// Writes the same "cv" and "cfg" keys that OnlineConfig's constructor parses, so
				// the stored config survives a restart.
				try {
					data.put("cv", owner.version);
					data.put("cfg", owner.configJson);
				} catch (JSONException e) {
				}

				SharedPreferences.Editor editor = owner.getPrefs().edit();
				editor.putString("data", data.toString());
				editor.commit();
			}
		}
	}

	public void requestUpdate() {
		JSONObject content = new JSONObject();
		try {
			// Sending the held version lets the server judge whether the client is current; a
			// fresh install with no stored config sends 0.
			content.put("ver", owner.version);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ServerUrls.addHeaders(content);
		String url = ServerUrls.getApiUrl("update_config.php");
		ApiClient networkHelper = Reader.getInstance().getNetworkHelper();
		// Runs asynchronously; the reply reaches saveConfig through ConfigUpdateCallback.
		new SimpleTask(url, networkHelper, true, content, new ConfigUpdateCallback(this)).start();
	}
}
