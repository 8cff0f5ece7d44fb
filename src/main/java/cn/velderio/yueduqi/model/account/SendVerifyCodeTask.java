/*
 * Posts a phone number to the password verification-code endpoint and reports back to a
 * HashCodeCallback. VerifyCodeListener receives the reply, stores the returned hash on the account
 * through storeVerifyHash, and then calls notifyResult.
 */
package cn.velderio.yueduqi.model.account;

import cn.velderio.net.ApiClient;
import cn.velderio.net.SimpleTask;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

class SendVerifyCodeTask {

	final Account account;
	String phone;
	HashCodeCallback callback;

	public SendVerifyCodeTask(Account account, String phone, HashCodeCallback callback) {
		this.account = account;
		this.phone = phone;
		this.callback = callback;
	}

	final void storeVerifyHash(JSONObject data) {
		// A null body keeps the previous hash; a body without "hash_code" stores an empty string.
		if (null != data) this.account.verifyHash = data.optString("hash_code");
	}

	final void notifyResult(boolean result, String error) {
		// The account's current verifyHash is passed even on failure, so it may be one stored by
		// an earlier request.
		if (null != this.callback) this.callback.onResult(result, error, this.account.verifyHash);
	}

	public void send() {
		JSONObject body = new JSONObject();
		try {
			body.put("phone", this.phone);
		} catch (JSONException ignored) {
		}

		// Common headers are merged into the same JSON body after the phone number.
		ServerUrls.addHeaders(body);

		String url = ServerUrls.getApiUrl("account/get_password_verification_code.php");
		ApiClient client = Reader.getInstance().getNetworkHelper();
		SimpleTask task = new SimpleTask(url, client, true, body, new VerifyCodeListener(this));
		task.start();
	}

}
