/*
 * Callback that receives a success flag plus message and data strings.
 */
package cn.velderio.yueduqi.model.account;

public abstract interface TwoStringCallback
{
  public abstract void onResult(boolean success, String msg, String data);
}
