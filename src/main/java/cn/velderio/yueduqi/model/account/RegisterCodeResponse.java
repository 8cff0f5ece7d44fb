/*
 * Routes the register-code reply. Success stores the hash first and then notifies with no message;
 * failure forwards the error and leaves the hash alone.
 */
package cn.velderio.yueduqi.model.account;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;

class RegisterCodeResponse implements TaskCallback
{
	RegisterCodeResponse(RegisterCodeRequester task)
    {
	    this.owner = task;
    }

	@Override
    public void onTaskFinished(ApiTask task)
    {
		if (task.result.success)
		{
			owner.storeHashCode(task.result.body);
			owner.notify(true, null);
		}
		else
			owner.notify(false, task.result.getErrorMessage());
    }
	
	final RegisterCodeRequester owner;
}
