package cn.velderio.yueduqi.ui.read;

import android.content.DialogInterface;

import cn.velderio.yueduqi.model.Reader;

/**
 * "加入书架": puts the book on the online shelf, then leaves.
 */
class AddToShelfListener implements DialogInterface.OnClickListener {
	final ActivityRead owner;

	AddToShelfListener(ActivityRead owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// addToShelf also queues the member sync.
		Reader.getAppApi().getBookStore().addToShelf(owner.bookId);
		owner.finish();
	}
}
