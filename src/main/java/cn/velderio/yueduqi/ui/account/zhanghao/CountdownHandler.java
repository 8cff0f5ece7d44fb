package cn.velderio.yueduqi.ui.account.zhanghao;

import android.os.Handler;
import android.os.Message;

/**
 * Each message, whatever its contents, is one tick of the resend countdown on the thread that
 * created this handler.
 */
class CountdownHandler extends Handler {

CountdownHandler(ActivityFindPassByVerification_code code) {
		super();
		this.code = code;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		this.code.tickCountdown();
	}

	final ActivityFindPassByVerification_code code;
}
