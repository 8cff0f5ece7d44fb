package cn.velderio.net;

import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

/**
 * Keeps a pooled connection for the "timeout" the server gives in its Keep-Alive header, in
 * seconds, or for 30 s when it gives none.
 */
class KeepAliveStrategy implements ConnectionKeepAliveStrategy
{
	final ApiClient client;

	KeepAliveStrategy(ApiClient newClient)
	{
		this.client = newClient;
	}

	@Override
	public long getKeepAliveDuration(HttpResponse response, HttpContext context)
	{
		HeaderElementIterator it = new BasicHeaderElementIterator(
				response.headerIterator(HTTP.CONN_KEEP_ALIVE));
		while (it.hasNext())
		{
			HeaderElement element = it.nextElement();
			String value = element.getValue();
			if ((value != null) && "timeout".equalsIgnoreCase(element.getName()))
			{
				try
				{
					return Long.parseLong(value) * 1000L;
				}
				catch (NumberFormatException e)
				{
				}
			}
		}
		return 30000L;
	}
}
