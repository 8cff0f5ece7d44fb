/*
 * Holds int identifiers for the app's animation resources. Calling code passes them to Android
 * APIs that load an animation by id, and none of the numbers is a value in its own right. Each
 * constant shares the 0x7f04 prefix.
 */
package cn.velderio.yueduqi;

/**
 * Each field is a static final int with a constant initializer, so Java copies the value into
 * every class that reads it. A changed id only reaches those classes once they are recompiled.
 */
public final class R$anim {
    /**
     * Values run from 0x7f040000 to 0x7f040020 with no gap, 33 entries listed in ascending order.
     */
    public static final int act_direct_in=0x7f040000;
    public static final int act_direct_out=0x7f040001;
    public static final int anim_left_in=0x7f040002;
    public static final int anim_left_out=0x7f040003;
    public static final int anim_right_in=0x7f040004;
    public static final int anim_right_out=0x7f040005;
    public static final int anim_stay_300=0x7f040006;
    public static final int anim_stay_50=0x7f040007;
    public static final int anim_stay_500=0x7f040008;
    public static final int anim_top_in=0x7f040009;
    public static final int anim_top_out=0x7f04000a;
    public static final int clubpostinfo_to_commentshow_left_right_in=0x7f04000b;
    public static final int clubpostinfo_to_commentshow_left_right_out=0x7f04000c;
    public static final int commentshow_to_clubpostinfo_left_right_in=0x7f04000d;
    public static final int commentshow_to_clubpostinfo_left_right_out=0x7f04000e;
    public static final int menu_hide=0x7f04000f;
    public static final int menu_show=0x7f040010;
    public static final int tieba_adp_down_to_up=0x7f040011;
    public static final int tieba_adp_up_to_down=0x7f040012;
    public static final int tieba_arrow_down_to_up=0x7f040013;
    public static final int tieba_arrow_up_to_down=0x7f040014;
    public static final int tieba_big_image_anim=0x7f040015;
    public static final int tieba_custom_menu_close=0x7f040016;
    public static final int tieba_custom_menu_open=0x7f040017;
    public static final int tieba_frs_browser_enter=0x7f040018;
    public static final int tieba_no_effect=0x7f040019;
    public static final int tieba_pb_exit_anim=0x7f04001a;
    public static final int tieba_refresh_rotate=0x7f04001b;
    public static final int tieba_sub_pb_enter=0x7f04001c;
    public static final int umeng_fb_slide_in_from_left=0x7f04001d;
    public static final int umeng_fb_slide_in_from_right=0x7f04001e;
    public static final int umeng_fb_slide_out_from_left=0x7f04001f;
    public static final int umeng_fb_slide_out_from_right=0x7f040020;
}
