/*
 * Hands out one shared UserAvatar for each positive user id, and a shared DefaultAvatar for any
 * other id. Both are held only through weak references. An instance is reused while something else
 * still holds it, and it is rebuilt on demand after it has been collected.
 */
package cn.velderio.yueduqi.model.account;

import android.util.SparseArray;

import java.lang.ref.WeakReference;

public class AvatarManager {
  private static WeakReference defaultAvatarRef;
  private static SparseArray avatarCache = new SparseArray();
  // user_id -> avatar

  public static UserAvatar getAvatar(int id) {
    // Ids of zero or below, such as 0 or -1, all map to the single default avatar.
    if (id > 0) {
      return getCachedAvatar(id);
    } else {
      return getDefaultAvatar();
    }
  }

  private static DefaultAvatar getDefaultAvatar() {
    DefaultAvatar av = null;

    if (defaultAvatarRef != null) {
      av = (DefaultAvatar) defaultAvatarRef.get();
    }

    if (av == null) {
      av = new DefaultAvatar();
      defaultAvatarRef = new WeakReference(av);
    }

    return av;
  }

  private static UserAvatar getCachedAvatar(int userId) {
    WeakReference<UserAvatar> avatarRef = (WeakReference<UserAvatar>) avatarCache.get(userId);
    UserAvatar avatar = null;
    if (avatarRef != null) {
      avatar = avatarRef.get();
    }

    if (avatar == null) {
      avatar = new UserAvatar(userId);
      avatarCache.put(userId, new WeakReference(avatar));
    }
    return avatar;
  }
}
