package cn.velderio.yueduqi.ui.ad;

/**
 * Called once per finished AdDataLoader.load.
 */
public interface AdLoadListener {
	void onResult(boolean success);
}
