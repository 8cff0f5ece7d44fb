/*
 * When its cancel callback fires, asks the recommend activity to update its list footer.
 */
package cn.velderio.yueduqi.ui.recommend;

import cn.velderio.ui.widget.CancelCallback;

class RecommendReloadListener implements CancelCallback {
	final ActivityRecommend activity;
	
	RecommendReloadListener(ActivityRecommend activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel() {
		activity.updateFooter();
	}
	
}
