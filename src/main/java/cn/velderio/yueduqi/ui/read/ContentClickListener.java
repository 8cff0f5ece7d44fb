/*
 * Click listener that asks the owning content manager to update its content.
 */
package cn.velderio.yueduqi.ui.read;

import android.view.View;

class ContentClickListener implements View.OnClickListener {
	final ViewBookContentMgr owner;

	ContentClickListener(ViewBookContentMgr owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onClick(View arg0) {
		owner.updateContent();
	}
}
