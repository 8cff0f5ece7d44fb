/*
 * Sends the phone number, the verification code and the password, passed through
 * DateFormatter.encode, to the phone set-password endpoint. The reply goes to a LoginResultHandler
 * built with this task, and results reach the caller through notifyResult.
 */
package cn.velderio.yueduqi.model.account;

import cn.velderio.net.ApiClient;
import cn.velderio.net.SimpleTask;
import cn.velderio.util.DateFormatter;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

class SetPasswordTask {

	final Account account;
	String code;
	String password;
	String phone;
	StatusCallback callback;

	/**
	 * Parameters come in the order phone, code, password, which matches the call in
	 * Account.setPasswordByPhone.
	 */
	public SetPasswordTask(Account account, String phone, String code, String password, StatusCallback callback) {
		this.account = account;
		this.code = code;
		this.password = password;
		this.phone = phone;
		this.callback = callback;
	}

	final void notifyResult(boolean b, String error) {
		// A null callback is allowed; the result is then dropped.
		if (null != this.callback) this.callback.onResult(b, error);
	}

	public void send() {
		JSONObject body = new JSONObject();
		try {
			body.put("phone", this.phone);
			body.put("code", this.code);
			// Only the encoded form is sent; the field keeps the value the caller passed.
			body.put("pw", DateFormatter.encode(this.password));
		} catch (JSONException ignored) {
		}

		ServerUrls.addHeaders(body);

		String url = ServerUrls.getApiUrl("account/phone_set_password.php");
		ApiClient client = Reader.getInstance().getNetworkHelper();

		SimpleTask task = new SimpleTask(url, client, true, body, new LoginResultHandler(this));
		task.start();
	}

}
