/*
 * A dialog button handler whose click does nothing; it only holds a reference to the main
 * activity.
 */
package cn.velderio.yueduqi;

import android.content.DialogInterface;

class MainEmptyDialogListener implements DialogInterface.OnClickListener {
	final ActivityMain activity;
	MainEmptyDialogListener(ActivityMain activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
