package cn.velderio.net;

import java.io.IOException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

import cn.velderio.util.AppLog;

/**
 * Retries any IOException once: executionCount is 1 after the first failed attempt, so it retries,
 * and 2 after the second, so it stops.
 */
class RetryHandler implements HttpRequestRetryHandler
{
	final ApiClient client;

	RetryHandler(ApiClient newClient)
	{
		this.client = newClient;
	}

	@Override
	public boolean retryRequest(IOException e, int executionCount,
			HttpContext context)
	{
		AppLog.error("executionCount: " + executionCount + ", e: " + e);
		return executionCount < 2;
	}
}
