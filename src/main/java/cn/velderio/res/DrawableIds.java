/*
 * Holds fixed int identifiers under readable names, in three blank-line groups, with each name
 * mapped to one hexadecimal value.
 */
package cn.velderio.res;

public final class DrawableIds
{
	/**
	 * Values in this first group are not in ascending order, so nothing should rely on their
	 * order.
	 */
	public static final int btn_50_selector = 0x7f020066;
	public static final int btn_70_selector = 0x7f020067;
	public static final int btn_pressed = 0x7f020070;
	public static final int btn_unpressed = 0x7f02007c;
	public static final int blue_arrow = 0x7f020030;
	public static final int ic_action_search = 0x7f0200ac;
	public static final int ic_launcher = 0x7f0200ad;
	public static final int mask = 0x7f0200d3;
	public static final int bottom = 0x7f020065;
	public static final int frame = 0x7f0200a3;

	/**
	 * The two progress_img entries hold adjacent values.
	 */
	public static final int progress_img = 0x7f0200fd;
	public static final int progress_img_small = 0x7f0200fe;

	/**
	 * The btn_style_alert_dialog entries come in normal, pressed and selector variants, except the
	 * cancel pair, which has no pressed entry.
	 */
	public static final int shape_progress_hud = 0x7f02012d;
	public static final int btn_style_alert_dialog_background = 0x7f020071;
	public static final int btn_style_alert_dialog_button_normal = 0x7f020072;
	public static final int btn_style_alert_dialog_button_pressed = 0x7f020073;
	public static final int btn_style_alert_dialog_button_selector = 0x7f020074;
	public static final int btn_style_alert_dialog_special_normal = 0x7f020077;
	public static final int btn_style_alert_dialog_special_pressed = 0x7f020078;
	public static final int btn_style_alert_dialog_special_selector = 0x7f020079;
	public static final int btn_style_alert_dialog_cancel_normal = 0x7f020075;
	public static final int btn_style_alert_dialog_cancel_selector = 0x7f020076;
	public static final int waiting_dlg_animation_pic = 0x7f0202a0;
}
