/*
 * Runs one request on an AsyncTask background thread and reports it in onPostExecute.
 * doInBackground calls performRequest, which each subclass implements and which must set result,
 * because onPostExecute calls result.updateSuccess. onPostExecute then releases the RequestPool
 * slot and notifies the task's callback, then the static global listener.
 */
package cn.velderio.net;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

import cn.velderio.util.AppLog;

public abstract class ApiTask extends AsyncTask
{

	protected JSONObject params;
	public ApiResponse result;
	protected String url;
	protected ApiClient client;
	public HttpUriRequest request;
	protected TaskCallback callback;
	private RequestPool pool;

	/**
	 * Shared by all tasks and called after each task's own callback.
	 */
	private static TaskCallback globalListener;
	
	public ApiTask(
			String url,
			ApiClient anApiClient,
			TaskCallback listener)
	{
		this.url = url;
		this.client = anApiClient;
		this.callback = listener;
	}

	public ApiTask(
			String url,
			ApiClient anApiClient,
			JSONObject params,
			TaskCallback listener)
	{
		this.url = url;
		this.client = anApiClient;
		this.params = params;
		this.callback = listener;
	}
	
	public static void setGlobalListener(TaskCallback listener)
	{
		globalListener = listener;
	}
	
	
	protected Void runTask(Object... args)
	{
		performRequest();
		return null;
	}

	protected abstract void performRequest();

	public void setPool(RequestPool pool)
	{
		this.pool = pool;
	}

	public String getUrl()
	{
		return url;
	}

	@SuppressLint("NewApi")
	public void start()
	{
		// Below API 11 plain execute is used; from 11 on, the task runs on the shared thread pool
		// instead of the default serial executor.
		if (Build.VERSION.SDK_INT < 11)
			super.execute();
		else
			// executeOnExecutor >= 11
			super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Clearing callback means a finished request no longer notifies it. Aborting request ends a
	 * call that is blocked in the HTTP client.
	 */
	public void cancelRequest()
	{
		super.cancel(true);
		this.callback = null;

		// A task taken off the queue held no slot, so onCancelled has nothing to release.
		if (null != this.pool && this.pool.removeWaiting(this))
			this.pool = null;
		if (null != this.request)
		{
			try
			{
				this.request.abort();
			}
			catch (Exception e)
			{
				AppLog.error(e.toString());
			}
		}
	}
	
	@Override
	protected Object doInBackground(Object... args)
    {
		return runTask(args);
    }

	/**
	 * Frees the pool slot of a cancelled running task so the next queued task can start.
	 */
	@Override
	protected void onCancelled()
	{
		this.request = null;
		if (this.pool != null)
			pool.release(this);
	}
	
	@Override
	protected void onPostExecute(Object unused)
	{
		this.request = null;
		this.result.updateSuccess();
		if (this.result.success)
			AppLog.info("url: " + this.url);
		else
		{
			AppLog.error("url: " + this.url + ", status: " + this.result.statusCode
					+ ", errorCode: " + this.result.errorCode);
		}
		if (this.pool != null)
			pool.release(this);
		if (callback != null)
			callback.onTaskFinished(this);
		
		// 全局回调
		if (globalListener != null)
			globalListener.onTaskFinished(this);

	}
}
