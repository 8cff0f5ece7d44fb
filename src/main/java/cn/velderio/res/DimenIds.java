/*
 * Holds fixed int identifiers under readable names. The one waiting_dlg entry and the eight
 * action_sheet entries each map a name to a distinct hexadecimal value that code can use instead
 * of the raw number.
 */
package cn.velderio.res;

public final class DimenIds
{
	public static final int waiting_dlg_text_size = 0x7f080007;
	public static final int action_sheet_vg_container_padding_top = 0x7f080008;
	public static final int action_sheet_vg_container_padding_bottom = 0x7f080009;
	public static final int action_sheet_vg_container_padding_left_right = 0x7f08000a;
	public static final int action_sheet_same_type_margin = 0x7f08000b;
	public static final int action_sheet_different_type_margin = 0x7f08000c;
	public static final int action_sheet_bn_height = 0x7f08000d;
	public static final int action_sheet_bn_text_size = 0x7f08000e;
	public static final int action_sheet_message_text_size = 0x7f08000f;
}
