/*
 * On success, applies the returned user info to the account and saves it, then notifies; failure
 * forwards only the error message.
 */
package cn.velderio.yueduqi.model.account;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;

class NameSetResponse implements TaskCallback
{
	NameSetResponse(NameSetter setter)
    {
	    this.owner = setter;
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
	
	final NameSetter owner;
}
