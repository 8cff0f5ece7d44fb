/*
 * Callback that receives a save's success flag and an error string.
 */
package cn.velderio.yueduqi.model.account;

public abstract interface SaveCallback
{
  public abstract void onResult(boolean success, String error);
}
