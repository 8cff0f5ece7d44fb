/*
 * Forwards every message, whatever it holds, to the rebind activity's onHandlerMessage on the
 * creating thread's looper.
 */
package cn.velderio.yueduqi.ui.account.zhanghao;

import android.os.Handler;
import android.os.Message;

class RebindVerificationHandler extends Handler {

RebindVerificationHandler(ActivityRebindByVerification_code ver) {
		super();
		this.ver = ver;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		this.ver.onHandlerMessage();
	}

	final ActivityRebindByVerification_code ver;
}
