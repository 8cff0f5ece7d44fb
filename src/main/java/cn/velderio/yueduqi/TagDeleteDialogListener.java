/*
 * A dialog handler for the tag recommend list. The first option deletes the selected entry and
 * dismisses the progress indicator, and every choice closes the dialog.
 */
package cn.velderio.yueduqi;

import android.content.DialogInterface;

import cn.velderio.ui.widget.ProgressHud;

class TagDeleteDialogListener implements DialogInterface.OnClickListener {

	final ActivityTagRecommendList activity;
	TagDeleteDialogListener(ActivityTagRecommendList activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// first item of the dialog list
		if (which == 0) {
			activity.deleteSelected();
			ProgressHud.dismiss(activity);
		}
		dialog.dismiss();
	}
}
