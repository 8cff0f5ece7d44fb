/*
 * Holds fixed int identifiers under readable names, so code can refer to them by name instead of
 * by raw hexadecimal value.
 */
package cn.velderio.res;

public final class AttrIds
{
	public static final int is_checked = 0x7f01001d;

	public static final int bottomRes = 0x7f01001e;

	public static final int btnPressedRes = 0x7f01001f;

	public static final int btnUnpressedRes = 0x7f010020;

	public static final int btnFrameRes = 0x7f010021;

	public static final int maskRes = 0x7f010022;

	public static final int ratio = 0x7f010023;
}
