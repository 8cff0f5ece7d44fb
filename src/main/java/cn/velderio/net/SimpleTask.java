/*
 * Posts params as JSON in one of two ways. With skipAuth they go unchanged through postWithParams;
 * otherwise postWithToken adds the token and re-authenticates on a 401.
 */
package cn.velderio.net;

import org.json.JSONObject;

public class SimpleTask extends ApiTask
{
	private boolean skipAuth;
	private String rawBody;

	public SimpleTask(String url, ApiClient client, boolean skipAuth,
			JSONObject data, TaskCallback listener)
	{
		super(url, client, data, listener);
		this.skipAuth = skipAuth;
	}

	@Override
	protected void performRequest()
	{
		if (this.rawBody != null)
		{
			this.result = this.client.postJson(this, this.url, this.rawBody);
			return;
		}

		if (this.skipAuth)
		{
			this.result = this.client
					.postWithParams(this, this.url, this.params);
			return;
		}

		this.result = this.client.postWithToken(this, this.url, this.params);
	}
}
