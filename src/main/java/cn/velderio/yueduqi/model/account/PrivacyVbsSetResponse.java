/*
 * Reports only the result of the v_bs update, with no message on success; the account is left as
 * it was.
 */
package cn.velderio.yueduqi.model.account;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;

class PrivacyVbsSetResponse implements TaskCallback
{
	PrivacyVbsSetResponse(PrivacyVbsSetter setter)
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

	final PrivacyVbsSetter owner;
}
