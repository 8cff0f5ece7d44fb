/*
 * On a successful bind, merges the returned user info into the account and saves it before
 * reporting success; failure passes the error message through.
 */
package cn.velderio.yueduqi.model.account;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;

class PhoneBindResponse implements TaskCallback
{
	PhoneBindResponse(PhoneBindTask task)
    {
	    this.owner = task;
    }

	@Override
    public void onTaskFinished(ApiTask task)
    {
		if (task.result.success)
		{
			owner.account.applyUserInfo(task.result.body);
			owner.account.saveToPrefs();
			owner.notify(true, null);
		}
		else
			owner.notify(false, task.result.getErrorMessage());
    }
	
	final PhoneBindTask owner;
}
