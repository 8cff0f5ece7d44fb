/*
 * Row click handler for a last-page app item that records the click and opens the install prompt,
 * guarded by the owner's expanded flag.
 */
package cn.velderio.yueduqi.ui.ad;

import android.view.View;

class LastPageItemClickListener implements View.OnClickListener {
	
	final LastPageItemView item;
	
	LastPageItemClickListener(LastPageItemView item) {
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		// While a prompt is open, further row clicks are ignored until InstallPromptView clears
		// the flag.
		if (!this.item.ad.expanded) {
			this.item.ad.adLoader.recordClick(this.item.adData);
			this.item.ad.showInstallPrompt(this.item.titleView.getText().toString(), this.item.adData);
			this.item.ad.expanded = true;
		}
	}
}
