/*
 * Cancel callback that calls finish on the owning content manager's activity.
 */
package cn.velderio.yueduqi.ui.read;

import cn.velderio.ui.widget.CancelCallback;

/**
 * Listen for the "finish" action.
 */
class FinishActionListener implements CancelCallback {
	final ViewBookContentMgr owner;

	FinishActionListener(ViewBookContentMgr owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onCancel() {
		owner.activity.finish();
	}
}
