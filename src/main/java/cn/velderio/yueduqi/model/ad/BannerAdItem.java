/*
 * Holds one banner entry from the ad info reply, linked to the BannerAdView that loaded it for its
 * page source. shownCount starts at zero and goes up by one on each recordShown call.
 * BannerAdView.reportImpressions reads that count, and onClick reports a click under the banner
 * placement.
 */
package cn.velderio.yueduqi.model.ad;

import android.content.Context;

import org.json.JSONObject;

public class BannerAdItem {
	final BannerAdView bannerView;
	public long id;
	public int type;
	public int bid;
	public String url;
	PictureDownloader pic;
	public String name;
	public String apk;
	public int activity;
	public String activityUrl;
	int shownCount;

	BannerAdItem(BannerAdView bannerView, JSONObject json) {
		this.bannerView = bannerView;
		this.shownCount = 0;
		this.id = json.optLong("id");
		this.type = json.optInt("type");
		this.bid = json.optInt("bid");
		// url, name and apk become null when absent, while activity_url and pic fall back to the
		// empty string.
		this.url = json.optString("url", null);
		this.pic = new PictureDownloader(this.id, json.optString("pic"));
		this.name = json.optString("name", null);
		this.apk = json.optString("apk", null);
		this.activity = json.optInt("activity", 0);
		this.activityUrl = json.optString("activity_url");
	}
	
	public PictureDownloader getPic() {
		return pic;
	}
	
	public void onClick(Context context, int position) {
		AdReporter.getInstance().reportClick(id, AdPlacement.kBanner, bannerView.place);
	}
	
	public void recordShown() {
		++shownCount;
	}

}
