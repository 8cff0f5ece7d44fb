/*
 * Logs in with a phone number and a password, which is sent through DateFormatter.encode.
 * PhoneLoginResponse loads the returned data into the account. No token is sent in this request.
 */
package cn.velderio.yueduqi.model.account;

import cn.velderio.net.ApiClient;
import cn.velderio.net.SimpleTask;
import cn.velderio.util.DateFormatter;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

class PhoneLoginTask
{

	public PhoneLoginTask(Account account, String phone, String pw, ActionCallback callback)
	{
		this.account = account;
        this.phone = phone;
        // The password is kept as given; it is encoded only in submit.
        this.password = pw;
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
		try
		{
			p.put("phone", phone);
			p.put("pw", DateFormatter.encode(password));
		}
		catch(JSONException e)
		{
			
		}
		ServerUrls.addHeaders(p);
		String x = ServerUrls.getApiUrl("phone_login.php");
		ApiClient client = Reader.getInstance().getNetworkHelper();
		new SimpleTask(x, client, true, p, new PhoneLoginResponse(this)).start();
	}
	
	final Account account;
	String phone;
	String password;
	ActionCallback callback;
	
}
