package cn.velderio.yueduqi;

import android.content.DialogInterface;

/**
 * Cancels the download-all dialog; the dialog closes by itself.
 */
class NegativeClickListener implements DialogInterface.OnClickListener {
	final ActivityBookList activity;

	NegativeClickListener(ActivityBookList activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
