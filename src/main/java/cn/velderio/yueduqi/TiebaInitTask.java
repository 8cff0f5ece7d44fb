package cn.velderio.yueduqi;

import android.widget.TextView;

import com.baidu.tiebasdk.TiebaSDK;

/**
 * Runs twice: first on a worker thread, where it asks the forum SDK for the bar data of the book,
 * then on the UI thread, where it puts the forum title (and the data after its prefix, when there
 * is any) on the forum entry.
 */
class TiebaInitTask implements Runnable {
	final ActivityBookInfo activity;
	private boolean fetched;
	private String barData;

	TiebaInitTask(ActivityBookInfo activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!fetched) {
			barData = TiebaSDK.getBarData(activity.bookName);
			fetched = true;
			activity.runOnUiThread(this);
			return;
		}
		String title = activity.clubManager.getTiebaTitle();
		if (title == null || title.length() == 0) {
			return;
		}
		if (barData != null && barData.trim().length() != 0) {
			title = title + "  " + activity.clubManager.getTiebaPrefix() + barData;
		}
		((TextView) activity.tiebaView).setText(title);
	}
}
