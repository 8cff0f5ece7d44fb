/*
 * Closes the search activity's dialog when the cancel view is clicked. Clicks from any other view
 * do nothing.
 */
package cn.velderio.yueduqi.ui.recommend;

import android.view.View;

import cn.velderio.yueduqi.R;

class DismissDialogClickListener implements View.OnClickListener {
	final ActivitySelectBookFromSearch activity;
	
	DismissDialogClickListener(ActivitySelectBookFromSearch activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.recommend_cancel:
			activity.dialog.dismiss();
		}
	}
	
}
