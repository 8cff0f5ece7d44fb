/*
 * Callback that receives a success flag plus name and id strings.
 */
package cn.velderio.yueduqi.model.account;

public abstract interface StringPairCallback
{
  public abstract void onResult(boolean success, String name, String id);
}
