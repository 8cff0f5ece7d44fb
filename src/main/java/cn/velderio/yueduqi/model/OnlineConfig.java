/*
 * Server-tunable flags and limits, backed by a JSON object. The constructor loads it from the
 * "online.conf" preferences, and ConfigUpdater refreshes it from the server. Each getter reads one
 * key with a built-in default, so a missing or empty config still gives usable values.
 * fetchFromServer only starts the request; the new values take effect when the reply arrives.
 */
package cn.velderio.yueduqi.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineConfig implements OnlineConfigSource {
	/**
	 * Package-private so ConfigUpdater can compare and replace both fields directly.
	 */
	int version;
	JSONObject configJson;

	public OnlineConfig() {
		JSONObject config = null;

		// The empty-string default fails to parse, so a first run keeps version 0 and uses an
		// empty config.
		String jsonString = getPrefs().getString("data", "");
		try {
			JSONObject json = new JSONObject(jsonString);
			version = json.optInt("cv");
			config = json.optJSONObject("cfg");
		} catch (JSONException e) {
		}

		// Also covers stored JSON that lacks "cfg", so configJson is never null and the getters
		// can read it unchecked.
		if (config == null) {
			config = new JSONObject();
		}

		configJson = config;
	}

	final SharedPreferences getPrefs() {
		return Reader.getInstance().getSharedPreferences("online.conf", Context.MODE_PRIVATE);
	}

	@Override
	public int getCrossTalkFlag() {
		// The three show flags default to 1 when the key is absent.
		return configJson.optInt("show_cross_talk", 1);
	}

	@Override
	public int getNewsFlag() {
		return configJson.optInt("show_news", 1);
	}

	@Override
	public int getBookDetailAdFlag() {
		return configJson.optInt("show_book_detail_ad", 1);
	}

	@Override
	public int getJnLimit() {
		// Defaults: 5 for "jn" here and 10 for "nn" below, when the server config lacks them.
		return configJson.optInt("jn", 5);
	}

	@Override
	public int getNnLimit() {
		return configJson.optInt("nn", 10);
	}

	@Override
	public void fetchFromServer() {
		// A new ConfigUpdater is made on each call, and it writes back into this instance's
		// fields.
		new ConfigUpdater(this).requestUpdate();
	}
}
