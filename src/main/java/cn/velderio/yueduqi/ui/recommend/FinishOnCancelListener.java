/*
 * Finishes the recommend info activity when the cancel callback fires, so cancelling closes the
 * screen.
 */
package cn.velderio.yueduqi.ui.recommend;

import cn.velderio.ui.widget.CancelCallback;

class FinishOnCancelListener implements CancelCallback {
	final ActivityRecommendInfo activity;
	
	FinishOnCancelListener(ActivityRecommendInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel() {
		activity.finish();
	}
	
}
