/*
 * Shows the soft keyboard for the search activity's focus view when a message arrives. It does so
 * only if the activity still exists and its dialog is showing.
 */
package cn.velderio.yueduqi.ui.recommend;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;

class SearchInputHandler extends Handler {
	/**
	 * A weak reference, so queued messages do not keep a finished activity alive; get returns null
	 * once the activity is collected.
	 */
	WeakReference searchRef;
	
	public SearchInputHandler(ActivitySelectBookFromSearch activity) {
		searchRef = new WeakReference(activity);
	}
	
	@Override
	public void handleMessage(Message msg) {
		ActivitySelectBookFromSearch activity = (ActivitySelectBookFromSearch) searchRef.get();
		if (activity != null) {
			if (activity.dialog != null && activity.dialog.isShowing()) {
				InputMethodManager inputManager = 
				        (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(activity.focusView, 0);
			}
		}
	}

}
