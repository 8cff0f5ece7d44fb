/*
 * Avatar for user id 0 whose bitmap comes from a bundled drawable rather than a downloaded file.
 * It is decoded on the first request and then kept.
 */
package cn.velderio.yueduqi.model.account;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.Reader;

public class DefaultAvatar extends UserAvatar {
  public DefaultAvatar() {
    super(0L);
  }

  @Override
  public Bitmap getBitmap() {
    if (this.bitmap == null) {
      this.bitmap = BitmapFactory.decodeResource(Reader.getInstance().getResources(), R.drawable.default_avatar);
    }
    return this.bitmap;
  }
}
