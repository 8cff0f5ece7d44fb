/*
 * Choice 0 in the report dialog calls reportRecommend and then dismisses the progress HUD. Any
 * choice closes the dialog.
 */
package cn.velderio.yueduqi.ui.recommend;

import android.content.DialogInterface;

import cn.velderio.ui.widget.ProgressHud;

class ReportConfirmListener implements DialogInterface.OnClickListener {
	final ActivityRecommend activity;
	
	ReportConfirmListener(ActivityRecommend activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which == 0) {
			activity.reportRecommend();
			ProgressHud.dismiss(activity);
		}
		dialog.dismiss();
	}
	
}
