/*
 * Sends a new signature under user_info, with the account token, to the member-info endpoint, and
 * lets SignatureSetResponse apply and save the returned profile. GenderSetter and PhoneBindTask
 * use the same request shape with other keys.
 */
package cn.velderio.yueduqi.model.account;

import cn.velderio.net.ApiClient;
import cn.velderio.net.SimpleTask;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

class SignatureSetter
{
	public SignatureSetter(Account account, String sign, LoadCallback callback)
	{
		this.account = account;
		this.signature = sign;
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
			// The text is sent as given under the sign key; no length or empty check is made here.
			user_info.put("sign", signature);
			p.put("user_info", user_info);
		}
		catch(JSONException e)
		{
			
		}
		ServerUrls.addHeaders(p);
		String x = ServerUrls.getApiUrl("account/set_member_info.php");
		ApiClient client = Reader.getInstance().getNetworkHelper();
		new SimpleTask(x, client, true, p, new SignatureSetResponse(this)).start();
	}
	
	final Account account;
	String signature;
	LoadCallback callback;
}
