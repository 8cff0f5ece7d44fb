/*
 * On click, asks the current search's suggestions to load more and sets the result view's button
 * label back to its load-more text.
 */
package cn.velderio.yueduqi.ui.recommend;

import android.view.View;

class LoadMoreClickListener implements View.OnClickListener {
	final ActivitySelectBookFromSearch activity;
	
	LoadMoreClickListener(ActivitySelectBookFromSearch activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.searchTask.getSuggestions().loadMore();
		activity.resultView.setBnText("加载更多");
	}
	
}
