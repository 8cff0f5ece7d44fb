package cn.velderio.yueduqi;

import cn.velderio.ui.widget.CancelCallback;

/**
 * Closes the book detail page when a reload after a failure is cancelled, as Back does there.
 */
class ReloadListener implements CancelCallback {
	final ActivityBookInfo activity;

	ReloadListener(ActivityBookInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel() {
		activity.finish();
	}
}
