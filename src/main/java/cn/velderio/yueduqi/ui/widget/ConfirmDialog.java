/*
 * Shows a 取消/确定 question as a full-size view added to the activity's root FrameLayout instead of a
 * window. Either button first removes that view and then tells the callback false for 取消 or true
 * for 确定.
 */
package cn.velderio.yueduqi.ui.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.velderio.res.ViewIds;
import cn.velderio.yueduqi.AlertDialogView;
import cn.velderio.yueduqi.AlertLeftClickListener;
import cn.velderio.yueduqi.AlertRightClickListener;

/**
 * A 取消/确定 question laid over the activity's root FrameLayout; either button removes it and
 * then answers the callback.
 */
public class ConfirmDialog implements AlertLeftClickListener, AlertRightClickListener {
	private final AlertDialogView view;
	private final ConfirmCallback callback;

	private ConfirmDialog(Activity activity, String title, String message, ConfirmCallback callback) {
		this.callback = callback;
		// The left button is 取消 and the right is 确定, matching the false and true answers.
		view = new AlertDialogView(activity, title, message, "取消", "确定");
		view.setOnLeftClickListener(this);
		view.setOnRightClickListener(this);
		// Touches outside the buttons stay on the overlay.
		view.setClickable(true);
	}

	/**
	 * The activity's root view, ViewIds.rootView, must be a FrameLayout; the overlay fills it.
	 */
	public static void show(String title, String message, Activity activity, ConfirmCallback callback) {
		ConfirmDialog dialog = new ConfirmDialog(activity, title, message, callback);
		FrameLayout root = (FrameLayout) activity.findViewById(ViewIds.rootView);
		root.addView(dialog.view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * The view is removed before the callback runs, so the callback can open a new question.
	 */
	private void close() {
		((ViewGroup) view.getParent()).removeView(view);
	}

	@Override
	public void onAlertLeftClick(View v) {
		close();
		callback.onConfirm(false);
	}

	@Override
	public void onAlertRightClick(View v) {
		close();
		callback.onConfirm(true);
	}
}
