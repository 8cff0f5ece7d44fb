/*
 * A refresh callback that redraws the activity's recommend list by telling its adapter that the
 * data changed.
 */
package cn.velderio.yueduqi;

import cn.velderio.yueduqi.model.favorite.RefreshCallback;

class RecommendDataListener implements RefreshCallback {
	final ActivityMyRecommendlist activity;
	RecommendDataListener(ActivityMyRecommendlist activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onRefresh() {
		activity.adapter.notifyDataSetChanged();
	}
	
}
