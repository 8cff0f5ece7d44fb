package cn.velderio.yueduqi.model.cache;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;

/**
 * Routes each finished DownloadTask to DownloadTask.onFinished for cleanup and reporting.
 */
class DownloadTaskListener implements TaskCallback {
  @Override
  public void onTaskFinished(ApiTask task) {
    DownloadTask.onFinished((DownloadTask)task);
  }
}
