/*
 * Checks each response entity's Content-Encoding for a gzip element and, on a match, swaps in a
 * GzipEntity wrapping the original; a response with no entity or no encoding passes unchanged.
 */
package cn.velderio.net;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Wraps an entity sent with Content-Encoding gzip in a GzipEntity, so readers get plain bytes.
 */
class ResponseInterceptor implements HttpResponseInterceptor
{
	final ApiClient client;

	ResponseInterceptor(ApiClient newClient)
	{
		this.client = newClient;
	}

	@Override
	public void process(HttpResponse response, HttpContext context)
	{
		HttpEntity entity = response.getEntity();
		if (entity == null)
			return;
		Header encoding = entity.getContentEncoding();
		if (encoding == null)
			return;
		// Content-Encoding may list several elements; the first gzip match, in any letter case,
		// wins, and the return stops it from being wrapped twice.
		for (HeaderElement element : encoding.getElements())
		{
			if ("gzip".equalsIgnoreCase(element.getName()))
			{
				response.setEntity(new GzipEntity(entity));
				return;
			}
		}
	}
}
