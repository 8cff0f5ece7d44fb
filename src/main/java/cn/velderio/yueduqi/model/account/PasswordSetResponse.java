/*
 * On success, replaces the stored password and token with the pw and token values from the reply.
 * It then refreshes auth, saves and broadcasts the change before notifying.
 */
package cn.velderio.yueduqi.model.account;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;

import org.json.JSONObject;

class PasswordSetResponse implements TaskCallback
{
	PasswordSetResponse(PasswordSetter setter)
    {
	    this.owner = setter;
    }

	@Override
    public void onTaskFinished(ApiTask task)
    {
		if (task.result.success)
		{
			JSONObject data = task.result.body;
			owner.account.password = data.optString("pw");
			owner.account.token = data.optString("token");
			// Both fields are assigned before refreshAuth and saveToPrefs run.
			owner.account.refreshAuth();
			owner.account.saveToPrefs();
			owner.account.notifyChanged();
			
			owner.notify(true, null);
		}
		else
			owner.notify(false, task.result.getErrorMessage());
    }

	final PasswordSetter owner;
}
