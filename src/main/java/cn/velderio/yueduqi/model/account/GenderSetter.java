/*
 * Sends a new gender value to the member-info endpoint, nested under user_info alongside the
 * account token, and lets GenderSetResponse apply the returned profile. PhoneBindTask and
 * SignatureSetter use the same endpoint and nesting, each with different user_info keys.
 */
package cn.velderio.yueduqi.model.account;

import cn.velderio.net.ApiClient;
import cn.velderio.net.SimpleTask;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

class GenderSetter
{
	public GenderSetter(Account account, int gender, SaveCallback callback)
	{
		this.account = account;
		this.gender = gender;
		this.callback = callback;
	}
	
	final void notify(boolean success, String message)
	{
		if (callback != null)
			callback.onResult(success, message);
	}
	
	public void submit()
	{
		JSONObject p = new JSONObject();
		JSONObject user_info = new JSONObject();
		try
		{
			p.put("token", account.token);
			// The int is sent as given; no range check is made here.
			user_info.put("gender", gender); 
			p.put("user_info", user_info);
		}
		catch(JSONException e)
		{
			
		}
		ServerUrls.addHeaders(p);
		String x = ServerUrls.getApiUrl("account/set_member_info.php");
		ApiClient client = Reader.getInstance().getNetworkHelper();
		new SimpleTask(x, client, true, p, new GenderSetResponse(this)).start();
	}
	
	final Account account;
	int gender;
	SaveCallback callback;
}
