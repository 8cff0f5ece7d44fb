package cn.velderio.yueduqi;

import android.content.DialogInterface;

/**
 * Positive button of the download question: starts the whole-book download.
 */
class DownloadConfirmListener implements DialogInterface.OnClickListener {
	final ActivityBookInfo activity;

	DownloadConfirmListener(ActivityBookInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.downloadBook();
	}
}
