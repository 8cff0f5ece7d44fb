/*
 * Fetches forum data for the shown book's name and hands the result to the UI thread. An empty
 * result hides the forum entry; otherwise the entry's text is updated.
 */
package cn.velderio.yueduqi.ui.ad;

import com.baidu.tiebasdk.TiebaSDK;

class BarDataLoader implements Runnable {

	final ViewLastPageAd ad;

	BarDataLoader(ViewLastPageAd ad) {
		this.ad = ad;
	}

	public void run() {
		String result = TiebaSDK
				.getBarData(this.ad.bookInfo.getName());
		// result是获取到的数据，可判断其是否成功获取数据。
		if (result == null || result.trim().length() == 0) {
			System.out.println("获取数据失败！");
			this.ad.activity.runOnUiThread(new HideAdRunnable(this));
		}else {
			this.ad.activity.runOnUiThread(new UpdateBarTextRunnable(this,
					result));
		}
	}
}
