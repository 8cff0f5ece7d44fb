/*
 * Sets the v_bs privacy value, nested in a privacy object with the account token, on the same
 * endpoint as PrivacyVbrSetter, and only reports the result.
 */
package cn.velderio.yueduqi.model.account;

import cn.velderio.net.ApiClient;
import cn.velderio.net.SimpleTask;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

class PrivacyVbsSetter
{
	public PrivacyVbsSetter(Account account, int vbs, ErrorCallback callback)
	{
		this.account = account;
		this.privacyVbs = vbs;
		this.callback = callback;
	}
	
	/**
	 * The callback's onError receives both outcomes, told apart by the success flag.
	 */
	final void notify(boolean success, String message)
	{
		if (callback != null)
			callback.onError(success, message);
	}
	
	public void submit()
	{
		JSONObject p = new JSONObject();
		JSONObject privacy = new JSONObject();
		try
		{
			p.put("token", account.token);
			// Only v_bs is sent, so this request carries no other privacy key.
			privacy.put("v_bs", privacyVbs);
			p.put("privacy", privacy);
		}
		catch(JSONException e)
		{
			
		}
		ServerUrls.addHeaders(p);
		String x = ServerUrls.getApiUrl("account/set_member_privacy.php");
		ApiClient client = Reader.getInstance().getNetworkHelper();
		new SimpleTask(x, client, true, p, new PrivacyVbsSetResponse(this)).start();
	}
	
	final Account account;
	int privacyVbs;
	ErrorCallback callback;
}
