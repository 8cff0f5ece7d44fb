/*
 * Runs the login handshake as a task, with url serving as the nonce URL and authrul as the auth
 * URL. configureAndAuthenticate stores these credentials on the shared client before
 * authenticating.
 */
package cn.velderio.net;

import org.json.JSONObject;

public class AuthenticatedTask extends ApiTask
{
	private String authUrl;
	private long mid;
	private String secret;
	private JSONObject params2;

	public AuthenticatedTask(
			String url,
			String authrul,
			ApiClient anApiClient,
			long mid,
			String secret,
			JSONObject params,
			TaskCallback listener)
	{
		super(url, anApiClient, listener);

		this.authUrl = authrul;
		this.mid = mid;
		this.secret = secret;
		this.params2 = params;
	}

	@Override
	protected void performRequest()
	{
		this.result = this.client.configureAndAuthenticate(
				this,
				url,
				this.authUrl,
				this.mid,
				this.secret,
				this.params2);
	}
}
