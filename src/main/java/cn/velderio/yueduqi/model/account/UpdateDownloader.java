/*
 * Downloads an update APK for one package key and mirrors its progress in a status-bar
 * notification. The constructor prepares the DownloadTask; showNotification posts the notification
 * and then enqueues the task on UpdateManager's shared pool. Both callbacks write into that
 * notification, so showNotification has to run before the task reports back.
 */
package cn.velderio.yueduqi.model.account;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
import cn.velderio.yueduqi.model.ServerUrls;
import cn.velderio.yueduqi.ui.ad.ActivityAppInfo;

import com.adsmogo.adsmogobanner.R;

import org.json.JSONException;
import org.json.JSONObject;

class UpdateDownloader implements ProgressListener, TaskCallback {
  /**
   * Each stage changes this one object and posts it again under UpdateManager.notificationId, so
   * the existing entry is replaced instead of a new one being added.
   */
  Notification notification;
  private String url;
  private DownloadTask downloadTask;
  /**
   * Local file the download is written to and later installed from: the cache path plus the key.
   */
  String apkPath;

  UpdateDownloader(String url)
  {
    this.url = url;
    this.apkPath = UpdateManager.getApkPath(url);
    ApiClient client = Reader.getInstance().getNetworkHelper();
    JSONObject data = new JSONObject();
    try {
      // The key received as url is sent as the request's id field to the download base URL; it is
      // not itself used as an address.
      data.put("id", url);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    this.downloadTask = new DownloadTask(ServerUrls.getDownloadBaseUrl(), client, this.apkPath, data, true, true, this);

    this.downloadTask.setProgressListener(this);
  }

  final void showNotification()
  {
    Reader.getInstance().showToast("正在下载小说频道最新版本", Toast.LENGTH_SHORT);

    this.notification = new Notification(R.drawable.umeng_xp_cm_browser_back_button_normal, "正在下载小说频道最新版本", System.currentTimeMillis());
    this.notification.flags = 16;
    this.notification.contentView = new RemoteViews(Reader.getInstance().getApplicationContext().getPackageName(), R.layout.notification_download);
    Intent intent = new Intent(Reader.getInstance(), ActivityMain.class);
    PendingIntent contentIntent = Reader.getInstance().createLauncherIntent(intent, 0);

    this.notification.contentIntent = contentIntent;

    this.notification.contentView.setTextViewText(R.id.downloadText, "正在下载小说频道最新版本");
    NotificationManager nm = (NotificationManager)Reader.getInstance().getApplicationContext().getSystemService("notification");
    nm.notify(UpdateManager.notificationId, this.notification);

    UpdateManager.downloadQueue.enqueue(this.downloadTask);
  }

  @Override
  public void onProgress(int max, int current)
  {
    // Updates are skipped when max is zero or negative, which also avoids a division by zero.
    if (max <= 0) return;
    // The product is computed in long so large sizes do not overflow. For example, 30,000,000 of
    // 60,000,000 gives 3,000,000,000, which is above the int range, divided by 60,000,000 for 50
    // percent.
    int percent = (int)(current * 100L / max);

    this.notification.contentView.setProgressBar(R.id.downloadProgress, 100, percent, false);
    NotificationManager nm = (NotificationManager)Reader.getInstance().getApplicationContext().getSystemService("notification");
    nm.notify(UpdateManager.notificationId, this.notification);
  }

  @Override
  public void onTaskFinished(ApiTask task) {
    // The key is cleared first, whatever the outcome, so startUpdate can begin a new download for
    // it.
    UpdateManager.downloading.remove(this.url);
    NotificationManager nm;
    if (task.result.success) {
      // installApk opens the installer at once and returns its intent, which is reused so tapping
      // the notification opens the installer again.
      Intent intent = UpdateManager.installApk(this.apkPath);

      this.notification.contentView.setTextViewText(R.id.downloadText, "小说频道最新版下载成功，点击安装");
      this.notification.contentView.setProgressBar(R.id.downloadProgress, 100, 100, false);
      PendingIntent contentIntent = PendingIntent.getActivity(Reader.getInstance(), UpdateManager.notificationId, intent, 134217728);

      this.notification.contentIntent = contentIntent;
      nm = (NotificationManager)Reader.getInstance().getSystemService("notification");
      nm.notify(UpdateManager.notificationId, this.notification);
    } else {
      // On failure, tapping opens ActivityAppInfo with the key and a need_download flag, which
      // matches the retry text shown.
      Intent intent = new Intent(Reader.getInstance(), ActivityAppInfo.class);
      intent.addFlags(67108864);
      intent.putExtra(UpdateManager.extraKey, this.url);
      intent.putExtra("need_download", true);
      PendingIntent contentIntent = PendingIntent.getActivity(Reader.getInstance(), 0, intent, 134217728);

      this.notification.contentView.setTextViewText(R.id.downloadText, "小说频道最新版本下载失败，点击重试");
      this.notification.contentIntent = contentIntent;
      nm = (NotificationManager)Reader.getInstance().getSystemService("notification");
      nm.notify(UpdateManager.notificationId, this.notification);

      Toast.makeText(Reader.getInstance().getApplicationContext(), "小说频道最新版本下载失败", Toast.LENGTH_SHORT).show();
    }
  }
}
