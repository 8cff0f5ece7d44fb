/*
 * Callback that receives a load's success flag and an error string.
 */
package cn.velderio.yueduqi.model.account;

public abstract interface LoadCallback
{
  public abstract void onResult(boolean success, String error);
}
