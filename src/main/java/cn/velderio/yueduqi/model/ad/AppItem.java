/*
 * Holds one app entry parsed from a server JSON object, with a PictureDownloader for its logo.
 * Missing keys become 0 or empty strings, and AppListAd reads id, name and apk directly through
 * package access.
 */
package cn.velderio.yueduqi.model.ad;

import org.json.JSONObject;

public class AppItem {
	final AppListAd list;
	long id;
	String apk;
	String name;
	String intro;
	String size;
	PictureDownloader logo;
	
	public AppItem(AppListAd list, JSONObject json) {
		this.list = list;
		this.id = json.optLong("id");
		this.apk = json.optString("apk");
		this.name = json.optString("name");
		this.intro = json.optString("intro");
		this.size = json.optString("size");
		this.logo = new PictureDownloader(id, json.optString("logo"));
	}
	
	public PictureDownloader getLogo() {
		return logo;
	}

	public String getName() {
		return name;
	}

	public String getSize() {
		return size;
	}

	public String getIntro() {
		return intro;
	}
}
