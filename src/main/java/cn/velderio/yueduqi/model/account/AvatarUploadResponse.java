/*
 * Finishes an avatar upload. On success it merges the reply body into the account, saves it, and
 * copies the uploaded image to the new avatar's path. It then reports the outcome to the uploader.
 */
package cn.velderio.yueduqi.model.account;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.util.io.FileHelper;

import java.io.File;

class AvatarUploadResponse implements TaskCallback
{
	AvatarUploadResponse(AvatarUploader task)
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
	        // A zero avatarId skips both creating the UserAvatar and the file copy.
	        if (0L != owner.account.avatarId)
	        {
	            owner.account.avatar = new UserAvatar(owner.account.avatarId);
	            FileHelper.copyFile(new File(owner.avatarPath), new File(owner.account.avatar.getAvatarPath()));
	        }
		}
		owner.notify(task.result.success, task.result.getErrorMessage());
    }
	
	final AvatarUploader owner;
}
