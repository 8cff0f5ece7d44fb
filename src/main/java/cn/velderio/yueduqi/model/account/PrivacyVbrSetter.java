/*
 * Sets the v_br privacy value by posting it inside a privacy object, with the account token, to
 * the privacy endpoint. Only that one key is sent; PrivacyVbsSetter uses the same request shape
 * for v_bs.
 */
package cn.velderio.yueduqi.model.account;

import cn.velderio.net.ApiClient;
import cn.velderio.net.SimpleTask;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

class PrivacyVbrSetter
{
	public PrivacyVbrSetter(Account account, int vbr, ActionListener callback)
	{
		this.account = account;
		this.privacyVbr = vbr;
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
		JSONObject privacy = new JSONObject();
		try
		{
			p.put("token", account.token);
			// The int is sent unchanged under v_br; no range check is done here.
			privacy.put("v_br", privacyVbr);
			p.put("privacy", privacy);
		}
		catch(JSONException e)
		{
			
		}
		ServerUrls.addHeaders(p);
		String x = ServerUrls.getApiUrl("account/set_member_privacy.php");
		ApiClient client = Reader.getInstance().getNetworkHelper();
		new SimpleTask(x, client, true, p, new PrivacyVbrSetResponse(this)).start();
	}
	
	final Account account;
	int privacyVbr;
	ActionListener callback;
}
