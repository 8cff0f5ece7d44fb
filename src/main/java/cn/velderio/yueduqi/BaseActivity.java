package cn.velderio.yueduqi;

import android.app.Activity;

/**
 * Common base of the main tab screens.
 */
public class BaseActivity extends Activity {
}
