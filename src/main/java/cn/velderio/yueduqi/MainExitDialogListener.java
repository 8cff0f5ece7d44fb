package cn.velderio.yueduqi;

import android.content.DialogInterface;

/**
 * Leaves the app: finishes the tab host, whose onDestroy releases the app model.
 */
class MainExitDialogListener implements DialogInterface.OnClickListener {
	final ActivityMain activity;
	MainExitDialogListener(ActivityMain activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		activity.finish();
	}
}
