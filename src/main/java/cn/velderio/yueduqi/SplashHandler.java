/*
 * On any message, finishes the recorded splash screen instance, if there is one. On API level 5
 * and later, where overridePendingTransition exists, it then plays a slide-out animation with no
 * enter animation.
 */
package cn.velderio.yueduqi;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

class SplashHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		if (ActivitySplashScreen.instance != null) {
			ActivitySplashScreen.instance.finish();
			if (Build.VERSION.SDK_INT >= 5) {
				ActivitySplashScreen.instance.overridePendingTransition(0,
						com.adsmogo.adsmogobanner.R.anim.umeng_xp_cm_ptf_slide_out_to_top);
			}
		}
	}
}
