package cn.velderio.yueduqi;

import android.content.DialogInterface;

/**
 * Negative button of the download question: closes it without downloading.
 */
class DownloadCancelListener implements DialogInterface.OnClickListener {
	final ActivityBookInfo activity;

	DownloadCancelListener(ActivityBookInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
