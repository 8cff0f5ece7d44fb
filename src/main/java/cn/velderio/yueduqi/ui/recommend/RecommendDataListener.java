/*
 * On a data refresh, redraws the list adapter when tab 0 is current, or refreshes the counts when
 * tab 2 is. Any other tab is ignored.
 */
package cn.velderio.yueduqi.ui.recommend;

import cn.velderio.yueduqi.model.favorite.RefreshCallback;

class RecommendDataListener implements RefreshCallback {
	final ActivityRecommend activity;

	RecommendDataListener(ActivityRecommend activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		if (activity.currentTab == 0) {
			activity.adapter.notifyDataSetChanged();
		} else if (2 == activity.currentTab) {
			activity.refreshCounts();
		}
	}
	
}
