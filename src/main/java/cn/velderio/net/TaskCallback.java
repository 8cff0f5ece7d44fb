/*
 * Notified with the task once it finishes and its result is set.
 */
package cn.velderio.net;

public interface TaskCallback
{
	public abstract void onTaskFinished(ApiTask task);
}
