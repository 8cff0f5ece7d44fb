package cn.velderio.yueduqi;

import cn.velderio.ui.widget.CancelCallback;

/**
 * Closes the book detail page when its first detail load is cancelled.
 */
class CancelLoadingListener implements CancelCallback {
	final ActivityBookInfo activity;

	CancelLoadingListener(ActivityBookInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel() {
		activity.finish();
	}
}
