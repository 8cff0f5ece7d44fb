/*
 * Closes the recommend info activity by calling finish whenever its cancel callback fires, ending
 * the screen.
 */
package cn.velderio.yueduqi.ui.recommend;

import cn.velderio.ui.widget.CancelCallback;

class FinishOnDismissListener implements CancelCallback {
	final ActivityRecommendInfo activity;
	
	FinishOnDismissListener(ActivityRecommendInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel() {
		activity.finish();
	}
	
}
