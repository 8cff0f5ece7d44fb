/*
 * Completion handler for a UserAvatar download. It clears the avatar's in-flight task so another
 * download can start, then passes the result to each registered AvatarCallback.
 */
package cn.velderio.yueduqi.model.account;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;

import java.util.ArrayList;
import java.util.Iterator;

class AvatarDownloadListener implements TaskCallback {
  final UserAvatar avatar;

  AvatarDownloadListener(UserAvatar avatar) {
    this.avatar = avatar;
  }

  @Override
  public void onTaskFinished(ApiTask task) {
    this.avatar.downloadTask = null;
    // The loop runs over a copy, so callbacks can add or remove listeners without breaking it.
    Iterator iterator = new ArrayList(this.avatar.listeners).iterator();
    while (true) {
      if (!iterator.hasNext()) {
        break;
      }
      AvatarCallback callback = (AvatarCallback)iterator.next();
      callback.onAvatarResult(task.result.success, task.result.getErrorMessage());
    }
  }
}
