package cn.velderio.yueduqi.model.ad;

/**
 * Called once for each finished loadAds, with whether any banner is held.
 */
public interface BannerAdListener {
	/**
	 * @param errorMessage the error message, the value should be ignored if succeeded is true
	 */
	void onResult(boolean succeeded, String errorMessage);
}
