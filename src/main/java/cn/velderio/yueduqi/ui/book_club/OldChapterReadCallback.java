/*
 * Receives the result of a chapter-read request. It acts only while the progress HUD is still up:
 * it dismisses the HUD and then passes the body on or shows the error text.
 */
package cn.velderio.yueduqi.ui.book_club;

import android.widget.Toast;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.ui.widget.ProgressHud;

class OldChapterReadCallback implements TaskCallback {
	final ActivityOldChapterRead activity;

	OldChapterReadCallback(ActivityOldChapterRead activity) {
		this.activity = activity;
	}

	@Override
	public void onTaskFinished(ApiTask request) {
		// If the HUD has already gone, the result is dropped with no toast and no onChapterLoaded
		// call.
		if (ProgressHud.isShowing(activity)) {
			ProgressHud.dismiss(activity);

			if (request.result.success) {
				activity.onChapterLoaded(request.result.body);
			} else {
				Toast.makeText(activity, request.result.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
