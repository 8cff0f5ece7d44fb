/*
 * Callback that receives a success flag and an error string.
 */
package cn.velderio.yueduqi.model.account;

public abstract interface ErrorCallback
{
  public abstract void onError(boolean success, String error);
}
