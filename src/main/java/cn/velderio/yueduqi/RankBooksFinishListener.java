/*
 * A cancel callback that finishes its ActivityRankBooks.
 */
package cn.velderio.yueduqi;

import cn.velderio.ui.widget.CancelCallback;

class RankBooksFinishListener implements CancelCallback {
	final ActivityRankBooks activity;
	RankBooksFinishListener(ActivityRankBooks activtiy) {
		this.activity = activtiy;
	}
	
	@Override
	public void onCancel() {
		activity.finish();
	}
}
