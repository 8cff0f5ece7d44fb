/*
 * Adds an Accept-Encoding gzip header to each outgoing request that lacks one.
 */
package cn.velderio.net;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Asks for gzip on every request; ResponseInterceptor unpacks the reply.
 */
class RequestInterceptor implements HttpRequestInterceptor
{
	final ApiClient client;

	RequestInterceptor(ApiClient newClient)
	{
		this.client = newClient;
	}

	@Override
	public void process(HttpRequest request, HttpContext context)
	{
		// A header the caller already set is kept whatever its value, so a request can ask for
		// another encoding instead of gzip.
		if (!request.containsHeader("Accept-Encoding"))
		{
			request.addHeader("Accept-Encoding", "gzip");
		}
	}
}
