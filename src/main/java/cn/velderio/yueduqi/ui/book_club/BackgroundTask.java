package cn.velderio.yueduqi.ui.book_club;

import android.view.View;

import com.baidu.tiebasdk.TiebaSDK;

/**
 * Fetches the bar's data off the main thread; the entry then shows the detail's bar title and
 * prefix with that data, or is hidden when there is none.
 */
class BackgroundTask implements Runnable {
	final ActivityBookClubInfo activity;

	BackgroundTask(ActivityBookClubInfo activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		final String data = TiebaSDK.getBarData(activity.clubName);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (data == null || data.trim().length() == 0) {
					activity.openBarButton.setVisibility(View.GONE);
				} else {
					activity.sectionOneView.setText(activity.clubInfo.getTiebaTitle());
					activity.sectionTwoView.setText(activity.clubInfo.getTiebaTextPrefix() + data);
					activity.openBarButton.setVisibility(View.VISIBLE);
				}
			}
		});
	}
}
