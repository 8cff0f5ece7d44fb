package cn.velderio.yueduqi.ui.read;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;

/**
 * Opens the source web page of the current chapter, the "url" of the reply, in the browser.
 */
class ChapterSourceCallback implements TaskCallback {
	final ActivityRead owner;

	ChapterSourceCallback(ActivityRead owner) {
		this.owner = owner;
	}

	@Override
	public void onTaskFinished(ApiTask task) {
		owner.loadingDialog.dismiss();
		owner.httpTask = null;
		String url = task.result.body.optString("url");
		if (task.result.success && !TextUtils.isEmpty(url)) {
			owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} else {
			Toast.makeText(owner, task.result.getErrorMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
