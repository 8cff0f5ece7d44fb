package cn.velderio.yueduqi.model.cache;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.velderio.net.ApiResponse;
import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.util.io.FileUtil;
import cn.velderio.yueduqi.ActivityMain;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;
import cn.velderio.yueduqi.model.account.AccountManager;

import com.adsmogo.adsmogobanner.R;

import java.io.File;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads every missing chapter of a book in zipped batches and shows progress as a notification
 * or a toast.
 */
public class DownloadTask extends ApiTask
{
  /**
   * Book ids with a live task. An id is added in the constructor and removed only in onFinished.
   */
  private static HashSet downloadingIds = new HashSet();
  private static TaskCallback listener = new DownloadTaskListener();
  private final int bookId;
  private final String bookName;
  private final String dirPath;
  private final Catalog catalog;
  private final String token;
  private int scanIndex;
  private int donePercent;
  public final boolean showNotification;
  private final Notification notification;

  private DownloadTask(String paramString1, String paramString2, int paramInt, String paramString3, String paramString4, Catalog paramCatalog, boolean paramBoolean)
  {
    super(paramString1, Reader.getInstance().getNetworkHelper(), listener);
    this.token = paramString2;
    this.bookId = paramInt;
    this.bookName = paramString3;
    this.dirPath = paramString4;
    this.catalog = paramCatalog;
    this.showNotification = paramBoolean;
    if (this.showNotification) {
      String str = this.bookName + "已加入下载列表";
      this.notification = new Notification(R.drawable.umeng_xp_cm_browser_back_button_normal, str, System.currentTimeMillis());
      this.notification.contentView = new RemoteViews(Reader.getInstance().getPackageName(), R.layout.notification_download);
      int j = notificationId(this.bookId);
      Intent localIntent = new Intent(Reader.getInstance(), ActivityMain.class);
      this.notification.contentIntent = Reader.getInstance().createLauncherIntent(localIntent, j);
      updateNotification(0, this.bookName, j, this.notification, 0);
    } else {
      this.notification = null;
    }
    // The id is registered even if the task is never enqueued.
    downloadingIds.add(paramInt);
  }

  public static DownloadTask start(BookCache paramBookCache, String paramString, boolean paramBoolean) {
    String str;
    String token = null;
    if (paramBookCache.copyright) {
      str = ServerUrls.getFileUrl("download_copyright_book.php");
      token = AccountManager.getInstance().getToken();
    } else {
      str = ServerUrls.getFileUrl("download_book.php");
    }
    DownloadTask localDownloadTask = new DownloadTask(str, token, paramBookCache.getId(), paramBookCache.getName(), paramString, paramBookCache.loadCatalog(), paramBoolean);
    return localDownloadTask;
  }

  /**
   * State 0 is waiting, 1 is progress, 2 is success and -1 is failure. Any other state shows just
   * the name. The last argument fills a bar whose maximum is 100.
   */
  private static void updateNotification(int paramInt1, String paramString, int paramInt2, Notification paramNotification, int paramInt3)
  {
    String str = paramString;
    if (paramInt1 == 0)
      str = paramString + "等待下载中";
    else if (1 == paramInt1)
      str = paramString + ": " + paramInt3 + "%";
    else if (2 == paramInt1)
      str = paramString + "下载成功";
    else if (-1 == paramInt1)
      str = paramString + "下载失败";

    paramNotification.contentView.setTextViewText(R.id.downloadText, str);
    paramNotification.contentView.setProgressBar(R.id.downloadProgress, 100, paramInt3, false);

    ((NotificationManager)Reader.getInstance().getSystemService("notification")).notify(paramInt2, paramNotification);
  }

