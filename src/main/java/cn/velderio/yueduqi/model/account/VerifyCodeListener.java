/*
 * Routes the end of the verification-code request back to SendVerifyCodeTask: true with no message
 * on success, otherwise false with the server's error message.
 */
package cn.velderio.yueduqi.model.account;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;

class VerifyCodeListener implements TaskCallback {

	final SendVerifyCodeTask task;

	VerifyCodeListener(SendVerifyCodeTask task) {
		this.task = task;
	}

	@Override
	public void onTaskFinished(ApiTask request) {
		if (request.result.success) {
			// The hash is stored before notifying, so the callback gets the hash from this reply.
			this.task.storeVerifyHash(request.result.body);
			this.task.notifyResult(true, null);
			return;
		}

		this.task.notifyResult(false, request.result.getErrorMessage());
	}
}
