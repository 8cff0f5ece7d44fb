/*
 * Reports only the result of the privacy update; unlike the profile setters, it does not apply or
 * save anything on the account.
 */
package cn.velderio.yueduqi.model.account;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;

class PrivacyVbrSetResponse implements TaskCallback
{
	PrivacyVbrSetResponse(PrivacyVbrSetter setter)
    {
	    this.owner = setter;
    }

	@Override
    public void onTaskFinished(ApiTask task)
    {
		if (task.result.success)
		{
			owner.notify(true, null);
		}
		else
			owner.notify(false, task.result.getErrorMessage());
    }
	
	final PrivacyVbrSetter owner;
}
