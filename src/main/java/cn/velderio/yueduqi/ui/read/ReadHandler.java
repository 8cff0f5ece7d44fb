package cn.velderio.yueduqi.ui.read;

import android.os.Handler;
import android.os.Message;

/**
 * Lets the screen sleep once no touch or key has come for idleTimeoutMs. It checks every few
 * seconds until the activity drops its handler.
 */
class ReadHandler extends Handler {
	final ActivityRead activity;

	ReadHandler(ActivityRead activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (13 != msg.what || activity.uiHandler == null)
			return;
		if (System.currentTimeMillis() - activity.lastTouchTime > ActivityRead.idleTimeoutMs)
			activity.allowScreenSleep();
		sendEmptyMessageDelayed(13, 5000);
	}
}
