/*
 * Holds int identifiers for the app's colour resources. A caller resolves an id through the
 * Android Resources API to get the actual colour, because the number here is only the key. Passing
 * it straight to a method that expects an ARGB colour would paint with the id's bits rather than
 * the defined colour. Every constant shares the 0x7f08 prefix.
 */
package cn.velderio.yueduqi;

/**
 * Values fill 0x7f080000 through 0x7f080061 with no gap or repeat, 98 entries in all. The listing
 * is not in numeric order, so the next free id cannot be read off the last line.
 */
public final class R$color {
    /**
     * black starts at 0x7f080020 while its numbered variants are scattered: black_10 is
     * 0x7f080025, after black_50 at 0x7f080023, so the ids do not follow the numeric suffix.
     */
    public static final int black=0x7f080020;
    public static final int black_10=0x7f080025;
    public static final int black_30=0x7f080021;
    public static final int black_40=0x7f080022;
    public static final int black_50=0x7f080023;
    public static final int black_70=0x7f080026;
    public static final int black_90=0x7f080027;
    /**
     * white (0x7f08001f) has a lower id than black (0x7f080020) though it is listed after it.
     */
    public static final int white=0x7f08001f;
    public static final int white_50=0x7f080024;
    public static final int navbar_title_text_color=0x7f080028;
    public static final int color_main_red=0x7f080029;
    public static final int divider_bg=0x7f08002a;
    public static final int bookpost_content_color=0x7f08002b;
    public static final int main_bg=0x7f08002c;
    public static final int color_1=0x7f08002d;
    public static final int color_2=0x7f08002e;
    public static final int color_3=0x7f08002f;
    public static final int color_4=0x7f080030;
    public static final int color_5=0x7f080031;
    public static final int color_6=0x7f080032;
    public static final int color_7=0x7f080033;
    public static final int color_8=0x7f080034;
    public static final int edit_sheet_linearlayout_color=0x7f080035;
    public static final int tab_selected_color=0x7f080036;
    public static final int tab_selected_color_new=0x7f080037;
    public static final int tab_flag_normal=0x7f080038;
    public static final int item_book_name_color=0x7f080039;
    public static final int item_common_text_color=0x7f08003a;
    /**
     * book_info_title_color (0x7f08003c) is listed before book_info_text_btn_color (0x7f08003b).
     * The low 16 bits, 0x3c = 60 and 0x3b = 59, are the entry indexes within the colour type.
     */
    public static final int book_info_title_color=0x7f08003c;
    public static final int book_info_text_btn_color=0x7f08003b;
    public static final int book_info_text_color=0x7f08003d;
    public static final int radiobutton_bg=0x7f08003f;
    public static final int radiobutton_pressed_bg=0x7f080040;
    public static final int activity_background=0x7f08003e;
    public static final int activity_header=0x7f080041;
    public static final int comment_text=0x7f080042;
    public static final int chapter_read_button_bg=0x7f080043;
    public static final int chapter_read_button_bg_pressed=0x7f080044;
    public static final int gray_c8=0x7f080046;
    public static final int jump_bn_pressed=0x7f080047;
    public static final int import_bn_pressed=0x7f080048;
    public static final int book_club_info_vote_view_bg=0x7f080049;
    public static final int book_club_info_list_bg_pressed=0x7f080045;
    public static final int import_bn_not_pressed=0x7f08004a;
    public static final int backGround=0x7f08004b;
    public static final int bn_green=0x7f08004c;
    public static final int personal_message_color=0x7f08004d;
    public static final int menu_text_color=0x7f08004e;
    public static final int common_list_books_bg=0x7f08004f;
    public static final int activity_header_text_color=0x7f080050;
    public static final int common_bn_text_color=0x7f080051;
    public static final int book_list_item_pressed_color=0x7f080052;
    public static final int common_info_text_color=0x7f080053;
    public static final int activity_rank_header_tab_bg=0x7f080054;
    public static final int divider_color=0x7f080055;
    public static final int divider_color_dark=0x7f080056;
    /**
     * The tieba_ group holds the lowest ids, 0x7f080000 through 0x7f08001e, though it is listed
     * after the other colours. Within it, tieba_black (index 0x04) comes before
     * tieba_more_text_color (index 0x03).
     */
    public static final int tieba_red=0x7f080000;
    public static final int tieba_blue=0x7f080001;
    public static final int tieba_white=0x7f080002;
    public static final int tieba_black=0x7f080004;
    public static final int tieba_more_text_color=0x7f080003;
    public static final int tieba_editimage_bar_bg=0x7f080005;
    public static final int tieba_editimage_bg=0x7f080006;
    public static final int tieba_login_bg_color=0x7f080007;
    public static final int tieba_write_color=0x7f080008;
    public static final int tieba_write_hint_color=0x7f080009;
    public static final int tieba_backgroundcolor=0x7f08000a;
    public static final int tieba_gray=0x7f08000b;
    public static final int tieba_more_color=0x7f08000c;
    public static final int tieba_text_hint_color=0x7f08000d;
    public static final int tieba_reg_font_color=0x7f08000e;
    public static final int tieba_tab_hightlight_text_color=0x7f08000f;
    public static final int tieba_tab_text_color=0x7f080010;
    public static final int tieba_read_thread_color=0x7f080011;
    public static final int tieba_beautify_rotate_tab_unchecked_color=0x7f080012;
    public static final int tieba_search_text_title=0x7f080013;
    public static final int tieba_search_text_content=0x7f080014;
    public static final int tieba_search_text_forum=0x7f080015;
    public static final int tieba_pb_more_color=0x7f080016;
    public static final int tieba_blue_day_2=0x7f080017;
    public static final int tieba_gray_day_2=0x7f080018;
    public static final int tieba_gray_day_3=0x7f080019;
    public static final int tieba_gray_3=0x7f08001a;
    public static final int tieba_list_pressed_color_day=0x7f08001b;
    public static final int tieba_flist_item_color_even_day=0x7f08001c;
    public static final int tieba_flist_text_color_day=0x7f08001d;
    public static final int tieba_flist_selected_text_color_day=0x7f08001e;
    /**
     * The ids resume here at 0x7f080057, directly after divider_color_dark at 0x7f080056, and then
     * rise one by one to the last entry at 0x7f080061.
     */
    public static final int umeng_fb_color_btn_pressed=0x7f080057;
    public static final int umeng_fb_color_btn_normal=0x7f080058;
    public static final int tieba_common_image_btn_color=0x7f080059;
    public static final int tieba_frs_good_text_color=0x7f08005a;
    public static final int tieba_main_bottom_button_color=0x7f08005b;
    public static final int tieba_pb_more_text_color=0x7f08005c;
    public static final int tieba_post_image_btn_color=0x7f08005d;
    public static final int tieba_text_black_white_color=0x7f08005e;
    public static final int tieba_text_blue_selector_color=0x7f08005f;
    public static final int tieba_text_blue_white_color=0x7f080060;
    public static final int tieba_text_white_selector_color=0x7f080061;
}
