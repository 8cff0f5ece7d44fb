/*
 * Stand-in for an outside SDK (Umeng analytics). The page-lifecycle calls do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onPause(Context ctx) {
	}

	public static void onResume(Context ctx) {
	}
}
