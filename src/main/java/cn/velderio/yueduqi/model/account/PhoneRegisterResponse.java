/*
 * Completes phone registration the same way as a login: an accepted body is applied as login data
 * and user info, saved and broadcast. A body that applyLoginResponse rejects gives a fixed
 * parse-failure message.
 */
package cn.velderio.yueduqi.model.account;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;

class PhoneRegisterResponse implements TaskCallback
{

	PhoneRegisterResponse(PhoneRegisterTask task)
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
	
	final PhoneRegisterTask owner;
}
