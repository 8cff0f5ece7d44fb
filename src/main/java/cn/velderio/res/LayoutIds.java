/*
 * Holds five fixed int identifiers under readable names for code to use instead of raw values.
 */
package cn.velderio.res;

public final class LayoutIds
{
	public static final int just_id = 0x7f03004b;

	public static final int dlg_taskwaiting = 0x7f030048;
	public static final int view_progress_hud = 0x7f0300cd;

	public static final int view_refresh_list_header = 0x7f0300d6;

	public static final int view_load_more = 0x7f0300bd;
}
