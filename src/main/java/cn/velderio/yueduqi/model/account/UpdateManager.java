/*
 * Starts update downloads keyed by package name without duplicating them. A download on disk that
 * is less than an hour old is installed directly, and one already in progress just triggers a
 * toast. Otherwise a new UpdateDownloader is registered and started. The static map and pool are
 * created on first use and shared with UpdateDownloader.
 */
package cn.velderio.yueduqi.model.account;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cn.velderio.net.RequestPool;
import cn.velderio.yueduqi.model.Reader;

import java.io.File;
import java.util.HashMap;

public class UpdateManager {
  static HashMap downloading;
  static RequestPool downloadQueue;
  static int notificationId = 1024;
  static String extraKey = "up_qr";

  /**
   * Returns true only when a new download was started.
   */
  public static boolean startUpdate(String packageName) {
    if (downloading == null) downloading = new HashMap();
    if (downloadQueue == null) {
      downloadQueue = new RequestPool(2);
    }

    String apkPath = getApkPath(packageName);
    File f = new File(apkPath);
    if (f.exists()) {
      // a download younger than one hour is installed instead of fetched again
      if (f.lastModified() + 3600000L > System.currentTimeMillis())
      {
        installApk(apkPath);
        return false;
      }
      // An older file is deleted so the download writes it again from scratch.
      f.delete();
    }

    if (downloading.containsKey(packageName))
    {
      Reader.getInstance().showToast("正在下载小说频道最新版本", Toast.LENGTH_SHORT);
      return false;
    }

    UpdateDownloader downloader = new UpdateDownloader(packageName);
    downloading.put(packageName, downloader);
    downloader.showNotification();
    return true;
  }

  static String getApkPath(String pkgName)
  {
    return Reader.getInstance().getCachePath() + pkgName;
  }

  static Intent installApk(String apkPath) {
    Intent intent = new Intent();
    intent.addFlags(268435456);
    intent.setAction("android.intent.action.VIEW");
    intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");

    Reader.getInstance().getApplicationContext().startActivity(intent);
    return intent;
  }
}
