/*
 * Hides the soft keyboard on any touch of the attached view, then lets the view handle the event
 * and returns its result.
 */
package cn.velderio.yueduqi.ui.account.zhanghao;

import android.view.MotionEvent;
import android.view.View;

import cn.velderio.ui.DimenUtil;

class RegisterFinishTouchListener implements View.OnTouchListener {

	RegisterFinishTouchListener(ActivityRegisterFinish finish) {
		this.finish = finish;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		DimenUtil.hideSoftInput(finish);
		return v.onTouchEvent(event);
	}

	final ActivityRegisterFinish finish;
}
