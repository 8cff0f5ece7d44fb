package cn.velderio.yueduqi.model.ad;

/**
 * Called once per finished load unless cancel() ran first. true does not mean any apps arrived.
 */
public interface AppListListener {
	/**
	 * @param succeeded Whether data is successfully retrieved from the server
	 */
	void onAppsLoaded(boolean succeeded);
}
