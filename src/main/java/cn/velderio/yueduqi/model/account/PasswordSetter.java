/*
 * Sends a new password to the password endpoint after passing it through DateFormatter.encode.
 * PasswordSetResponse then stores the pw and token the server returns, not the plain value kept
 * here.
 */
package cn.velderio.yueduqi.model.account;

import cn.velderio.net.ApiClient;
import cn.velderio.net.SimpleTask;
import cn.velderio.util.DateFormatter;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

class PasswordSetter
{
	public PasswordSetter(Account account, String password, RefreshCallback callback)
	{
		this.account = account;
		this.password = password;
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
			// The password is encoded before it is sent
			p.put("pw", DateFormatter.encode(password));
		}
		catch(JSONException e)
		{
			
		}
		ServerUrls.addHeaders(p);
		String x = ServerUrls.getApiUrl("set_member_pw.php");
		ApiClient client = Reader.getInstance().getNetworkHelper();
		// No token is added to the request; like NameSetter, it passes false as the third
		// argument.
		new SimpleTask(x, client, false, p, new PasswordSetResponse(this)).start();
	}
	
	final Account account;
	private String password;
	RefreshCallback callback;
}
