/*
 * Callback that receives a success flag and a message string.
 */
package cn.velderio.yueduqi.model.account;

public abstract interface DataCallback
{
  public abstract void onResult(boolean success, String msg);
}
