/*
 * Forwards progress to the task's handler as a message with what 0, the total in arg1 and the
 * downloaded bytes in arg2.
 */
package cn.velderio.net;

import android.os.Message;

class HandlerProgressListener implements ProgressListener
{

	final DownloadTask task;

	HandlerProgressListener(DownloadTask task)
	{
		this.task = task;
	}

	@Override
	public void onProgress(int totalBytes, int downloadBytes)
	{
		Message msg = task.handler.obtainMessage(0, totalBytes, downloadBytes);
		msg.sendToTarget();
	}
}
