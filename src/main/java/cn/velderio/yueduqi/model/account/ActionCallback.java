/*
 * Callback that receives an action's success flag and an error string.
 */
package cn.velderio.yueduqi.model.account;

public abstract interface ActionCallback
{
  public abstract void onResult(boolean success, String error);
}
