package cn.velderio.yueduqi.ui.read;

import cn.velderio.ui.widget.CancelCallback;

/**
 * Cancelling the loading dialog drops the chapter-source request.
 */
class LoadingCancelListener implements CancelCallback {
	final ActivityRead owner;

	LoadingCancelListener(ActivityRead owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel() {
		owner.releaseHttpTask();
	}
}
