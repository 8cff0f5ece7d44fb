/*
 * Fetches the account's privacy settings using its token and passes the raw JSON to the callback
 * through PrivacyLoadResponse. PrivacyVbrSetter and PrivacyVbsSetter write to the matching set
 * endpoint.
 */
package cn.velderio.yueduqi.model.account;

import cn.velderio.net.ApiClient;
import cn.velderio.net.SimpleTask;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

class PrivacyLoader
{
	public PrivacyLoader(Account account, JsonCallback callback)
	{
		this.account = account;
		this.callback = callback;
	}
	
	final void dispatch(boolean success, String message, JSONObject data)
	{
		if (callback != null)
			callback.onResult(success, message, data);
	}
	
	public void requestPrivacy()
	{
		JSONObject p = new JSONObject();
		try
		{
			p.put("token", account.token);
		}
		catch(JSONException e)
		{
			
		}
		ServerUrls.addHeaders(p);
		String x = ServerUrls.getApiUrl("account/get_member_privacy.php");
		ApiClient client = Reader.getInstance().getNetworkHelper();
		// Nothing from the reply is stored; callers read the settings from the data passed to the
		// callback.
		new SimpleTask(x, client, true, p, new PrivacyLoadResponse(this)).start();
	}
	
	final Account account;
	JsonCallback callback;
}
