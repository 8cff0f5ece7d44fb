/*
 * Handles a login-style reply for a SetPasswordTask. The body must pass applyLoginResponse before
 * user info is applied, saved and broadcast; otherwise a fixed parse-failure message is reported.
 */
package cn.velderio.yueduqi.model.account;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;

class LoginResultHandler implements TaskCallback
{
	LoginResultHandler(SetPasswordTask task)
    {
	    this.task = task;
    }

	@Override
    public void onTaskFinished(ApiTask task)
    {
		// Here task is the ApiTask parameter, while this.task is the owning SetPasswordTask.
		if (task.result.success)
		{
			if (this.task.account.applyLoginResponse(task.result.body))
			{
				this.task.account.applyUserInfo(task.result.body);
				this.task.account.saveToPrefs();
				this.task.account.notifyChanged();
				this.task.notifyResult(true, null);
			}
			else
				this.task.notifyResult(false, "数据解析失败");
		}
		else
		{
			this.task.notifyResult(false, task.result.getErrorMessage());
		}
    }

	final SetPasswordTask task;
}
