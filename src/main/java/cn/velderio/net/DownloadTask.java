/*
 * Downloads url to path through ApiClient.download, optionally resumable and with server-header
 * checking. setProgressListener, given a listener, creates a ProgressHandler on the calling
 * thread. performRequest then passes progress through that handler to the thread and drops the
 * handler when the download ends, so later messages are ignored.
 */
package cn.velderio.net;

import android.annotation.SuppressLint;
import android.os.Handler;

import org.json.JSONObject;

public class DownloadTask extends ApiTask
{
	public final String path;
	ProgressListener progressListener;
	Handler handler;

	private boolean resumable;
	private boolean verifyServer;

	public DownloadTask(
			String url,
			ApiClient anApiClient,
			String path,
			TaskCallback listener)
	{
		super(url, anApiClient, listener);
		this.path = path;
	}

	public DownloadTask(
			String url,
			ApiClient anApiClient,
			String path,
			JSONObject params,
			boolean resumable,
			boolean verifyServer,
			TaskCallback listener)
	{
		super(url, anApiClient, params, listener);
		this.path = path;
		this.resumable = resumable;
		this.verifyServer = verifyServer;
	}

	@Override
	protected void performRequest()
	{
		ProgressListener listener = handler == null ? null
				: new HandlerProgressListener(this);
		result = client.download(
				this,
				url,
				path,
				params,
				resumable,
				verifyServer,
				listener);
		handler = null;
	}

	/**
	 * Call this before the task starts, because performRequest checks handler only once, when it
	 * begins.
	 */
	@SuppressLint("HandlerLeak")
	public void setProgressListener(ProgressListener progressListener)
	{
		this.progressListener = progressListener;
		if ((progressListener != null) && (handler == null))
		{
			handler = new ProgressHandler(this);
		}
	}
}
