package cn.velderio.yueduqi;

import android.content.DialogInterface;

/**
 * Confirms downloading every shelf book that has new or missing chapters.
 */
class PositiveClickListener implements DialogInterface.OnClickListener {
	final ActivityBookList activity;

	PositiveClickListener(ActivityBookList activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.onlineBooks.downloadUpdates();
	}
}
