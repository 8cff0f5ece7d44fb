/*
 * Hands the privacy reply to the loader: the body on success, or the error message with null data.
 * The account itself is not changed.
 */
package cn.velderio.yueduqi.model.account;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;

class PrivacyLoadResponse implements TaskCallback
{
	PrivacyLoadResponse(PrivacyLoader loader)
    {
	    this.owner = loader;
    }

	@Override
    public void onTaskFinished(ApiTask task)
    {
		if (task.result.success)
		{
			owner.dispatch(true, null, task.result.body);
		}
		else
			owner.dispatch(false, task.result.getErrorMessage(), null);
    }
	
	final PrivacyLoader owner;
}
