package cn.velderio.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

/**
 * Base of the local background jobs (file scans, catalog parsing, deletes). Subclasses override
 * the usual AsyncTask callbacks and start the task with start().
 */
public abstract class ScanTaskBase extends AsyncTask
{
	@SuppressLint("NewApi")
	public void start()
	{
		// From API 11, execute() runs tasks one at a time, so the thread pool executor is used to
		// let tasks overlap.
		if (Build.VERSION.SDK_INT < 11)
			super.execute();
		else
			super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
