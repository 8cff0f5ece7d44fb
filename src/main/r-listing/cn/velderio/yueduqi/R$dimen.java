/*
 * Holds int identifiers for the app's dimension resources: sizes, paddings, margins and text
 * sizes. Callers turn an id into pixels through the Android Resources API. getDimension returns a
 * float, getDimensionPixelSize rounds to an int and getDimensionPixelOffset truncates, so a
 * dimension that comes to 10.6 pixels gives 10.6, 11 and 10 respectively. Every constant shares
 * the 0x7f07 prefix.
 */
package cn.velderio.yueduqi;

/**
 * Each field is a compile-time constant, so other classes that read it carry a copied value that
 * only a recompile refreshes.
 */
public final class R$dimen {
    /**
     * Ids are listed in groups by use rather than by value. header_height is 0x7f070045, entry 69
     * of this type, while the lowest id, 0x7f070000, belongs to index_width much further down.
     */
    public static final int header_height=0x7f070045;
    public static final int activity_main_tab_height=0x7f070046;
    public static final int text_size_header_title=0x7f070050;
    public static final int activity_header_bn_width=0x7f07004f;
    public static final int activity_header_bn_separater_size=0x7f070051;
    public static final int act_header_bn_text_size=0x7f070052;
    public static final int activity_header_text_size=0x7f070048;
    public static final int common_bn_text_size=0x7f070049;
    public static final int common_bn_padding_left_right=0x7f070047;
    public static final int common_bn_padding_top_bottom=0x7f07004a;
    /**
     * normal_text_size (0x7f07001e) is listed among ids in the 0x7f070070s. A text size resolved
     * with getDimension comes back already scaled to pixels, so passing that float to
     * TextView.setTextSize without a pixel unit would scale it a second time.
     */
    public static final int normal_text_size=0x7f07001e;
    public static final int item_one_line_text_size=0x7f070070;
    public static final int item_one_line_small_text_size=0x7f070072;
    public static final int item_one_line_big_text_size=0x7f070071;
    public static final int item_book_author_text_size=0x7f070073;
    public static final int item_padding_left=0x7f070074;
    public static final int item_padding_right=0x7f070075;
    public static final int item_padding_top=0x7f070076;
    public static final int item_padding_bottom=0x7f070077;
    public static final int item_cover_text_space=0x7f070078;
    /**
     * The search bar entries use 0x7f070079 through 0x7f07007d but are listed in the order 7b, 7d,
     * 7c, 79, 7a.
     */
    public static final int bn_search_width=0x7f07007b;
    public static final int search_bar_padding_top_bottom=0x7f07007d;
    public static final int search_bar_padding_left_right=0x7f07007c;
    public static final int edit_search_key_height=0x7f070079;
    public static final int bn_clear_edit_size=0x7f07007a;
    public static final int dlg_view_padding_left_right=0x7f070087;
    /**
     * read_battery_width and read_battery_height (0x7f07007e and 0x7f07007f) are adjacent. The
     * reading-menu ids that follow are listed as 80, 81, 82, 84, with 83 placed after
     * luminance_set_height.
     */
    public static final int read_battery_width=0x7f07007e;
    public static final int read_battery_height=0x7f07007f;
    public static final int menu_read_bg_bn_size=0x7f070080;
    public static final int read_bottom_expand_height=0x7f070081;
    public static final int progress_set_height=0x7f070082;
    public static final int luminance_set_height=0x7f070084;
    public static final int menu_set_seekbar_left_right_bn_width=0x7f070083;
    public static final int menu_set_seekbar_left_right_bn_height=0x7f070085;
    public static final int read_bottom_text_size=0x7f070086;
    public static final int common_shape_corners=0x7f070064;
    public static final int divider_height=0x7f070067;
    public static final int simple_info_item_height=0x7f070068;
    public static final int simple_info_item_text_size=0x7f070069;
    public static final int item_flag_width=0x7f07006a;
    public static final int item_flag_height=0x7f07006b;
    public static final int item_book_name_size=0x7f07006c;
    public static final int item_common_text_size=0x7f07006d;
    public static final int item_one_line_padding_left=0x7f07006e;
    public static final int item_rank_padding_top_bottom=0x7f07006f;
    public static final int activity_left_right_large_space=0x7f070062;
    public static final int activity_rank_header_tab_height=0x7f070063;
    public static final int activity_content_top_space=0x7f070065;
    public static final int activity_content_left_right_space=0x7f070066;
    public static final int personal_image_size=0x7f070061;
    public static final int personal_text_size=0x7f070058;
    public static final int line_size=0x7f070059;
    public static final int backbutton_margin_left=0x7f07005a;
    public static final int tag_view_margin_left=0x7f07005b;
    public static final int searcher_top=0x7f07005c;
    public static final int searcher_bottom=0x7f07005d;
    public static final int searcher_left=0x7f07005e;
    public static final int searcher_right=0x7f07005f;
    public static final int searcher_height=0x7f070060;
    public static final int personal_message_size=0x7f070036;
    public static final int menu_height=0x7f070040;
    public static final int menu_separate=0x7f070041;
    public static final int menu_icon_width=0x7f070042;
    public static final int menu_icon_height=0x7f070043;
    public static final int menu_text_size=0x7f070044;
    /**
     * This block takes the eight lowest ids, 0x7f070000 through 0x7f070007, each once but listed
     * out of order: 07, 06, 03, 04, 05, 01, 02, 00.
     */
    public static final int waiting_dlg_text_size=0x7f070007;
    public static final int adp_head_view_height=0x7f070006;
    /**
     * iamge_icon_width_height is a single id, 0x7f070003, so a caller that uses it for both width
     * and height gets the same value for each.
     */
    public static final int iamge_icon_width_height=0x7f070003;
    public static final int adp_head_need_refresh_delta=0x7f070004;
    public static final int adp_foot_need_refresh_delta=0x7f070005;
    public static final int ad_image_width=0x7f070001;
    public static final int ad_image_height=0x7f070002;
    public static final int index_width=0x7f070000;
    public static final int img_book_info_cover_width=0x7f070037;
    public static final int img_book_info_cover_height=0x7f070038;
    public static final int book_info_text_size_book_info=0x7f070039;
    public static final int book_info_text_size_title=0x7f07003a;
    public static final int book_info_text_size_intro=0x7f07003b;
    public static final int book_info_common_padding=0x7f07003c;
    public static final int book_info_common_block_space=0x7f07003d;
    public static final int book_info_text_btn_height=0x7f07003e;
    public static final int book_info_text_btn_text_size=0x7f07003f;
    public static final int book_info_btn_height=0x7f070053;
    public static final int big_button_left=0x7f070054;
    public static final int big_button_right=0x7f070055;
    public static final int big_button_height=0x7f070056;
    public static final int error_setting_textsize=0x7f070057;
    public static final int bn_stoke_size=0x7f070025;
    public static final int list_item_cover_width=0x7f07004b;
    public static final int list_item_cover_height=0x7f07004c;
    public static final int list_margin_top=0x7f07004d;
    public static final int seekbar_margin_left_right=0x7f07004e;
    /**
     * The ad_pic and ad_horizontal_scroll entries take 0x7f070010 through 0x7f070015. The scroll
     * image's width id (0x10) is lower than its height id (0x11), the reverse of the listing
     * order.
     */
    public static final int ad_pic_space=0x7f070014;
    public static final int ad_pic_width=0x7f070012;
    public static final int ad_pic_height=0x7f070013;
    public static final int ad_horizontal_scroll_ad_img_height=0x7f070011;
    public static final int ad_horizontal_scroll_ad_img_width=0x7f070010;
    public static final int ad_pic_space_left_right=0x7f070015;
    public static final int navbar_height=0x7f070016;
    public static final int navbar_title_text_size=0x7f070017;
    public static final int navbar_padding_left_right=0x7f070018;
    public static final int navbar_padding_bottom=0x7f070019;
    public static final int navbar_bn_text_size=0x7f07001a;
    public static final int navbar_bn_common_height=0x7f07001b;
    public static final int bookpost_item_left_margin=0x7f07001c;
    public static final int bookpost_item_right_margin=0x7f07001d;
    public static final int bookpost_info_show_paddingleft=0x7f07001f;
    public static final int bookpost_info_show_paddingright=0x7f070020;
    public static final int view_height=0x7f070028;
    public static final int customized_edittext_padding_left=0x7f070027;
    public static final int edit_sheet_zero_margin=0x7f070033;
    public static final int edit_sheet_bn_height=0x7f070034;
    public static final int edit_sheet_bn_text_size=0x7f07002d;
    public static final int edit_sheet_same_type_margin=0x7f070032;
    public static final int edit_sheet_message_text_size=0x7f070035;
    public static final int edit_sheet_vg_container_padding_bottom=0x7f07002e;
    public static final int edit_sheet_linearlayout_padding=0x7f07002f;
    public static final int edit_sheet_vg_container_padding_left_right=0x7f070030;
    public static final int edit_sheet_vg_container_padding_top=0x7f070031;
    public static final int shape_corner=0x7f070023;
    public static final int shape_corner_new=0x7f070024;
    public static final int view_comment_sub_reply_height=0x7f070021;
    public static final int view_comment_replies_paddingleft=0x7f070022;
    public static final int reply_item_margin_bottom=0x7f070026;
    public static final int navigation_bn_width=0x7f07002a;
    public static final int navigation_bn_height=0x7f07002b;
    public static final int navigation_bn_padding_left=0x7f07002c;
    public static final int activity_comment_show_contentll_padding_bottom=0x7f070029;
    /**
     * The action_sheet entries hold 0x7f070008 through 0x7f07000f, one per field, in ascending
     * listing order.
     */
    public static final int action_sheet_vg_container_padding_top=0x7f070008;
    public static final int action_sheet_vg_container_padding_bottom=0x7f070009;
    public static final int action_sheet_vg_container_padding_left_right=0x7f07000a;
    public static final int action_sheet_same_type_margin=0x7f07000b;
    public static final int action_sheet_different_type_margin=0x7f07000c;
    public static final int action_sheet_bn_height=0x7f07000d;
    public static final int action_sheet_bn_text_size=0x7f07000e;
    /**
     * action_sheet_message_text_size, at 0x7f07000f, is entry 15 of the type. The highest id in
     * the class is dlg_view_padding_left_right at 0x7f070087, entry 135.
     */
    public static final int action_sheet_message_text_size=0x7f07000f;
}
