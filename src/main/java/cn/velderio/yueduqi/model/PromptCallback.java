/*
 * Routes the prompt search reply to its PromptSearcher. On success it parses the prompts and
 * notifies with no error. On failure it notifies with the error message and leaves the prompt list
 * untouched.
 */
package cn.velderio.yueduqi.model;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;

class PromptCallback implements TaskCallback {
	final PromptSearcher searcher;

	PromptCallback(PromptSearcher searcher) {
		this.searcher = searcher;
	}

	@Override
	public void onTaskFinished(ApiTask task) {
		if (task.result.success) {
			searcher.parsePrompts(task.result.body);
			// Success passes a null error string.
			searcher.notifyPrompts(task.result.success, null);
		} else {
			searcher.notifyPrompts(task.result.success, task.result.getErrorMessage());
		}
	}
}
