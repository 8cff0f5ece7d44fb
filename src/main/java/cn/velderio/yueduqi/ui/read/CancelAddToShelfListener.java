package cn.velderio.yueduqi.ui.read;

import android.content.DialogInterface;

/**
 * "取消": leaves without adding the book to the shelf.
 */
class CancelAddToShelfListener implements DialogInterface.OnClickListener {
	final ActivityRead owner;

	CancelAddToShelfListener(ActivityRead owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.finish();
	}
}
