/*
 * A cancel callback that closes its ActivityAuthorInfo by finishing it.
 */
package cn.velderio.yueduqi;

import cn.velderio.ui.widget.CancelCallback;

class AuthorInfoFinishListener implements CancelCallback {
	
	final ActivityAuthorInfo activity;
	AuthorInfoFinishListener(ActivityAuthorInfo activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel() {
		activity.finish();
	}
}
