/*
 * Registers a new account by phone, sending the phone, verification code, gender, name and encoded
 * password to the v2 register endpoint. PhoneRegisterResponse handles the reply like a login, so
 * success leaves the account updated from the login data and saved.
 */
package cn.velderio.yueduqi.model.account;

import cn.velderio.net.ApiClient;
import cn.velderio.net.SimpleTask;
import cn.velderio.util.DateFormatter;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

class PhoneRegisterTask
{

    /**
     * Parameter order differs from field order: gender comes third, after code, and the password
     * comes before the name.
     */
    public PhoneRegisterTask(Account account, String phone, String code, int gender,
                             String pw, String name, ResultListener callback)
    {
    	this.account = account;
        this.gender = gender;
        this.phone = phone;
        this.code = code;
        this.password = pw;
        this.name = name;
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
        	p.put("code", code);
        	p.put("gender", gender);
        	p.put("name", name);
			// Only the password is encoded; the other fields are sent as given.
			p.put("pw", DateFormatter.encode(password));
		}
		catch(JSONException e)
		{
		}
    	ServerUrls.addHeaders(p);
    	String x = ServerUrls.getApiUrl("account/phone_register_v2.php");
    	ApiClient client = Reader.getInstance().getNetworkHelper();
    	new SimpleTask(x, client, true, p, new PhoneRegisterResponse(this)).start();
    }
    
    final Account account;
    private String phone;
    private int gender;
    private String password;
    private String name;
	private String code;
	ResultListener callback;
}
