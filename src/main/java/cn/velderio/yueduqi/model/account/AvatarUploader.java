/*
 * Builds and starts a multipart request that sends the image at avatarPath to the avatar endpoint,
 * with AvatarUploadResponse handling the reply. The uploader keeps the account and the path so
 * that the response can update the account and copy the same file afterwards.
 */
package cn.velderio.yueduqi.model.account;

import cn.velderio.net.ApiClient;
import cn.velderio.net.BatchRequest;
import cn.velderio.net.FormFile;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

class AvatarUploader
{
	public AvatarUploader(Account account, String path, ErrorListener callback)
	{
		this.account = account;
        this.avatarPath = path;
        this.callback = callback;
	}
	
	/**
	 * Forwards the result to onError for both success and failure, told apart by the flag; a null
	 * listener drops it.
	 */
	final void notify(boolean success, String message)
	{
		if (callback != null)
			callback.onError(success, message);
	}
	
	public void submit()
	{
		// Uploads the avatar image as the form file "avatar"
		JSONObject p = new JSONObject();
		ServerUrls.addHeaders(p);
		String url = ServerUrls.getApiUrl("set_member_avatar.php");
		ApiClient client = Reader.getInstance().getNetworkHelper();
		ArrayList<FormFile> matters = new ArrayList<FormFile>();
		matters.add(new FormFile(new File(avatarPath), "avatar"));
		// The headers are added to p before the request is built, so they travel with the form
		// file.
		new BatchRequest(url, client, matters, p, new AvatarUploadResponse(this)).start();
	}
	
	final Account account;
	String avatarPath;
	ErrorListener callback;
}
