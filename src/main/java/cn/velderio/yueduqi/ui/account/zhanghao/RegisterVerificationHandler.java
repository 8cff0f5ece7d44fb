/*
 * Passes each message, whatever it holds, to the registration code activity's onHandlerMessage on
 * the creating thread's looper.
 */
package cn.velderio.yueduqi.ui.account.zhanghao;

import android.os.Handler;
import android.os.Message;

class RegisterVerificationHandler extends Handler {

RegisterVerificationHandler(ActivityRegisterVerification_code code) {
		super();
		this.code = code;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		this.code.onHandlerMessage();
	}

	final ActivityRegisterVerification_code code;
}
