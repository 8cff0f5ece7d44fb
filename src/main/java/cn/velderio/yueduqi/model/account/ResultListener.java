/*
 * Listener that receives a success flag and a message string.
 */
package cn.velderio.yueduqi.model.account;

public abstract interface ResultListener
{
  public abstract void onResult(boolean success, String msg);
}
