/*
 * Downloads the chapters of one book that are not yet stored, from the reading chapter onward, in
 * batches of up to 50 ids per request. Each batch comes back as a zip written to chapters.zip in
 * the book directory and unpacked there, and the percentage is then published to an optional
 * notification. Construction records the book id in a static set that isDownloading checks.
 * onFinished is reached through DownloadTaskListener when the task ends, or from BookCache when a
 * held task is dropped; it removes the id and reports success or failure by notification or toast.
 */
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

public class DownloadTask extends ApiTask
{
  /**
   * Ids of books whose task has been created and not yet finished, shared by all tasks.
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

  /**
   * With notifications on, a waiting notification is posted at once under the book's notification
   * id.
   */
  private DownloadTask(String url, String token, int bookId, String bookName, String dirPath, Catalog catalog, boolean showNotification)
  {
    super(url, Reader.getInstance().getNetworkHelper(), listener);
    this.token = token;
    this.bookId = bookId;
    this.bookName = bookName;
    this.dirPath = dirPath;
    this.catalog = catalog;
    this.showNotification = showNotification;
    if (this.showNotification) {
      String ticker = this.bookName + "已加入下载列表";
      this.notification = new Notification(R.drawable.umeng_xp_cm_browser_back_button_normal, ticker, System.currentTimeMillis());
      this.notification.contentView = new RemoteViews(Reader.getInstance().getPackageName(), R.layout.notification_download);
      int notifyId = notificationId(this.bookId);
      Intent intent = new Intent(Reader.getInstance(), ActivityMain.class);
      this.notification.contentIntent = Reader.getInstance().createLauncherIntent(intent, notifyId);
      updateNotification(0, this.bookName, notifyId, this.notification, 0);
    } else {
      this.notification = null;
    }
    downloadingIds.add(bookId);
  }

  public static DownloadTask start(BookCache book, String dirPath, boolean showNotification) {
    String url;
    String token = null;
    if (book.copyright) {
      url = ServerUrls.getFileUrl("download_copyright_book.php");
      token = AccountManager.getInstance().getToken();
    } else {
      url = ServerUrls.getFileUrl("download_book.php");
    }
    DownloadTask task = new DownloadTask(url, token, book.getId(), book.getName(), dirPath, book.loadCatalog(), showNotification);
    return task;
  }

  /**
   * State 0 means waiting, 1 in progress with the percentage, 2 success and -1 failure; any other
   * value shows just the name.
   */
  private static void updateNotification(int state, String bookName, int notifyId, Notification notification, int percent)
  {
    String text = bookName;
    if (state == 0)
      text = bookName + "等待下载中";
    else if (1 == state)
      text = bookName + ": " + percent + "%";
    else if (2 == state)
      text = bookName + "下载成功";
    else if (-1 == state)
      text = bookName + "下载失败";

    notification.contentView.setTextViewText(R.id.downloadText, text);
    notification.contentView.setProgressBar(R.id.downloadProgress, 100, percent, false);

    ((NotificationManager)Reader.getInstance().getSystemService("notification")).notify(notifyId, notification);
  }

  /**
   * Success requires a result with status 200, so a task dropped before it ran counts as failed.
   * The final report gets a freshly built notification carrying the result message and its own
   * flags.
   */
  public static void onFinished(DownloadTask task)
  {
    downloadingIds.remove(task.bookId);
    int state;
    String message;
    if ((task.result != null) && (200 == task.result.statusCode)) {
      state = 2;
      message = task.bookName + "下载成功";
      task.donePercent = 100;
    } else {
      state = -1;
      message = task.bookName + "下载失败";
    }
    if (task.showNotification) {
      Notification notification = new Notification(R.drawable.umeng_xp_cm_browser_back_button_normal, message, System.currentTimeMillis());
      notification.flags = 16;
      notification.contentView = new RemoteViews(Reader.getInstance().getPackageName(), R.layout.notification_download);
      int notifyId = notificationId(task.bookId);
      Intent intent = new Intent(Reader.getInstance(), ActivityMain.class);
      notification.contentIntent = Reader.getInstance().createLauncherIntent(intent, notifyId);
      updateNotification(state, task.bookName, notifyId, notification, task.donePercent);
    } else {
      Reader.getInstance().showToast(message, Toast.LENGTH_SHORT);
    }
  }

  public static boolean isDownloading(int bookId) {
    return downloadingIds.contains(bookId);
  }

  /**
   * Gives each book its own notification id, so later updates replace the same notification.
   */
  private static int notificationId(int bookId) {
    return 10000000 + bookId;
  }

  private String getZipName() {
    return this.dirPath + "chapters.zip";
  }

  // collects up to 50 chapter ids that are not yet stored locally
  private JSONObject nextBatch()
  {
    JSONArray chapterIds = new JSONArray();
    // scanIndex is advanced before each check and kept between batches, so each batch resumes
    // where the last one stopped. Chapters for which canDownload holds, and chapters whose file
    // exists, are skipped.
    while ((chapterIds.length() < 50) && (++this.scanIndex < this.catalog.count())) {
      if (this.catalog.canDownload(this.scanIndex))
        continue;
      int chapterId = this.catalog.chapterIdAt(this.scanIndex);
      if (BookCache.chapterFile(this.dirPath, chapterId).exists())
        continue;
      chapterIds.put(chapterId);
    }

    // Null ends the download loop in performRequest.
    if (chapterIds.length() == 0) {
      return null;
    }
    JSONObject request = new JSONObject();
    try
    {
      if (this.token != null) {
        request.put("token", this.token);
      }
      request.put("id", this.bookId);
      request.put("cids", chapterIds);
    }
    catch (JSONException e) {
    }
    return request;
  }

  @Override
  protected void performRequest()
  {
    // One less than the reading index because nextBatch pre-increments, so the scan begins at the
    // reading chapter.
    this.scanIndex = (this.catalog.readingIndex() - 1);

    // Preset to status 200 so a book with nothing left to fetch finishes as a success.
    this.result = new ApiResponse();
    this.result.statusCode = 200;
    publishProgress(new Object[0]);
    while (true)
    {
      JSONObject request = nextBatch();
      if (request == null)
        break;

      if (this.token != null)
        try {
          request.put("token", this.token);
        }
        catch (JSONException e)
        {
        }
      this.result = this.client.download(this, this.url, getZipName(), request, false, false, null);
      // A non-200 reply stops the loop and stays in result for onFinished.
      if (200 != this.result.statusCode)
        break;
      if (!FileUtil.extract(getZipName(), this.dirPath)) {
        // Status 0 makes onFinished report a failed unpack as a failed download.
        this.result.statusCode = 0;
        break;
      }

      // Example: after scanning to index 59 of 200 chapters, this gives 29.
      this.donePercent = (100 * this.scanIndex / this.catalog.count());
      publishProgress(new Object[0]);
    }

    // The zip is removed whether the loop ended by completion or by error.
    new File(getZipName()).delete();
  }

  @Override
  protected void onProgressUpdate(Object... values) {
    if (this.showNotification)
      updateNotification(1, this.bookName, notificationId(this.bookId), this.notification, this.donePercent);
  }
}
