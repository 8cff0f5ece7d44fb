/*
 * Binds a phone number to the account. It sends the number and its verification code under
 * user_info, with the account token, to the member-info endpoint. PhoneBindResponse then applies
 * and saves the returned profile.
 */
package cn.velderio.yueduqi.model.account;

import cn.velderio.net.ApiClient;
import cn.velderio.net.SimpleTask;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

class PhoneBindTask
{
	public PhoneBindTask(Account account, String phone, String code, DataCallback callback)
	{
		this.account = account;
		this.phone = phone;
		this.code = code;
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
			// The token sits at the top level, while phone and code go inside user_info.
			p.put("token", account.token);
			user_info.put("phone", phone);
			user_info.put("code", code); 
			p.put("user_info", user_info);
		}
		catch(JSONException e)
		{
			
		}
		ServerUrls.addHeaders(p);
		String x = ServerUrls.getApiUrl("account/set_member_info.php");
		ApiClient client = Reader.getInstance().getNetworkHelper();
		new SimpleTask(x, client, true, p, new PhoneBindResponse(this)).start();
	}
	
	final Account account;
	String phone;
	String code;
	DataCallback callback;
}