  public static void onFinished(DownloadTask paramDownloadTask)
  {
    downloadingIds.remove(paramDownloadTask.bookId);
    int i;
    String str;
    // A missing result counts as a failure.
    if ((paramDownloadTask.result != null) && (200 == paramDownloadTask.result.statusCode)) {
      i = 2;
      str = paramDownloadTask.bookName + "下载成功";
      paramDownloadTask.donePercent = 100;
    } else {
      i = -1;
      str = paramDownloadTask.bookName + "下载失败";
    }
    if (paramDownloadTask.showNotification) {
      Notification localNotification = new Notification(R.drawable.umeng_xp_cm_browser_back_button_normal, str, System.currentTimeMillis());
      localNotification.flags = 16;
      localNotification.contentView = new RemoteViews(Reader.getInstance().getPackageName(), R.layout.notification_download);
      int j = notificationId(paramDownloadTask.bookId);
      Intent localIntent = new Intent(Reader.getInstance(), ActivityMain.class);
      localNotification.contentIntent = Reader.getInstance().createLauncherIntent(localIntent, j);
      updateNotification(i, paramDownloadTask.bookName, j, localNotification, paramDownloadTask.donePercent);
    } else {
      Reader.getInstance().showToast(str, Toast.LENGTH_SHORT);
    }
  }

  public static boolean isDownloading(int paramInt) {
    return downloadingIds.contains(paramInt);
  }

  /**
   * Gives each book one notification id, so later updates replace the earlier notice.
   */
  private static int notificationId(int paramInt) {
    return 10000000 + paramInt;
  }

  private String getZipName() {
    return this.dirPath + "chapters.zip";
  }

  // collects up to 50 chapter ids that are not yet stored locally
  private JSONObject nextBatch()
  {
    // Collects up to 50 chapter ids not yet stored locally. The scan continues from scanIndex
    // across calls, and null means nothing is left.
    JSONArray localJSONArray = new JSONArray();
    while ((localJSONArray.length() < 50) && (++this.scanIndex < this.catalog.count())) {
      // Indices where canDownload is true are not requested.
      if (this.catalog.canDownload(this.scanIndex))
        continue;
      int i = this.catalog.chapterIdAt(this.scanIndex);
      if (BookCache.chapterFile(this.dirPath, i).exists())
        continue;
      localJSONArray.put(i);
    }

    if (localJSONArray.length() == 0) {
      return null;
    }
    JSONObject localJSONObject = new JSONObject();
    try
    {
      if (this.token != null) {
        localJSONObject.put("token", this.token);
      }
      localJSONObject.put("id", this.bookId);
      localJSONObject.put("cids", localJSONArray);
    }
    catch (JSONException localJSONException) {
    }
    return localJSONObject;
  }

  @Override
  protected void performRequest()
  {
    // nextBatch increments before checking, so the scan starts at the reading index. Earlier
    // chapters are never fetched.
    this.scanIndex = (this.catalog.readingIndex() - 1);

    // The status is set to 200 in advance, so a book with nothing left to fetch finishes as a
    // success.
    this.result = new ApiResponse();
    this.result.statusCode = 200;
    publishProgress(new Object[0]);
    while (true)
    {
      JSONObject localJSONObject = nextBatch();
      if (localJSONObject == null)
        break;

      if (this.token != null)
        try {
          localJSONObject.put("token", this.token);
        }
        catch (JSONException localJSONException)
        {
        }
      this.result = this.client.download(this, this.url, getZipName(), localJSONObject, false, false, null);
      if (200 != this.result.statusCode)
        break;
      // If extraction fails, the status is set to 0, so onFinished reports a failure.
      if (!FileUtil.extract(getZipName(), this.dirPath)) {
        this.result.statusCode = 0;
        break;
      }

      // For example, scanIndex 60 of 200 chapters gives 30.
      this.donePercent = (100 * this.scanIndex / this.catalog.count());
      publishProgress(new Object[0]);
    }

    // The batch zip is deleted whether the loop ended normally or broke out early.
    new File(getZipName()).delete();
  }

  @Override
  protected void onProgressUpdate(Object... paramArrayOfObject) {
    if (this.showNotification)
      updateNotification(1, this.bookName, notificationId(this.bookId), this.notification, this.donePercent);
  }
}
