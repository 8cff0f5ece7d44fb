/*
 * A dialog handler for the selected recommend list entry. The first option removes the activity's
 * selected item by id through the recommend manager, and every choice closes the dialog.
 */
package cn.velderio.yueduqi;

import android.content.DialogInterface;

class RecommendDeleteListener implements DialogInterface.OnClickListener {
	
	final ActivityMyRecommendlist activity;
	
	RecommendDeleteListener(ActivityMyRecommendlist activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// first item of the dialog list
		if(which == 0) {
			activity.bookListStore.getRecommendManager().remove(activity.selectedItem.getId());
		}
		dialog.dismiss();
	}

}
