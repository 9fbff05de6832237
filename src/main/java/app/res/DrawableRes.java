/*
 * Holds one named int constant per drawable name, and other classes read each one directly by
 * field name; there are no methods and no mutable state. The fields are sorted by name as plain
 * character strings, and their values rise strictly in that same order, so no two fields share a
 * value. Each field is a static final int with a literal initializer, so javac copies the number
 * into every class that uses it. Changing a value here therefore reaches a caller only after that
 * caller is recompiled.
 */
package app.res;

/**
 * The class is final and declares no constructor, so the compiler supplies a public no-argument
 * one. Callers only need the static fields and never need an instance.
 */
public final class DrawableRes {

    /**
     * Values rise with position in the list but are not contiguous: this one is 2131230727 and the
     * next is 2131230728, yet no field holds 2131230731. An ID must not be derived by adding an
     * offset to another field; read the named field instead.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;
    public static final int abc_action_bar_item_background_material = 2131230728;
    public static final int abc_btn_borderless_material = 2131230729;
    public static final int abc_btn_check_material = 2131230730;
    /**
     * This frame pair sits at 2131230732 and 2131230733, one apart. abc_btn_check_material, just
     * before it, is at 2131230730, so the pair does not start directly after that field's value.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230732;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230733;
    public static final int abc_btn_colored_material = 2131230734;
    public static final int abc_btn_default_mtrl_shape = 2131230735;
    public static final int abc_btn_radio_material = 2131230736;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230738;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230739;
    /**
     * The two switch frames are adjacent at 2131230740 and 2131230741, even though their name
     * suffixes differ by eleven. The numeric part of a name says nothing about the distance
     * between values.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230740;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230741;
    public static final int abc_cab_background_internal_bg = 2131230742;
    public static final int abc_cab_background_top_material = 2131230743;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230744;
    public static final int abc_control_background_material = 2131230745;
    public static final int abc_dialog_material_background = 2131230746;
    public static final int abc_edit_text_material = 2131230747;
    public static final int abc_ic_ab_back_material = 2131230748;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230749;
    public static final int abc_ic_clear_material = 2131230750;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230751;
    public static final int abc_ic_go_search_api_material = 2131230752;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230753;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230754;
    public static final int abc_ic_menu_overflow_material = 2131230755;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230756;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230757;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230758;
    public static final int abc_ic_search_api_material = 2131230759;
    public static final int abc_ic_voice_search_api_material = 2131230760;
    public static final int abc_item_background_holo_dark = 2131230761;
    public static final int abc_item_background_holo_light = 2131230762;
    public static final int abc_list_divider_material = 2131230763;
    public static final int abc_list_divider_mtrl_alpha = 2131230764;
    public static final int abc_list_focused_holo = 2131230765;
    public static final int abc_list_longpressed_holo = 2131230766;
    public static final int abc_list_pressed_holo_dark = 2131230767;
    public static final int abc_list_pressed_holo_light = 2131230768;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230769;
    public static final int abc_list_selector_background_transition_holo_light = 2131230770;
    public static final int abc_list_selector_disabled_holo_dark = 2131230771;
    public static final int abc_list_selector_disabled_holo_light = 2131230772;
    public static final int abc_list_selector_holo_dark = 2131230773;
    public static final int abc_list_selector_holo_light = 2131230774;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230775;
    public static final int abc_popup_background_mtrl_mult = 2131230776;
    public static final int abc_ratingbar_indicator_material = 2131230777;
    public static final int abc_ratingbar_material = 2131230778;
    public static final int abc_ratingbar_small_material = 2131230779;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230780;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230781;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230782;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230783;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230784;
    public static final int abc_seekbar_thumb_material = 2131230785;
    public static final int abc_seekbar_tick_mark_material = 2131230786;
    public static final int abc_seekbar_track_material = 2131230787;
    public static final int abc_spinner_mtrl_am_alpha = 2131230788;
    public static final int abc_spinner_textfield_background_material = 2131230789;
    /**
     * There is a jump of three here: abc_spinner_textfield_background_material is 2131230789 and
     * this field is 2131230792. This is one more case where the position in the list does not give
     * the value.
     */
    public static final int abc_switch_thumb_material = 2131230792;
    public static final int abc_switch_track_mtrl_alpha = 2131230793;
    public static final int abc_tab_indicator_material = 2131230794;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230795;
    public static final int abc_text_cursor_material = 2131230796;
    /**
     * Another jump: abc_text_cursor_material is 2131230796 and this field is 2131230800. Code that
     * walks a range of values would land on numbers that no field here names.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 2131230800;
    public static final int abc_textfield_default_mtrl_alpha = 2131230801;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230802;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230803;
    public static final int abc_textfield_search_material = 2131230804;
    public static final int abc_vector_test = 2131230805;
    /**
     * The two password fields are adjacent at 2131230809 and 2131230810, because the names sort
     * next to each other.
     */
    public static final int avd_hide_password = 2131230809;
    public static final int avd_show_password = 2131230810;
    public static final int bg_bottom_sheet = 2131230811;
    public static final int bg_chat_tag_label = 2131230812;
    /**
     * The colour-like suffix is part of the name only. The value is 2131230813 and comes from
     * sorted position, like every other field, not from the suffix.
     */
    public static final int bg_circle_fe6b6b = 2131230813;
    public static final int bg_flow_item = 2131230816;
    public static final int bg_order_bg_radis = 2131230820;
    public static final int bg_order_button = 2131230821;
    public static final int bg_order_button_fill = 2131230822;
    public static final int bg_search = 2131230823;
    /**
     * This field and kf_chat_unreadcount (2131231035) have similar names but different values.
     * Passing one where the other is expected selects a different resource, and nothing warns
     * about it.
     */
    public static final int chat_unreadcount = 2131230843;
    public static final int design_bottom_navigation_item_background = 2131230868;
    public static final int design_fab_background = 2131230869;
    public static final int design_ic_visibility = 2131230870;
    public static final int design_ic_visibility_off = 2131230871;
    public static final int design_password_eye = 2131230872;
    public static final int design_snackbar_background = 2131230873;
    public static final int dialog_background = 2131230876;
    /**
     * The forty emoji_kf fields hold the forty consecutive values 2131230879 through 2131230918.
     * The names sort as strings, so the order is 1, 10 to 19, 2, 20 to 29, and so on, not numeric
     * order. Computing emoji_kf_1 + (n - 1) is therefore wrong. For n = 2 it gives 2131230880,
     * which is emoji_kf_10.
     */
    public static final int emoji_kf_1 = 2131230879;
    public static final int emoji_kf_10 = 2131230880;
    public static final int emoji_kf_11 = 2131230881;
    public static final int emoji_kf_12 = 2131230882;
    public static final int emoji_kf_13 = 2131230883;
    public static final int emoji_kf_14 = 2131230884;
    public static final int emoji_kf_15 = 2131230885;
    public static final int emoji_kf_16 = 2131230886;
    public static final int emoji_kf_17 = 2131230887;
    public static final int emoji_kf_18 = 2131230888;
    public static final int emoji_kf_19 = 2131230889;
    /**
     * emoji_kf_2 is 2131230890, one more than emoji_kf_19 at 2131230889. It is not one more than
     * emoji_kf_1. Any lookup by emoji number has to map each number to its named field, for
     * example through an array built from the fields.
     */
    public static final int emoji_kf_2 = 2131230890;
    public static final int emoji_kf_20 = 2131230891;
    public static final int emoji_kf_21 = 2131230892;
    public static final int emoji_kf_22 = 2131230893;
    public static final int emoji_kf_23 = 2131230894;
    public static final int emoji_kf_24 = 2131230895;
    public static final int emoji_kf_25 = 2131230896;
    public static final int emoji_kf_26 = 2131230897;
    public static final int emoji_kf_27 = 2131230898;
    public static final int emoji_kf_28 = 2131230899;
    public static final int emoji_kf_29 = 2131230900;
    public static final int emoji_kf_3 = 2131230901;
    public static final int emoji_kf_30 = 2131230902;
    public static final int emoji_kf_31 = 2131230903;
    public static final int emoji_kf_32 = 2131230904;
    public static final int emoji_kf_33 = 2131230905;
    public static final int emoji_kf_34 = 2131230906;
    public static final int emoji_kf_35 = 2131230907;
    public static final int emoji_kf_36 = 2131230908;
    public static final int emoji_kf_37 = 2131230909;
    public static final int emoji_kf_38 = 2131230910;
    public static final int emoji_kf_39 = 2131230911;
    public static final int emoji_kf_4 = 2131230912;
    public static final int emoji_kf_40 = 2131230913;
    /**
     * From emoji_kf_5 onward the single-digit names come last, so emoji_kf_5 through emoji_kf_9
     * take the top five values of the block, 2131230914 to 2131230918.
     */
    public static final int emoji_kf_5 = 2131230914;
    public static final int emoji_kf_6 = 2131230915;
    public static final int emoji_kf_7 = 2131230916;
    public static final int emoji_kf_8 = 2131230917;
    public static final int emoji_kf_9 = 2131230918;
    /**
     * The next value after the emoji block is 2131230970, well above emoji_kf_9 at 2131230918. The
     * three chip fields are consecutive from there.
     */
    public static final int ic_mtrl_chip_checked_black = 2131230970;
    public static final int ic_mtrl_chip_checked_circle = 2131230971;
    public static final int ic_mtrl_chip_close_circle = 2131230972;
    /**
     * Here the icon_ values start, and they are not consecutive: 2131231004, 2131231006,
     * 2131231007 and 2131231011. Treat each as a separate name and not as a range.
     */
    public static final int icon_back = 2131231004;
    public static final int icon_checkmore = 2131231006;
    public static final int icon_cpmmon_problem_child = 2131231007;
    public static final int icon_shop_close = 2131231011;
    /**
     * This field, 2131231014, and kf_image_download_fail_icon, 2131231074, are different values
     * despite their similar names.
     */
    public static final int image_download_fail_icon = 2131231014;
    /**
     * The kf_ fields, from here down to kf_voice_to_short, hold the ninety consecutive values
     * 2131231018 through 2131231107 with no gaps. Any insert or rename among them would shift the
     * numbering only if all the values were regenerated together.
     */
    public static final int kf_ask_like_icon_liked = 2131231018;
    public static final int kf_bg_my_label_selected = 2131231019;
    public static final int kf_bg_my_label_unselected = 2131231020;
    public static final int kf_btn_recorder_normal = 2131231021;
    public static final int kf_btn_recorder_press = 2131231022;
    public static final int kf_calling_linear = 2131231023;
    public static final int kf_cancel = 2131231024;
    public static final int kf_chat_camera = 2131231025;
    public static final int kf_chat_camera_f = 2131231026;
    public static final int kf_chat_camera_t = 2131231027;
    public static final int kf_chat_failure_msgs = 2131231028;
    public static final int kf_chat_file_download = 2131231029;
    public static final int kf_chat_file_icon = 2131231030;
    public static final int kf_chat_file_icon_from = 2131231031;
    public static final int kf_chat_press_speak_btn = 2131231032;
    public static final int kf_chat_send_btn_selector = 2131231033;
    public static final int kf_chat_tips_bg = 2131231034;
    public static final int kf_chat_unreadcount = 2131231035;
    public static final int kf_chatfrom_bg_normal = 2131231036;
    public static final int kf_chatfrom_voice_playing = 2131231037;
    /**
     * The three frame fields for each voice direction are consecutive: f1 to f3 are 2131231038 to
     * 2131231040 here and 2131231047 to 2131231049 for kf_chatto. The base
     * kf_chatfrom_voice_playing field is the value just before its frames, 2131231037.
     */
    public static final int kf_chatfrom_voice_playing_f1 = 2131231038;
    public static final int kf_chatfrom_voice_playing_f2 = 2131231039;
    public static final int kf_chatfrom_voice_playing_f3 = 2131231040;
    public static final int kf_chatting_setmode_keyboard_btn = 2131231041;
    public static final int kf_chatting_setmode_keyboard_btn_normal = 2131231042;
    public static final int kf_chatting_setmode_keyboard_btn_pressed = 2131231043;
    public static final int kf_chatto_bg_normal = 2131231044;
    public static final int kf_chatto_bg_normal2 = 2131231045;
    public static final int kf_chatto_voice_playing = 2131231046;
    public static final int kf_chatto_voice_playing_f1 = 2131231047;
    public static final int kf_chatto_voice_playing_f2 = 2131231048;
    public static final int kf_chatto_voice_playing_f3 = 2131231049;
    public static final int kf_coner_bg = 2131231050;
    /**
     * kf_d1 and kf_d2 are adjacent values, 2131231051 and 2131231052, because "d1" and "d2" sort
     * before "dialog".
     */
    public static final int kf_d1 = 2131231051;
    public static final int kf_d2 = 2131231052;
    public static final int kf_dialog_loading_bg = 2131231053;
    public static final int kf_face_del_ico_dafeult = 2131231054;
    public static final int kf_face_del_ico_pressed = 2131231055;
    public static final int kf_face_del_icon = 2131231056;
    public static final int kf_head_default_local = 2131231057;
    public static final int kf_head_default_robot = 2131231058;
    public static final int kf_ic_arrow_left = 2131231059;
    public static final int kf_ic_cycle = 2131231060;
    public static final int kf_ic_get_app_grey600_36dp = 2131231061;
    public static final int kf_ic_launcher = 2131231062;
    public static final int kf_icon_chat_emoji_checked = 2131231063;
    public static final int kf_icon_chat_emoji_normal = 2131231064;
    public static final int kf_icon_chat_file = 2131231065;
    public static final int kf_icon_chat_investigate = 2131231066;
    public static final int kf_icon_chat_photo = 2131231067;
    public static final int kf_icon_chat_pic = 2131231068;
    public static final int kf_icon_chat_question = 2131231069;
    public static final int kf_icon_chat_vedio = 2131231070;
    public static final int kf_icon_chat_voice = 2131231071;
    public static final int kf_icon_chattype_add = 2131231072;
    public static final int kf_icon_main_button = 2131231073;
    /**
     * This is a different value from the unprefixed image_download_fail_icon. Each name gives its
     * own number.
     */
    public static final int kf_image_download_fail_icon = 2131231074;
    public static final int kf_input_bar_bg_active = 2131231075;
    public static final int kf_input_bar_bg_normal = 2131231076;
    public static final int kf_investigate_cancel_btn = 2131231077;
    public static final int kf_investigate_edittext = 2131231078;
    public static final int kf_investigate_ok_btn = 2131231079;
    public static final int kf_investigate_select = 2131231080;
    public static final int kf_investigate_unselect = 2131231081;
    public static final int kf_item_viewpager = 2131231082;
    public static final int kf_main_background = 2131231083;
    public static final int kf_offlinedialog_et_bg = 2131231084;
    /**
     * This value, 2131231085, differs from the unprefixed pic_thumb_bg, 2131231159.
     */
    public static final int kf_pic_thumb_bg = 2131231085;
    public static final int kf_radiobutton_selector = 2131231086;
    public static final int kf_recorder = 2131231087;
    public static final int kf_robot_useful_blue = 2131231088;
    public static final int kf_robot_useful_grey = 2131231089;
    public static final int kf_robot_useless_blue = 2131231090;
    public static final int kf_robot_useless_grey = 2131231091;
    public static final int kf_selector_firstmine_text_color = 2131231092;
    public static final int kf_selector_select_my_labels = 2131231093;
    /**
     * kf_v1 to kf_v7 run consecutively from 2131231094 to 2131231100, so here the digit does match
     * the order. This holds only because all seven names are a single digit; a kf_v10 would sort
     * between kf_v1 and kf_v2.
     */
    public static final int kf_v1 = 2131231094;
    public static final int kf_v2 = 2131231095;
    public static final int kf_v3 = 2131231096;
    public static final int kf_v4 = 2131231097;
    public static final int kf_v5 = 2131231098;
    public static final int kf_v6 = 2131231099;
    public static final int kf_v7 = 2131231100;
    /**
     * The anim fields alternate with their _left variants, so kf_v_anim1, kf_v_anim2 and
     * kf_v_anim3 are two apart: 2131231101, 2131231103 and 2131231105. The matching _left value is
     * always the one directly after each.
     */
    public static final int kf_v_anim1 = 2131231101;
    public static final int kf_v_anim1_left = 2131231102;
    public static final int kf_v_anim2 = 2131231103;
    public static final int kf_v_anim2_left = 2131231104;
    public static final int kf_v_anim3 = 2131231105;
    public static final int kf_v_anim3_left = 2131231106;
    public static final int kf_voice_to_short = 2131231107;
    /**
     * After the kf_ block the values jump from 2131231107 to 2131231115. The fields that follow
     * are spread out, with no fixed step between them.
     */
    public static final int marker = 2131231115;
    public static final int mtrl_tabs_default_indicator = 2131231136;
    public static final int navigation_empty_icon = 2131231144;
    /**
     * The notification fields are consecutive from 2131231145 to 2131231156, ending with
     * notify_panel_notification_icon_bg, and they are ordered by full name. That is why
     * notification_bg_low_pressed, 2131231149, comes before notification_bg_normal, 2131231150.
     */
    public static final int notification_action_background = 2131231145;
    public static final int notification_bg = 2131231146;
    public static final int notification_bg_low = 2131231147;
    public static final int notification_bg_low_normal = 2131231148;
    public static final int notification_bg_low_pressed = 2131231149;
    public static final int notification_bg_normal = 2131231150;
    public static final int notification_bg_normal_pressed = 2131231151;
    public static final int notification_icon_background = 2131231152;
    public static final int notification_template_icon_bg = 2131231153;
    public static final int notification_template_icon_low_bg = 2131231154;
    public static final int notification_tile_bg = 2131231155;
    public static final int notify_panel_notification_icon_bg = 2131231156;
    public static final int pic_thumb_bg = 2131231159;
    public static final int progressbar_refresh = 2131231170;
    public static final int setting = 2131231243;
    /**
     * The three timelline_dot fields are consecutive, 2131231274 to 2131231276, and sort as
     * bottom, first, normal, not in any display order.
     */
    public static final int timelline_dot_bottom = 2131231274;
    public static final int timelline_dot_first = 2131231275;
    public static final int timelline_dot_normal = 2131231276;
    public static final int title_bar_back = 2131231277;
    public static final int tooltip_frame_dark = 2131231279;
    public static final int tooltip_frame_light = 2131231280;
    /**
     * The last two fields, 2131231302 and 2131231303, hold the highest values in the class. A new
     * name that sorts after them would take a higher value only if the numbers are regenerated in
     * sorted order like the rest.
     */
    public static final int white_shape_radius = 2131231302;
    public static final int white_shape_radius2 = 2131231303;

}
