package cn.velderio.yueduqi;

import android.content.DialogInterface;

import cn.velderio.yueduqi.model.Reader;

/**
 * Shuts down the book store whichever dialog button is pressed.
 */
class MainExitDialogListener implements DialogInterface.OnClickListener {
	final ActivityMain activity;
	MainExitDialogListener(ActivityMain activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		Reader.getAppApi().getBookStore().shutdown();
	}
}
