/*
 * Action handler for the scan overlay: it cancels the activity's scan task, then hides the overlay
 * so the found list can be used.
 */
package cn.velderio.yueduqi.ui.local_read;

import android.view.View;

class ScanOverlayCallback implements OnActionClickListener {
	
	final ActivityScanningFileList activity;
	
	ScanOverlayCallback(ActivityScanningFileList activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onActionClick() {
		//stop the task when canceling.
		activity.scanTask.cancel(true);
		activity.scanOverlay.setVisibility(View.GONE);
	}

}
