/*
 * Listener that receives a message operation's success flag and an error string.
 */
package cn.velderio.yueduqi.model.account;

public interface MessageListener {
  public abstract void onMessageResult(boolean success, String error);
}
