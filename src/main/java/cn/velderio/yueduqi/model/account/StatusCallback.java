/*
 * Callback that receives a success flag and an error string.
 */
package cn.velderio.yueduqi.model.account;

public abstract interface StatusCallback
{
  public abstract void onResult(boolean success, String error);
}
