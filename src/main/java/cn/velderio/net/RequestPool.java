/*
 * Limits how many ApiTasks run at once. enqueue starts a task while fewer than max are running and
 * queues it otherwise. release, called by a finishing or cancelled task, frees its slot and starts
 * the oldest queued task.
 */
package cn.velderio.net;

import java.util.HashSet;
import java.util.LinkedList;

public class RequestPool
{
	private final HashSet<ApiTask> running;
	private final LinkedList<ApiTask> waiting = new LinkedList<ApiTask>();
	private final int maxConcurrent;

	public RequestPool(int max)
	{
		this.maxConcurrent = max;
		this.running = new HashSet<ApiTask>(maxConcurrent);
	}

	/**
	 * Forgets all tasks without cancelling any.
	 */
	public void clear()
	{
		this.waiting.clear();
		this.running.clear();
	}

	public void enqueue(ApiTask newTask)
	{
		newTask.setPool(this);
		if (this.running.size() < this.maxConcurrent)
		{
			this.running.add(newTask);
			newTask.start();
		}
		else
		{
			this.waiting.add(newTask);
		}
	}

	public int size()
	{
		return this.running.size() + this.waiting.size();
	}

	public boolean removeWaiting(ApiTask task)
	{
		return this.waiting.remove(task);
	}

	public void release(ApiTask finished)
	{
		this.running.remove(finished);
		if (this.waiting.size() != 0)
		{
			ApiTask headOfQueue = this.waiting.removeFirst();
			this.running.add(headOfQueue);
			headOfQueue.start();
		}
	}
}
