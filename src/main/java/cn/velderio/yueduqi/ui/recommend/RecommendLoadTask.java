/*
 * Loads the activity's recommendation by id. A logged-in session also passes the edit label as the
 * third argument; otherwise that argument is null.
 */
package cn.velderio.yueduqi.ui.recommend;

class RecommendLoadTask implements Runnable {
	final ActivityRecommendInfo activity;
	
	RecommendLoadTask(ActivityRecommendInfo activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String delete = null;
		if(ActivityRecommendInfo.session.isLoggedIn()) {
			delete = "编辑";
		}
		activity.loader.load(activity.recommendId, false, delete);
	}
	
}
