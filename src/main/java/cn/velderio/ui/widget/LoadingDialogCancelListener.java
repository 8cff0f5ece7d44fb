/*
 * Passes the dialog's cancel event on to the LoadingDialog's current cancel callback. It does
 * nothing if show was called without one.
 */
package cn.velderio.ui.widget;

import android.content.DialogInterface;

class LoadingDialogCancelListener implements DialogInterface.OnCancelListener {

	final LoadingDialog dialog;
	
	LoadingDialogCancelListener(LoadingDialog dlg) {
		dialog = dlg;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		if (this.dialog.cancelCallback != null) {
			this.dialog.cancelCallback.onCancel();
		}		
	}
}
