/*
 * Callback that receives an avatar operation's success flag and an error string.
 */
package cn.velderio.yueduqi.model.account;

public interface AvatarCallback {
  public abstract void onAvatarResult(boolean success, String error);
}
