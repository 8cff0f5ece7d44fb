package cn.velderio.yueduqi.model.favorite;

/**
 * Callback registered with a shelf manager through addRefreshCallback.
 */
public interface RefreshCallback {
	void onRefresh();
}
