/*
 * Each method passes its message straight to android.util.Log under the same tag; log writes at
 * verbose level.
 */
package cn.velderio.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log with one tag.
 */
public class AppLog
{
	private static final String TAG = "yueduqi";

	public static void debug(String msg)
	{
		Log.d(TAG, msg);
	}

	public static void info(String msg)
	{
		Log.i(TAG, msg);
	}

	public static void warn(String msg)
	{
		Log.w(TAG, msg);
	}

	public static void error(String msg)
	{
		Log.e(TAG, msg);
	}

	public static void log(String msg)
	{
		Log.v(TAG, msg);
	}

}
