/*
 * Callback that receives a completion's success flag and an error string.
 */
package cn.velderio.yueduqi.model.account;

public abstract interface CompletionCallback
{
  public abstract void onResult(boolean success, String error);
}
