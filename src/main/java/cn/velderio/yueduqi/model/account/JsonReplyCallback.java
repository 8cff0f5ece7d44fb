/*
 * Callback that receives a success flag, an error string and JSON data.
 */
package cn.velderio.yueduqi.model.account;

import org.json.JSONObject;

public abstract interface JsonReplyCallback
{
  public abstract void onResult(boolean success, String error, JSONObject data);
}
