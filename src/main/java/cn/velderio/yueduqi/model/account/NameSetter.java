/*
 * Submits a new display name and lets NameSetResponse update the account from the reply. Unlike
 * the member-info setters, it sends no token and puts name at the top level of the request.
 */
package cn.velderio.yueduqi.model.account;

import cn.velderio.net.ApiClient;
import cn.velderio.net.SimpleTask;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

class NameSetter
{
	public NameSetter(Account account, String name, CompletionCallback callback)
	{
		this.account = account;
		this.newName = name;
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
			p.put("name", newName);
		}
		catch(JSONException e)
		{
			
		}
		ServerUrls.addHeaders(p);
		String x = ServerUrls.getApiUrl("set_member_name.php");
		ApiClient client = Reader.getInstance().getNetworkHelper();
		// The third argument is false here, as in PasswordSetter, while the requests that carry a
		// token pass true.
		new SimpleTask(x, client, false, p, new NameSetResponse(this)).start();
	}
	
	final Account account;
	private String newName;
	CompletionCallback callback;
}
