/*
 * Stand-in for an outside SDK (Baidu Tieba forum SDK). Without the service there is no forum:
 * init and setFrom only keep their values, openBar opens nothing, getBarData gives null (which
 * hides the forum entry).
 */
package com.baidu.tiebasdk;

import android.app.Activity;
import android.content.Context;

public class TiebaSDK {

	static Context context;
	static String from;

	public static void init(Context ctx) {
		context = ctx;
	}

	public static void setFrom(String value) {
		from = value;
	}

	public static void openBar(Activity activity, String barName) {
	}

	public static String getBarData(String barName) {
		return null;
	}
}
