/*
 * When a shelf finishes loading, stops the list's load indicator and the loading dialog. It then
 * redraws the list and footer, but only if the changed shelf is the one the checked tab shows.
 */
package cn.velderio.yueduqi.ui.recommend;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.favorite.BookShelf;
import cn.velderio.yueduqi.model.favorite.ShelfListener;

class RecommendStateListener implements ShelfListener {
	final ActivityRecommend activity;
	
	RecommendStateListener(ActivityRecommend activity) {
		this.activity = activity;
	}

	@Override
	public void onShelfChanged(BookShelf shelf, boolean isreload, boolean islogin) {
		activity.listView.onLoadComplete();
		activity.loadingDialog.dismiss();
		
		// The hot shelf pairs with the favourite tab, and the new shelf with the follow tab.
		if ((activity.recommendRepo.getHotShelf() == shelf && activity.tabGroup.getCheckedRadioButtonId() == R.id.favorite_tab)
				|| activity.recommendRepo.getNewShelf() == shelf && activity.tabGroup.getCheckedRadioButtonId() == R.id.follow_tab) {
			activity.adapter.notifyDataSetChanged();
			activity.updateFooter();
		}
	}
	
}
