/*
 * Writes fetched forum data into the last-page forum entry on the UI thread: the name view gets
 * the loader's title, and the count view gets its prefix followed by the raw data string.
 */
package cn.velderio.yueduqi.ui.ad;

class UpdateBarTextRunnable implements Runnable {

	final BarDataLoader loader;
	private final String barData;

	UpdateBarTextRunnable(BarDataLoader loader, String barData) {
		this.loader = loader;
		this.barData = barData;
	}

	@Override
	public void run() {
		this.loader.ad.tiebaNameView.setText(this.loader.ad.clubInfoLoader.getTitle());
		this.loader.ad.tiebaCountView.setText(this.loader.ad.clubInfoLoader.getTiebaPrefix()
				+ this.barData);
	}
}
