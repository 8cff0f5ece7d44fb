/*
 * Cancel callback that asks the owning content manager to reload.
 */
package cn.velderio.yueduqi.ui.read;

import cn.velderio.ui.widget.CancelCallback;

class RefreshActionListener implements CancelCallback {
	final ViewBookContentMgr owner;

	RefreshActionListener(ViewBookContentMgr owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onCancel() {
		owner.reload();
	}
}
