/*
 * Hides the last-page forum entry when BarDataLoader gets no forum data; it is posted to the UI
 * thread.
 */
package cn.velderio.yueduqi.ui.ad;

import android.view.View;

class HideAdRunnable implements Runnable {
	
	final BarDataLoader loader;

	HideAdRunnable(BarDataLoader loader) {
		this.loader = loader;
	}

	@Override
	public void run() {
		this.loader.ad.tiebaEntry.setVisibility(View.GONE);
	}
}
