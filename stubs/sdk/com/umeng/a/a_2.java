/*
 * Stand-in for an outside SDK (Umeng analytics, obfuscated). The analytics calls do nothing;
 * b(ctx, key) answers the "online parameter" from the system property "online." + key, which is
 * how runs and tests point server, ad_server, chapter_server, file_server, club_server,
 * shareapp... at a loopback stub server. Unset gives null.
 */
package com.umeng.a;

import android.content.Context;

public class a_2 {

	/** onPause. */
	public static void a(Context ctx) {
	}

	/** onResume. */
	public static void b(Context ctx) {
	}

	/** Event. */
	public static void a(Context ctx, String event) {
	}

	/** Event with a label. */
	public static void a(Context ctx, String event, String label) {
	}

	/** Online parameter, or null when unset. */
	public static String b(Context ctx, String key) {
		return System.getProperty("online." + key);
	}
}
