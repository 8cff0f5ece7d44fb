/*
 * Completes a phone login. The body must pass applyLoginResponse, after which user info is
 * applied, the account saved and listeners told. A body it rejects yields a fixed parse-failure
 * message.
 */
package cn.velderio.yueduqi.model.account;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;

class PhoneLoginResponse implements TaskCallback
{
	PhoneLoginResponse(PhoneLoginTask task)
    {
	    this.owner = task;
    }

	@Override
    public void onTaskFinished(ApiTask task)
    {
		if (task.result.success)
		{
			if (owner.account.applyLoginResponse(task.result.body))
			{
				owner.account.applyUserInfo(task.result.body);
				owner.account.saveToPrefs();
				owner.account.notifyChanged();
				owner.notify(true, null);
			}
			else
				owner.notify(false, "数据解析失败");
		}
		else
			owner.notify(false, task.result.getErrorMessage());
    }

	final PhoneLoginTask owner;
}
