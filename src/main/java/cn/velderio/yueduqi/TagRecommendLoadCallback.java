/*
 * Reacts to shelf changes for the tag recommend list. It always dismisses the progress indicator.
 * On a refresh it also rebuilds the activity's list and redraws the adapter.
 */
package cn.velderio.yueduqi;

import cn.velderio.yueduqi.model.favorite.BookShelf;
import cn.velderio.yueduqi.model.favorite.ShelfListener;
import cn.velderio.ui.widget.ProgressHud;

class TagRecommendLoadCallback implements ShelfListener {
	
	final ActivityTagRecommendList activity;
	TagRecommendLoadCallback(ActivityTagRecommendList activity) {
		this.activity = activity;
	}
	
	@Override
	public void onShelfChanged(BookShelf shelf, boolean isInit,
			boolean isRefresh) {
		ProgressHud.dismiss(activity);

		if (isRefresh) {
			activity.updateList();
			activity.adapter.notifyDataSetChanged();
		}
		// Passes true when the change is not a refresh and false after one.
		activity.showEmptyView(!isRefresh);
	}

}
