/*
 * Fetches the bookshelf list for a given user id and hands the raw JSON body to the callback
 * through BookshelfLoadResponse. It sends no token, and neither this class nor its response
 * changes the account.
 */
package cn.velderio.yueduqi.model.account;

import cn.velderio.net.ApiClient;
import cn.velderio.net.SimpleTask;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

class BookshelfLoader
{
	public BookshelfLoader(Account account, long uid, JsonResponseCallback callback)
	{
		this.account = account;
		this.userId = uid;
		this.callback = callback;
	}
	
	final void dispatch(boolean success, String message, JSONObject data)
	{
		if (callback != null)
			callback.onResult(success, message, data);
	}
	
	public void requestBookshelf()
	{
		JSONObject p = new JSONObject();
		try
		{
			// The id passed to the constructor goes under oid; the account's own id is not used.
			p.put("oid", userId);
		}
		catch(JSONException e)
		{
			
		}
		ServerUrls.addHeaders(p);
		String x = ServerUrls.getApiUrl("account/visit_bookshelf_list.php");
		ApiClient client = Reader.getInstance().getNetworkHelper();
		new SimpleTask(x, client, true, p, new BookshelfLoadResponse(this)).start();
	}
	
	final Account account;
	long userId;
	JsonResponseCallback callback;
}
