/*
 * Avatar for one user that decodes a locally stored JPEG on demand and can fetch it from the
 * server. Listeners registered here are notified by AvatarDownloadListener when a download ends.
 */
package cn.velderio.yueduqi.model.account;

import android.graphics.Bitmap;

import cn.velderio.net.ApiClient;
import cn.velderio.net.ApiTask;
import cn.velderio.net.DownloadTask;
import cn.velderio.util.image.ImageDecoder;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import java.io.File;
import java.util.ArrayList;

public class UserAvatar {
  private final long userId;
  final ArrayList listeners = new ArrayList();
  ApiTask downloadTask;
  protected Bitmap bitmap;

  UserAvatar(long userId) {
    this.userId = userId;
  }

  public String getAvatarPath() {
    return Reader.getInstance().getAccountPath() + "avatar_" + userId + ".jpg";
  }

  public void addListener(AvatarCallback callback) {
    this.listeners.add(callback);
  }

  public Bitmap getBitmap() {
    if (this.bitmap == null) {
      String path = getAvatarPath();
      if (new File(path).exists()) {
        // When no file exists the bitmap stays null, and a later call tries the decode again, for
        // example after downloadAvatar completes.
        this.bitmap = ImageDecoder.decodeFile(path, 200);
      }
    }
    return this.bitmap;
  }

  public void removeListener(AvatarCallback callback) {
    this.listeners.remove(callback);
  }

  public void downloadAvatar() {
    // A non-null downloadTask means a download is in flight. AvatarDownloadListener clears it on
    // completion, so repeated calls start at most one download at a time.
    if (this.downloadTask == null) {
      String path = getAvatarPath();
      String url = ServerUrls.getFileUrl("download_avatar.php");
      url = url + "?id=" + this.userId;
      ApiClient client = Reader.getInstance().getNetworkHelper();
      this.downloadTask = new DownloadTask(url, client, path, new AvatarDownloadListener(this));
      this.downloadTask.start();
    }
  }
}
