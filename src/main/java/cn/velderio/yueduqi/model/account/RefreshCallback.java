/*
 * Callback that receives a refresh's success flag and an error string.
 */
package cn.velderio.yueduqi.model.account;

public abstract interface RefreshCallback
{
  public abstract void onResult(boolean success, String error);
}
