package cn.velderio.yueduqi;

import android.content.DialogInterface;

import cn.velderio.yueduqi.model.Reader;

/**
 * Rows of the long-press dialog for an online book: details, remove from the shelf, delete the
 * downloaded chapters.
 */
class DialogItemListener implements DialogInterface.OnClickListener {
	final ActivityBookList activity;

	DialogItemListener(ActivityBookList activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		switch (which) {
		case 0:
			ActivityBookInfo.start(activity, activity.selectedBookId, activity.bookTitle);
			break;
		case 1:
			activity.onlineBooks.removeFromShelf(activity.selectedBookId);
			break;
		case 2:
			Reader.getInstance().getChapterStore().getOrCreateState(activity.selectedBookId).deleteFiles();
			break;
		}
	}
}
