/*
 * Delivers progress messages to the task's listener on the handler's thread, dropping them once
 * the download has cleared handler.
 */
package cn.velderio.net;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler
{

	final DownloadTask task;

	ProgressHandler(DownloadTask task)
	{
		this.task = task;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if ((task.handler != null) && (task.progressListener != null))
		{
			task.progressListener.onProgress(msg.arg1, msg.arg2);
		}
	}
}
