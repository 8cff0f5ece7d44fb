package cn.velderio.yueduqi.model.ad;

/**
 * Called once per load. The value is false on failure or when the response has no id.
 */
public interface PopupAdListener {
	/**
	 * @param succeeded whether any content is loaded
	 */
	void onResult(boolean succeeded);
}
