/*
 * Handles a choice in the selected book's action dialog. Choice 0 removes that book from the list
 * and refreshes it, choice 1 opens dialog 14, and any choice closes the dialog.
 */
package cn.velderio.yueduqi.ui.recommend;

import android.content.DialogInterface;

class ActionDialogListener implements DialogInterface.OnClickListener {
	final ActivityRecommendInfo activity;

	ActionDialogListener(ActivityRecommendInfo activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which == 0) {
			activity.bookList.removeBook(activity.selectedIndex);
			activity.refreshList(true);
		}
		else if (1 == which){
			activity.showDialog(14);
		}
		dialog.dismiss();
	}
}
