/*
 * Requests a registration verification code for a phone number and keeps the returned hash_code on
 * the account. RegisterCodeResponse stores the hash before calling notify, so the callback gets
 * the new value. Unlike BindCodeRequester, no token is sent.
 */
package cn.velderio.yueduqi.model.account;

import cn.velderio.net.ApiClient;
import cn.velderio.net.SimpleTask;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterCodeRequester
{
	public RegisterCodeRequester(Account account, String phone, TwoStringCallback callback)
	{
		this.account = account;
		this.phone = phone;
		this.callback = callback;
	}
	
	/**
	 * A null body leaves the earlier verifyHash unchanged.
	 */
	final void storeHashCode(JSONObject data)
	{
		if(data != null)
			account.verifyHash = data.optString("hash_code");
	}
	
	/**
	 * On failure verifyHash keeps its earlier value, and that is what the callback receives.
	 */
	final void notify(boolean success, String message)
	{
		if (callback != null)
			callback.onResult(success, message, account.verifyHash);
	}
	
	public void submit()
	{
		JSONObject p = new JSONObject();
		try
		{
			p.put("phone", phone);
		}
		catch(JSONException e)
		{
			
		}
		ServerUrls.addHeaders(p);
		String x = ServerUrls.getApiUrl("account/get_register_verification_code.php");
		ApiClient client = Reader.getInstance().getNetworkHelper();
		new SimpleTask(x, client, true, p, new RegisterCodeResponse(this)).start();
	}
	
	final Account account;
	String phone;
	TwoStringCallback callback;
}
