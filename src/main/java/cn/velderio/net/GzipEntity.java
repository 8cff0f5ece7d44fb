/*
 * Wraps an entity so that getContent returns its content decompressed through GZIPInputStream.
 */
package cn.velderio.net;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

class GzipEntity extends HttpEntityWrapper
{
	public GzipEntity(HttpEntity entity)
	{
		super(entity);
	}

	@Override
	public InputStream getContent()
	{
		try
		{
			return new GZIPInputStream(this.wrappedEntity.getContent());
		}
		catch (Throwable e)
		{
			throw sneakyThrow(e);
		}
	}

	/**
	 * Rethrows any exception, checked ones included, without a throws clause; the RuntimeException
	 * return type only lets callers write throw.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t)
			throws T
	{
		throw ((T) t);
	}
}
