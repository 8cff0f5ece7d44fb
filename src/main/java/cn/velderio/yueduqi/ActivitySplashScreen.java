package cn.velderio.yueduqi;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shown over the tab host at start; SplashHandler finishes it after a moment.
 */
public class ActivitySplashScreen extends Activity {
	static ActivitySplashScreen instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_splash);
		new SplashHandler().sendEmptyMessageDelayed(0, 2000);
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
