/*
 * Downloads one advertised APK to a cache path keyed by ad id and mirrors its progress in a system
 * notification whose id is the ad id cast to int. DownloadManager creates and registers the task.
 * start reports the download, posts the notification and queues the request on the shared pool.
 * onProgress updates the bar, and onTaskFinished unregisters the task and turns the same
 * notification into an install or retry entry. The notification is created in start, so start must
 * run before the other callbacks.
 */
package cn.velderio.yueduqi.model.ad;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.velderio.net.ApiClient;
import cn.velderio.net.ApiTask;
import cn.velderio.net.DownloadTask;
import cn.velderio.net.ProgressListener;
import cn.velderio.net.TaskCallback;
import cn.velderio.yueduqi.ActivityMain;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.ui.ad.ActivityAppInfo;

import com.adsmogo.adsmogobanner.R;

class AdDownloadTask implements ProgressListener, TaskCallback {

	private long adId;
	private String title;
	private String url;
	private DownloadTask request;
	private AdPlacement placement;
	private PageSource source;
	String filePath;
	Notification notification;

	/**
	 * The Long id is unboxed here. The request is only built, not started, until start queues it.
	 */
	AdDownloadTask(Long _adId, String name, String adUrl, PageSource _source, AdPlacement place) {
		this.title = name;
		this.source = _source;
		this.placement = place;
		this.adId = _adId;
		this.url = adUrl;
		this.filePath = DownloadManager.getApkPath(_adId);
		ApiClient client = Reader.getInstance().getNetworkHelper();
		
		// This object receives both progress updates and completion for the request.
		this.request = new DownloadTask(url, client, this.filePath, null, true, false, this);
		this.request.setProgressListener(this);
	}

	void start() {
		String mTitle = "正在下载" + title;
		Reader.getInstance().showToast(mTitle, Toast.LENGTH_SHORT);
		
		// The download is reported before the file transfer begins.
		AdReporter.getInstance().reportDownload(this.adId, this.placement, this.source);
		
		this.notification = new Notification(R.drawable.umeng_xp_cm_browser_back_button_normal, mTitle,
				System.currentTimeMillis());

		// Auto-cancel removes the notification when it is tapped.
		this.notification.flags = Notification.FLAG_AUTO_CANCEL;
		this.notification.contentView = new RemoteViews(Reader.getInstance().getApplicationContext().getPackageName(),
				R.layout.notification_item);

		// Until the download ends, tapping the notification opens ActivityMain.
		Intent itt = new Intent(Reader.getInstance(), ActivityMain.class);
		PendingIntent pI = Reader.getInstance().createLauncherIntent(itt, 0);
		this.notification.contentIntent = pI;
		this.notification.contentView.setTextViewText(R.id.item_name, mTitle);
		NotificationManager manager = (NotificationManager) Reader.getInstance().getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The long id is truncated to an int, so 4294967297 becomes notification id 1.
		manager.notify((int) this.adId, this.notification);
		
		DownloadManager.executor.enqueue(this.request);
	}

	@Override
	public void onProgress(int total, int progress) {
		if (total > 0) {
			// The multiplication is done in long: 30,000,000 of 60,000,000 gives 3,000,000,000,
			// beyond int range, yet yields 50. When total is 0 or less the update is skipped.
			int percent = (int) (progress * 100L / total);
			this.notification.contentView.setProgressBar(R.id.rateBar, 100, percent, false);
			NotificationManager manager = (NotificationManager) Reader.getInstance().getApplicationContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);

			manager.notify((int) this.adId, this.notification);
		}
	}

	@Override
	public void onTaskFinished(ApiTask request) {
		// Removing the entry first lets DownloadManager.startDownload register the same ad again
		// later.
		DownloadManager.tasks.remove(this.adId);
		if (request.result.success) {
			AdReporter.getInstance().reportClose(this.adId, this.placement, this.source);
			// The installer is launched right away, and the returned intent also becomes the
			// notification's tap action.
			Intent itt = DownloadManager.startInstall(this.filePath);
			this.notification.contentView.setTextViewText(R.id.item_name, title + "下载成功，点击安装");
			this.notification.contentView.setProgressBar(R.id.rateBar, 100, 100, false);
			// The ad id is the request code and FLAG_UPDATE_CURRENT is used, so an existing
			// PendingIntent for this ad takes the new intent's extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(Reader.getInstance(), (int) this.adId, itt, PendingIntent.FLAG_UPDATE_CURRENT);
			this.notification.contentIntent = pendingIntent;
			NotificationManager manager = (NotificationManager) Reader.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify((int) this.adId, this.notification);
			
		} else {
			// On failure the tap opens ActivityAppInfo, given the ad id, placement and source
			// codes, plus the download URL and name.
			Intent intent = new Intent(Reader.getInstance(), ActivityAppInfo.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("ad id", this.adId);
			intent.putExtra("ad type", this.placement.getValue());
			intent.putExtra("ad place", this.source.getValue());
			
			intent.putExtra("need_download", true);
			intent.putExtra("download_ad_url", this.url);
			intent.putExtra("download_ad_name", this.title);
			
			PendingIntent pendingIntent = PendingIntent.getActivity(Reader.getInstance(), (int) this.adId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			this.notification.contentView.setTextViewText(R.id.item_name, title + "下载失败，点击重试");
			this.notification.contentIntent = pendingIntent;
			NotificationManager manager = (NotificationManager) Reader.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify((int) this.adId, this.notification);
			Toast.makeText(Reader.getInstance().getApplicationContext(), title + "下载失败", Toast.LENGTH_SHORT).show();
		}
	}

}
