/*
 * Click handler for a ViewAdItem that first records the click with the item's listener and then
 * asks the listener to show the app's info screen.
 */
package cn.velderio.yueduqi.ui.ad;

import android.view.View;

class ViewAdItemClickListener implements View.OnClickListener {

	final ViewAdItem item;

	ViewAdItemClickListener(ViewAdItem item) {
		this.item = item;
	}

	@Override
    public void onClick(View v) {
		this.item.listener.recordClick(this.item.adData);
	    this.item.listener.showAppInfo(this.item.adData, this.item.getContext());
    }

}
