/*
 * Holds integer ids, one public static final int per name. All the values form one sequence from
 * 0x7f090000 to 0x7f090478. The declared values go up by one per field, and the names follow plain
 * character-code order. So a field's value is 0x7f090000 plus its position: ALT is at position 0
 * and zero_corner_chip at position 1144, which gives 1145 ids with no value repeated. Most fields
 * get their value inline. The rest are blank finals that the static block at the end assigns, each
 * value filling the slot its position leaves open.
 */
package app.resource;

/**
 * View id constants.
 */
public final class ResourceIds {

    /**
     * Starting point of the sequence, at position zero. Each later field adds one, so a field's
     * value is 0x7f090000 plus its position in declaration order; for example, as_btn_failure at
     * position 91 gets 0x7f090000 + 0x5b. Inline values like this one are constant expressions, so
     * classes compiled against them copy the number into their own code and must be recompiled if
     * it changes.
     */
    public static final int ALT = 0x7f090000;
    /**
     * Uppercase names come before all lowercase ones because their character codes are lower.
     * Within them, BOTTOM_END precedes BOTTOM_START since 'E' is below 'S', which gives them
     * 0x7f090001 and 0x7f090002.
     */
    public static final int BOTTOM_END = 0x7f090001;
    public static final int BOTTOM_START = 0x7f090002;
    public static final int CTRL = 0x7f090003;
    public static final int FUNCTION = 0x7f090004;
    /**
     * Blank final with no initializer here; the static block assigns 0x7f090005, the slot between
     * FUNCTION at 0x7f090004 and META at 0x7f090006. Since it is not a constant expression, it
     * cannot be a switch case label or an annotation element value, and any read of it goes
     * through class initialization.
     */
    public static final int IP_ok;
    public static final int META = 0x7f090006;
    public static final int NO_DEBUG = 0x7f090007;
    public static final int SHIFT = 0x7f090008;
    public static final int SHOW_ALL = 0x7f090009;
    public static final int SHOW_PATH = 0x7f09000a;
    public static final int SHOW_PROGRESS = 0x7f09000b;
    public static final int SYM = 0x7f09000c;
    public static final int TOP_END = 0x7f09000d;
    public static final int TOP_START = 0x7f09000e;
    /**
     * First lowercase name, at position 15, so its value is 0x7f09000f; every name from here on
     * starts with a lowercase letter.
     */
    public static final int accelerate = 0x7f09000f;
    public static final int accessFailed = 0x7f090010;
    public static final int accessFailedText = 0x7f090011;
    public static final int accessRight = 0x7f090012;
    public static final int accessText = 0x7f090013;
    public static final int accessibility_action_clickable_span = 0x7f090014;
    /**
     * Numbered suffixes sort as text, not as numbers: after _0 and _1 come _10 through _19 at
     * 0x7f090017 to 0x7f090020, then _2 at 0x7f090021, then _20 through _29. Adding a name
     * anywhere in the middle moves every later position up by one, so every inline value and
     * static assignment after it would have to move up by one as well to keep the values distinct.
     */
    public static final int accessibility_custom_action_0 = 0x7f090015;
    public static final int accessibility_custom_action_1 = 0x7f090016;
    public static final int accessibility_custom_action_10 = 0x7f090017;
    public static final int accessibility_custom_action_11 = 0x7f090018;
    public static final int accessibility_custom_action_12 = 0x7f090019;
    public static final int accessibility_custom_action_13 = 0x7f09001a;
    public static final int accessibility_custom_action_14 = 0x7f09001b;
    public static final int accessibility_custom_action_15 = 0x7f09001c;
    public static final int accessibility_custom_action_16 = 0x7f09001d;
    public static final int accessibility_custom_action_17 = 0x7f09001e;
    public static final int accessibility_custom_action_18 = 0x7f09001f;
    public static final int accessibility_custom_action_19 = 0x7f090020;
    /**
     * _2 lands at 0x7f090021 rather than 0x7f090017 because the ten names _10 to _19 sort between
     * it and _1 at 0x7f090016.
     */
    public static final int accessibility_custom_action_2 = 0x7f090021;
    public static final int accessibility_custom_action_20 = 0x7f090022;
    public static final int accessibility_custom_action_21 = 0x7f090023;
    public static final int accessibility_custom_action_22 = 0x7f090024;
    public static final int accessibility_custom_action_23 = 0x7f090025;
    public static final int accessibility_custom_action_24 = 0x7f090026;
    public static final int accessibility_custom_action_25 = 0x7f090027;
    public static final int accessibility_custom_action_26 = 0x7f090028;
    public static final int accessibility_custom_action_27 = 0x7f090029;
    public static final int accessibility_custom_action_28 = 0x7f09002a;
    public static final int accessibility_custom_action_29 = 0x7f09002b;
    /**
     * _3 at 0x7f09002c follows _29. Only _30 and _31 share its prefix, and _4 through _9 then run
     * from 0x7f09002f to 0x7f090034.
     */
    public static final int accessibility_custom_action_3 = 0x7f09002c;
    public static final int accessibility_custom_action_30 = 0x7f09002d;
    public static final int accessibility_custom_action_31 = 0x7f09002e;
    public static final int accessibility_custom_action_4 = 0x7f09002f;
    public static final int accessibility_custom_action_5 = 0x7f090030;
    public static final int accessibility_custom_action_6 = 0x7f090031;
    public static final int accessibility_custom_action_7 = 0x7f090032;
    public static final int accessibility_custom_action_8 = 0x7f090033;
    public static final int accessibility_custom_action_9 = 0x7f090034;
    /**
     * action0 sorts before actionDown because the digit '0' has a lower character code than 'D',
     * so it takes 0x7f090035.
     */
    public static final int action0 = 0x7f090035;
    public static final int actionDown = 0x7f090036;
    public static final int actionDownUp = 0x7f090037;
    public static final int actionUp = 0x7f090038;
    /**
     * Names that go on with '_' come after the camel-case ones, since '_' is above every uppercase
     * letter: actionUp holds 0x7f090038 and action_bar holds 0x7f090039.
     */
    public static final int action_bar = 0x7f090039;
    public static final int action_bar_activity_content = 0x7f09003a;
    public static final int action_bar_container = 0x7f09003b;
    public static final int action_bar_root = 0x7f09003c;
    public static final int action_bar_spinner = 0x7f09003d;
    public static final int action_bar_subtitle = 0x7f09003e;
    public static final int action_bar_title = 0x7f09003f;
    public static final int action_container = 0x7f090040;
    public static final int action_context_bar = 0x7f090041;
    public static final int action_divider = 0x7f090042;
    public static final int action_image = 0x7f090043;
    public static final int action_menu_divider = 0x7f090044;
    public static final int action_menu_presenter = 0x7f090045;
    public static final int action_mode_bar = 0x7f090046;
    public static final int action_mode_bar_stub = 0x7f090047;
    public static final int action_mode_close_button = 0x7f090048;
    public static final int action_settings = 0x7f090049;
    public static final int action_text = 0x7f09004a;
    /**
     * actions sorts after every action_ name because 's' is above '_', so it follows action_text
     * at 0x7f09004a with 0x7f09004b.
     */
    public static final int actions = 0x7f09004b;
    public static final int activity_chooser_view_content = 0x7f09004c;
    public static final int ad_frame_easy_photos = 0x7f09004d;
    public static final int add = 0x7f09004e;
    public static final int adjust_height = 0x7f09004f;
    public static final int adjust_width = 0x7f090050;
    public static final int alertTitle = 0x7f090051;
    public static final int aligned = 0x7f090052;
    public static final int all = 0x7f090053;
    public static final int allStates = 0x7f090054;
    public static final int always = 0x7f090055;
    public static final int animateToEnd = 0x7f090056;
    public static final int animateToStart = 0x7f090057;
    public static final int antiClockwise = 0x7f090058;
    public static final int anticipate = 0x7f090059;
    public static final int asConfigured = 0x7f09005a;
    /**
     * Worked check of the position rule: 91 fields come before this one, and 91 is 0x5b, which
     * matches the declared 0x7f09005b.
     */
    public static final int as_btn_failure = 0x7f09005b;
    public static final int as_btn_success = 0x7f09005c;
    public static final int as_status = 0x7f09005d;
    public static final int async = 0x7f09005e;
    public static final int at_cancel_view = 0x7f09005f;
    public static final int auto = 0x7f090060;
    public static final int autoComplete = 0x7f090061;
    public static final int autoCompleteToEnd = 0x7f090062;
    public static final int autoCompleteToStart = 0x7f090063;
    public static final int auto_focus = 0x7f090064;
    public static final int aw_iv_image = 0x7f090065;
    public static final int aw_rl_float = 0x7f090066;
    /**
     * Blank final; the static block gives it 0x7f090067, one past aw_rl_float. aw_tv_right2 takes
     * 0x7f090068, which leaves back at 0x7f090069.
     */
    public static final int aw_tv_right;
    public static final int aw_tv_right2;
    public static final int back = 0x7f090069;
    public static final int back_ibtn = 0x7f09006a;
    public static final int back_item = 0x7f09006b;
    public static final int bar_bottom = 0x7f09006c;
    public static final int barrier = 0x7f09006d;
    public static final int baseline = 0x7f09006e;
    public static final int beginOnFirstDraw = 0x7f09006f;
    public static final int beginning = 0x7f090070;
    public static final int bestChoice = 0x7f090071;
    public static final int blocking = 0x7f090072;
    public static final int bottom = 0x7f090073;
    /**
     * Set to 0x7f090074 in the static block. bottomNaView sits between bottom at 0x7f090073 and
     * bottom_line at 0x7f090075 because 'N' is below '_'.
     */
    public static final int bottomNaView;
    public static final int bottom_line = 0x7f090075;
    public static final int bottom_nar_bar = 0x7f090076;
    public static final int bounce = 0x7f090077;
    public static final int bounceBoth = 0x7f090078;
    public static final int bounceEnd = 0x7f090079;
    public static final int bounceStart = 0x7f09007a;
    public static final int btnCheck = 0x7f09007b;
    public static final int btnOk = 0x7f09007c;
    public static final int btn_23 = 0x7f09007d;
    public static final int btn_24 = 0x7f09007e;
    public static final int btn_32 = 0x7f09007f;
    public static final int btn_33 = 0x7f090080;
    /**
     * The static block assigns 0x7f090081. btn_back2 just below is inline at 0x7f090082, so a
     * blank final and an inline field with the same prefix still take adjacent values.
     */
    public static final int btn_back;
    public static final int btn_back2 = 0x7f090082;
    public static final int btn_cancel = 0x7f090083;
    public static final int btn_commit = 0x7f090084;
    /**
     * Gets 0x7f090085 from the static block, between btn_commit at 0x7f090084 and button at
     * 0x7f090086.
     */
    public static final int btn_image_right;
    public static final int button = 0x7f090086;
    public static final int buttonPanel = 0x7f090087;
    public static final int button_cancel = 0x7f090088;
    public static final int button_confirm = 0x7f090089;
    public static final int cache_measures = 0x7f09008a;
    public static final int callMeasure = 0x7f09008b;
    public static final int call_return = 0x7f09008c;
    public static final int call_return_linear = 0x7f09008d;
    public static final int camera_preview_layout = 0x7f09008e;
    public static final int cancel = 0x7f09008f;
    public static final int cancel_action = 0x7f090090;
    public static final int cancel_button = 0x7f090091;
    public static final int cancel_linear = 0x7f090092;
    public static final int cancle_button = 0x7f090093;
    public static final int captCha = 0x7f090094;
    public static final int captcha_view = 0x7f090095;
    public static final int carryVelocity = 0x7f090096;
    public static final int cb_fir_remember_password = 0x7f090097;
    public static final int cb_original = 0x7f090098;
    public static final int cb_remember_password = 0x7f090099;
    public static final int center = 0x7f09009a;
    public static final int center_horizontal = 0x7f09009b;
    public static final int center_vertical = 0x7f09009c;
    public static final int chain = 0x7f09009d;
    public static final int chain2 = 0x7f09009e;
    public static final int chains = 0x7f09009f;
    /**
     * chart_ names come before chat_ names because 'r' is below 't'. That is why chart_content_lin
     * takes 0x7f0900a0, ahead of chat_content_iv at 0x7f0900a3.
     */
    public static final int chart_content_lin = 0x7f0900a0;
    public static final int chart_from_container = 0x7f0900a1;
    public static final int chart_to_container = 0x7f0900a2;
    public static final int chat_content_iv = 0x7f0900a3;
    public static final int chat_content_iv_download = 0x7f0900a4;
    public static final int chat_content_pb_progress = 0x7f0900a5;
    public static final int chat_content_tv = 0x7f0900a6;
    public static final int chat_content_tv_name = 0x7f0900a7;
    public static final int chat_content_tv_size = 0x7f0900a8;
    public static final int chat_content_tv_status = 0x7f0900a9;
    public static final int chat_edittext_layout = 0x7f0900aa;
    public static final int chat_emoji_checked = 0x7f0900ab;
    public static final int chat_emoji_normal = 0x7f0900ac;
    public static final int chat_emoji_vPager = 0x7f0900ad;
    public static final int chat_face_container = 0x7f0900ae;
    public static final int chat_from_layout_img = 0x7f0900af;
    public static final int chat_input = 0x7f0900b0;
    public static final int chat_investigate_ll = 0x7f0900b1;
    public static final int chat_iv_image_face = 0x7f0900b2;
    public static final int chat_iv_image_more = 0x7f0900b3;
    public static final int chat_iv_robot_useful = 0x7f0900b4;
    public static final int chat_iv_robot_useless = 0x7f0900b5;
    public static final int chat_list = 0x7f0900b6;
    public static final int chat_ll_robot_useful = 0x7f0900b7;
    public static final int chat_ll_robot_useless = 0x7f0900b8;
    public static final int chat_more = 0x7f0900b9;
    public static final int chat_more_container = 0x7f0900ba;
    public static final int chat_more_vPager = 0x7f0900bb;
    public static final int chat_press_to_speak = 0x7f0900bc;
    public static final int chat_queue_ll = 0x7f0900bd;
    public static final int chat_queue_tv = 0x7f0900be;
    public static final int chat_rl_robot = 0x7f0900bf;
    public static final int chat_rl_robot_result = 0x7f0900c0;
    public static final int chat_send = 0x7f0900c1;
    public static final int chat_set_mode_keyboard = 0x7f0900c2;
    public static final int chat_set_mode_voice = 0x7f0900c3;
    public static final int chat_title = 0x7f0900c4;
    public static final int chat_to_layout_img = 0x7f0900c5;
    public static final int chat_to_text_layout = 0x7f0900c6;
    public static final int chat_tv_back = 0x7f0900c7;
    public static final int chat_tv_convert = 0x7f0900c8;
    public static final int chat_tv_robot_result = 0x7f0900c9;
    public static final int chat_tv_robot_useful = 0x7f0900ca;
    public static final int chat_tv_robot_useless = 0x7f0900cb;
    public static final int chat_webview = 0x7f0900cc;
    /**
     * chatfrom_tv_name follows every chat_ name since '_' is below 'f', so it takes 0x7f0900cd,
     * right after chat_webview at 0x7f0900cc.
     */
    public static final int chatfrom_tv_name = 0x7f0900cd;
    public static final int chatting_avatar_iv = 0x7f0900ce;
    public static final int chatting_content_itv = 0x7f0900cf;
    public static final int chatting_state_iv = 0x7f0900d0;
    public static final int chatting_time_tv = 0x7f0900d1;
    public static final int chatting_unread_flag = 0x7f0900d2;
    public static final int chatting_voice_anim = 0x7f0900d3;
    public static final int chatting_voice_play_anim_tv = 0x7f0900d4;
    public static final int chatting_voice_second_tv = 0x7f0900d5;
    public static final int chatting_withdraw_tv = 0x7f0900d6;
    public static final int chatto_content_layout = 0x7f0900d7;
    public static final int checkbox = 0x7f0900d8;
    public static final int checked = 0x7f0900d9;
    public static final int chinese = 0x7f0900da;
    public static final int chip = 0x7f0900db;
    public static final int chip1 = 0x7f0900dc;
    public static final int chip2 = 0x7f0900dd;
    public static final int chip3 = 0x7f0900de;
    public static final int chip_group = 0x7f0900df;
    public static final int chronometer = 0x7f0900e0;
    public static final int clear_text = 0x7f0900e1;
    public static final int clip_horizontal = 0x7f0900e2;
    public static final int clip_vertical = 0x7f0900e3;
    public static final int clockwise = 0x7f0900e4;
    public static final int close_item = 0x7f0900e5;
    public static final int closest = 0x7f0900e6;
    public static final int collapseActionView = 0x7f0900e7;
    public static final int column = 0x7f0900e8;
    public static final int column_reverse = 0x7f0900e9;
    public static final int commom_exit = 0x7f0900ea;
    public static final int commom_refresh = 0x7f0900eb;
    public static final int common_minisize = 0x7f0900ec;
    public static final int common_rule = 0x7f0900ed;
    public static final int confirmButton = 0x7f0900ee;
    public static final int confirm_button = 0x7f0900ef;
    public static final int constraint = 0x7f0900f0;
    /**
     * The static block assigns 0x7f0900f1. It follows constraint at 0x7f0900f0 because a longer
     * name with the same start sorts after the shorter one, and it stays ahead of container
     * because 's' is below 't'.
     */
    public static final int constraintLayout;
    public static final int container = 0x7f0900f2;
    public static final int content = 0x7f0900f3;
    public static final int contentPanel = 0x7f0900f4;
    /**
     * Assigned 0x7f0900f5 in the static block. It follows contentPanel at 0x7f0900f4 because 'T'
     * is above 'P', and it comes before continuousVelocity at 0x7f0900f6.
     */
    public static final int contentTv;
    public static final int continuousVelocity = 0x7f0900f6;
    public static final int controls_shadow = 0x7f0900f7;
    public static final int controls_wrapper = 0x7f0900f8;
    public static final int coordinator = 0x7f0900f9;
    public static final int cos = 0x7f0900fa;
    /**
     * The four count_ fields are adjacent blank finals. The static block gives them 0x7f0900fb to
     * 0x7f0900fe in the same order as they are declared here.
     */
    public static final int count_point;
    public static final int count_progress;
    public static final int count_title;
    public static final int count_view;
    /**
     * country_code at 0x7f0900ff is the last value before the third hex digit changes;
     * country_name moves on to 0x7f090100, still one step later.
     */
    public static final int country_code = 0x7f0900ff;
    public static final int country_name = 0x7f090100;
    public static final int currentState = 0x7f090101;
    public static final int custom = 0x7f090102;
    public static final int customPanel = 0x7f090103;
    public static final int cut = 0x7f090104;
    public static final int dark = 0x7f090105;
    public static final int date_picker_actions = 0x7f090106;
    public static final int decelerate = 0x7f090107;
    public static final int decelerateAndComplete = 0x7f090108;
    public static final int decode = 0x7f090109;
    public static final int decode_failed = 0x7f09010a;
    public static final int decode_succeeded = 0x7f09010b;
    public static final int decor_content_parent = 0x7f09010c;
    public static final int defalutWebview = 0x7f09010d;
    public static final int default_activity_button = 0x7f09010e;
    public static final int degree_seek_bar = 0x7f09010f;
    public static final int deltaRelative = 0x7f090110;
    public static final int dependency_ordering = 0x7f090111;
    public static final int design_bottom_sheet = 0x7f090112;
    public static final int design_menu_item_action_area = 0x7f090113;
    public static final int design_menu_item_action_area_stub = 0x7f090114;
    public static final int design_menu_item_text = 0x7f090115;
    public static final int design_navigation_view = 0x7f090116;
    public static final int dialog_bt_confirm = 0x7f090117;
    public static final int dialog_button = 0x7f090118;
    public static final int dialog_cancel = 0x7f090119;
    public static final int dialog_loading_img = 0x7f09011a;
    public static final int dialog_loading_text = 0x7f09011b;
    public static final int dialog_material_tv_cancel = 0x7f09011c;
    public static final int dialog_material_tv_confirm = 0x7f09011d;
    public static final int dialog_material_tv_content = 0x7f09011e;
    public static final int dialog_material_tv_title = 0x7f09011f;
    public static final int dialog_recorder_iv_rd = 0x7f090120;
    public static final int dialog_recorder_iv_voice = 0x7f090121;
    public static final int dialog_recorder_tv = 0x7f090122;
    public static final int dialog_recorder_tv_time = 0x7f090123;
    public static final int dimensions = 0x7f090124;
    public static final int direct = 0x7f090125;
    public static final int direct_seeding = 0x7f090126;
    public static final int direct_seeding_linear = 0x7f090127;
    public static final int disableHome = 0x7f090128;
    public static final int disableIntraAutoTransition = 0x7f090129;
    public static final int disablePostScroll = 0x7f09012a;
    public static final int disableScroll = 0x7f09012b;
    public static final int dr_recyclerview = 0x7f09012c;
    public static final int dragAnticlockwise = 0x7f09012d;
    public static final int dragClockwise = 0x7f09012e;
    public static final int dragDown = 0x7f09012f;
    public static final int dragEnd = 0x7f090130;
    public static final int dragLeft = 0x7f090131;
    public static final int dragRight = 0x7f090132;
    public static final int dragStart = 0x7f090133;
    public static final int dragUp = 0x7f090134;
    public static final int dropdown_menu = 0x7f090135;
    public static final int easeIn = 0x7f090136;
    public static final int easeInOut = 0x7f090137;
    public static final int easeOut = 0x7f090138;
    public static final int east = 0x7f090139;
    public static final int edit_query = 0x7f09013a;
    public static final int elv_test = 0x7f09013b;
    public static final int encode_failed = 0x7f09013c;
    public static final int encode_succeeded = 0x7f09013d;
    public static final int end = 0x7f09013e;
    public static final int end_padder = 0x7f09013f;
    public static final int english = 0x7f090140;
    public static final int enterAlways = 0x7f090141;
    public static final int enterAlwaysCollapsed = 0x7f090142;
    public static final int erp_field_data_et_value = 0x7f090143;
    public static final int erp_field_data_tv_name = 0x7f090144;
    /**
     * Inline at 0x7f090145. The et_ names after it mix blank finals and inline values: et_code to
     * et_phone get 0x7f090146 to 0x7f090149 from the static block, while et_seach_fragment and
     * et_search are inline at 0x7f09014a and 0x7f09014b.
     */
    public static final int et = 0x7f090145;
    public static final int et_code;
    public static final int et_login_enterprise_code;
    public static final int et_password;
    public static final int et_phone;
    public static final int et_seach_fragment = 0x7f09014a;
    public static final int et_search = 0x7f09014b;
    /**
     * et_set_new_password, et_sms_code and et_start_pic take 0x7f09014c to 0x7f09014e from the
     * static block. Then et_text is inline at 0x7f09014f and et_username is assigned 0x7f090150.
     */
    public static final int et_set_new_password;
    public static final int et_sms_code;
    public static final int et_start_pic;
    public static final int et_text = 0x7f09014f;
    public static final int et_username;
    public static final int exitUntilCollapsed = 0x7f090151;
    public static final int expand_activities_button = 0x7f090152;
    public static final int expanded_menu = 0x7f090153;
    public static final int fab = 0x7f090154;
    public static final int fab_camera = 0x7f090155;
    public static final int fade = 0x7f090156;
    public static final int file_icon = 0x7f090157;
    public static final int fill = 0x7f090158;
    public static final int fill_horizontal = 0x7f090159;
    public static final int fill_vertical = 0x7f09015a;
    public static final int filled = 0x7f09015b;
    public static final int first_image = 0x7f09015c;
    public static final int fitToContents = 0x7f09015d;
    public static final int fixed = 0x7f09015e;
    public static final int fl_camera = 0x7f09015f;
    public static final int fl_fragment = 0x7f090160;
    /**
     * fl_location, fl_seach and fl_show are blank finals assigned 0x7f090161 to 0x7f090163. They
     * sit between fl_fragment at 0x7f090160 and flash_button at 0x7f090164, since '_' is below
     * 'a'.
     */
    public static final int fl_location;
    public static final int fl_seach;
    public static final int fl_show;
    public static final int flash_button = 0x7f090164;
    public static final int flash_ibtn = 0x7f090165;
    public static final int flex_end = 0x7f090166;
    public static final int flex_start = 0x7f090167;
    public static final int flip = 0x7f090168;
    public static final int floating = 0x7f090169;
    public static final int fm_google_map = 0x7f09016a;
    public static final int folder_list = 0x7f09016b;
    public static final int forever = 0x7f09016c;
    public static final int fp_tv_title = 0x7f09016d;
    public static final int fragment_container = 0x7f09016e;
    public static final int fragment_container_view_tag = 0x7f09016f;
    public static final int fragment_preview = 0x7f090170;
    public static final int frost = 0x7f090171;
    public static final int gallery_tv = 0x7f090172;
    public static final int ghost_view = 0x7f090173;
    public static final int ghost_view_holder = 0x7f090174;
    public static final int glide_custom_view_target_tag = 0x7f090175;
    public static final int gone = 0x7f090176;
    public static final int google_location = 0x7f090177;
    public static final int graph = 0x7f090178;
    public static final int graph_wrap = 0x7f090179;
    public static final int gridloyout = 0x7f09017a;
    public static final int gridview = 0x7f09017b;
    public static final int group_divider = 0x7f09017c;
    public static final int grouping = 0x7f09017d;
    public static final int groups = 0x7f09017e;
    public static final int guideline = 0x7f09017f;
    public static final int guideline2 = 0x7f090180;
    public static final int guideline3 = 0x7f090181;
    public static final int hideable = 0x7f090182;
    public static final int home = 0x7f090183;
    public static final int homeAsUp = 0x7f090184;
    public static final int homeMask = 0x7f090185;
    public static final int honorRequest = 0x7f090186;
    public static final int horizontal_only = 0x7f090187;
    public static final int hybrid = 0x7f090188;
    public static final int ic_close = 0x7f090189;
    public static final int icon = 0x7f09018a;
    public static final int icon_group = 0x7f09018b;
    public static final int icon_only = 0x7f09018c;
    public static final int id_btn_submit = 0x7f09018d;
    public static final int id_dialog_loading_msg = 0x7f09018e;
    public static final int id_et_content = 0x7f09018f;
    public static final int ifRoom = 0x7f090190;
    public static final int ignore = 0x7f090191;
    public static final int ignoreRequest = 0x7f090192;
    public static final int image = 0x7f090193;
    public static final int image_btn_save = 0x7f090194;
    public static final int image_view_crop = 0x7f090195;
    public static final int image_view_logo = 0x7f090196;
    public static final int image_view_state_aspect_ratio = 0x7f090197;
    public static final int image_view_state_rotate = 0x7f090198;
    public static final int image_view_state_scale = 0x7f090199;
    public static final int imgCycle = 0x7f09019a;
    public static final int immediateStop = 0x7f09019b;
    public static final int included = 0x7f09019c;
    public static final int info = 0x7f09019d;
    public static final int inscriptionTv = 0x7f09019e;
    public static final int investigate_btn_ll = 0x7f09019f;
    public static final int investigate_cancel_btn = 0x7f0901a0;
    public static final int investigate_et = 0x7f0901a1;
    public static final int investigate_item_tv_name = 0x7f0901a2;
    public static final int investigate_list = 0x7f0901a3;
    public static final int investigate_list_tv_name = 0x7f0901a4;
    public static final int investigate_rg = 0x7f0901a5;
    public static final int investigate_save_btn = 0x7f0901a6;
    public static final int investigate_second_tg = 0x7f0901a7;
    public static final int investigate_tag_ll = 0x7f0901a8;
    public static final int investigate_title = 0x7f0901a9;
    public static final int invisible = 0x7f0901aa;
    public static final int inviteLeavemsgTip = 0x7f0901ab;
    public static final int italic = 0x7f0901ac;
    public static final int item_home = 0x7f0901ad;
    public static final int item_iv_face = 0x7f0901ae;
    public static final int item_iv_more_img = 0x7f0901af;
    public static final int item_iv_more_linear = 0x7f0901b0;
    public static final int item_iv_more_text = 0x7f0901b1;
    public static final int item_linear_face = 0x7f0901b2;
    public static final int item_message = 0x7f0901b3;
    public static final int item_mine = 0x7f0901b4;
    public static final int item_touch_helper_previous_elevation = 0x7f0901b5;
    public static final int ivEditor = 0x7f0901b6;
    public static final int ivImage = 0x7f0901b7;
    public static final int ivPicture = 0x7f0901b8;
    public static final int ivPlay = 0x7f0901b9;
    public static final int iv_album_cover = 0x7f0901ba;
    public static final int iv_album_items = 0x7f0901bb;
    /**
     * iv_back and iv_back2 are both blank finals, assigned 0x7f0901bc and 0x7f0901bd; the shorter
     * name sorts first.
     */
    public static final int iv_back;
    public static final int iv_back2;
    public static final int iv_bg = 0x7f0901be;
    public static final int iv_black = 0x7f0901bf;
    public static final int iv_blue = 0x7f0901c0;
    public static final int iv_bottom_close = 0x7f0901c1;
    public static final int iv_child_img = 0x7f0901c2;
    public static final int iv_clear = 0x7f0901c3;
    public static final int iv_corner = 0x7f0901c4;
    public static final int iv_cpmmon_problem_child = 0x7f0901c5;
    public static final int iv_cyan = 0x7f0901c6;
    public static final int iv_delete = 0x7f0901c7;
    public static final int iv_finish = 0x7f0901c8;
    public static final int iv_flip = 0x7f0901c9;
    public static final int iv_gray = 0x7f0901ca;
    public static final int iv_green = 0x7f0901cb;
    public static final int iv_logistics_tx_img = 0x7f0901cc;
    /**
     * The static block gives it 0x7f0901cd, the slot after iv_logistics_tx_img at 0x7f0901cc and
     * before iv_long_photo at 0x7f0901ce.
     */
    public static final int iv_logo;
    public static final int iv_long_photo = 0x7f0901ce;
    public static final int iv_mirror = 0x7f0901cf;
    public static final int iv_orange = 0x7f0901d0;
    public static final int iv_order_img = 0x7f0901d1;
    public static final int iv_padding = 0x7f0901d2;
    /**
     * Assigned 0x7f0901d3 in the static block, between iv_padding at 0x7f0901d2 and iv_photo at
     * 0x7f0901d4.
     */
    public static final int iv_password_yes;
    public static final int iv_photo = 0x7f0901d4;
    public static final int iv_photo_view = 0x7f0901d5;
    public static final int iv_play = 0x7f0901d6;
    public static final int iv_play_back = 0x7f0901d7;
    public static final int iv_play_fast = 0x7f0901d8;
    public static final int iv_play_video = 0x7f0901d9;
    public static final int iv_purple = 0x7f0901da;
    public static final int iv_qr_code = 0x7f0901db;
    public static final int iv_red = 0x7f0901dc;
    /**
     * Assigned 0x7f0901dd, between iv_red at 0x7f0901dc and iv_replace at 0x7f0901de, because 'm'
     * sorts below 'p'.
     */
    public static final int iv_remove_phone;
    public static final int iv_replace = 0x7f0901de;
    public static final int iv_rotate = 0x7f0901df;
    public static final int iv_second_menu = 0x7f0901e0;
    public static final int iv_selected = 0x7f0901e1;
    public static final int iv_selector = 0x7f0901e2;
    public static final int iv_shop_group_img = 0x7f0901e3;
    /**
     * Assigned 0x7f0901e4, between iv_shop_group_img at 0x7f0901e3 and iv_white at 0x7f0901e5.
     */
    public static final int iv_user;
    public static final int iv_white = 0x7f0901e5;
    public static final int iv_yellow = 0x7f0901e6;
    /**
     * iv_zoom_in and iv_zoom_out get 0x7f0901e7 and 0x7f0901e8 from the static block. They are the
     * last iv_ names, just before jumpToEnd at 0x7f0901e9.
     */
    public static final int iv_zoom_in;
    public static final int iv_zoom_out;
    public static final int jumpToEnd = 0x7f0901e9;
    public static final int jumpToStart = 0x7f0901ea;
    public static final int kf_chat_card_content = 0x7f0901eb;
    public static final int kf_chat_card_icon = 0x7f0901ec;
    public static final int kf_chat_card_name = 0x7f0901ed;
    public static final int kf_chat_card_re = 0x7f0901ee;
    public static final int kf_chat_card_send = 0x7f0901ef;
    public static final int kf_chat_card_title = 0x7f0901f0;
    public static final int kf_chat_rich_content = 0x7f0901f1;
    public static final int kf_chat_rich_iv = 0x7f0901f2;
    public static final int kf_chat_rich_lin = 0x7f0901f3;
    public static final int kf_chat_rich_name = 0x7f0901f4;
    public static final int kf_chat_rich_title = 0x7f0901f5;
    public static final int kf_chat_rich_tv_lin = 0x7f0901f6;
    /**
     * lLayout_content sorts before labeled because 'L' is below 'a' in character code, so it takes
     * 0x7f0901f7, right after kf_chat_rich_tv_lin.
     */
    public static final int lLayout_content = 0x7f0901f7;
    public static final int labeled = 0x7f0901f8;
    public static final int largeLabel = 0x7f0901f9;
    public static final int launch_product_query = 0x7f0901fa;
    public static final int layout = 0x7f0901fb;
    public static final int layout_Text = 0x7f0901fc;
    public static final int layout_aspect_ratio = 0x7f0901fd;
    public static final int layout_rotate_wheel = 0x7f0901fe;
    public static final int layout_scale_wheel = 0x7f0901ff;
    public static final int left = 0x7f090200;
    public static final int legacy = 0x7f090201;
    public static final int light = 0x7f090202;
    public static final int line = 0x7f090203;
    public static final int line1 = 0x7f090204;
    public static final int line3 = 0x7f090205;
    public static final int linear = 0x7f090206;
    public static final int listMode = 0x7f090207;
    public static final int list_firend = 0x7f090208;
    public static final int list_group = 0x7f090209;
    public static final int list_help = 0x7f09020a;
    public static final int list_item = 0x7f09020b;
    public static final int list_pay = 0x7f09020c;
    public static final int list_scan = 0x7f09020d;
    public static final int ll_busy_network = 0x7f09020e;
    public static final int ll_color = 0x7f09020f;
    public static final int ll_end = 0x7f090210;
    public static final int ll_flow = 0x7f090211;
    public static final int ll_hintView = 0x7f090212;
    public static final int ll_menu = 0x7f090213;
    public static final int ll_new_pass = 0x7f090214;
    /**
     * Assigned 0x7f090215, between ll_new_pass at 0x7f090214 and ll_order_content at 0x7f090216.
     */
    public static final int ll_not_network;
    public static final int ll_order_content = 0x7f090216;
    public static final int ll_order_main = 0x7f090217;
    public static final int ll_other_title = 0x7f090218;
    public static final int ll_photo_layout = 0x7f090219;
    public static final int ll_play_menu = 0x7f09021a;
    public static final int ll_received_new_order_info = 0x7f09021b;
    public static final int ll_renew_pass = 0x7f09021c;
    public static final int loading = 0x7f09021d;
    public static final int loginProgressBar = 0x7f09021e;
    public static final int logo = 0x7f09021f;
    public static final int m_back_line = 0x7f090220;
    public static final int m_bar_root_view = 0x7f090221;
    public static final int m_bottom_bar = 0x7f090222;
    public static final int m_bottom_layout = 0x7f090223;
    public static final int m_root_view = 0x7f090224;
    public static final int m_second_level_menu = 0x7f090225;
    public static final int m_seek_bar = 0x7f090226;
    public static final int m_selector = 0x7f090227;
    public static final int m_selector_root = 0x7f090228;
    public static final int m_tool_bar = 0x7f090229;
    public static final int m_tool_bar_bottom_line = 0x7f09022a;
    public static final int m_top_bar = 0x7f09022b;
    public static final int m_top_bar_layout = 0x7f09022c;
    public static final int magical = 0x7f09022d;
    public static final int malaysian = 0x7f09022e;
    public static final int mapView = 0x7f09022f;
    public static final int mask_img = 0x7f090230;
    public static final int masked = 0x7f090231;
    public static final int match_constraint = 0x7f090232;
    public static final int match_parent = 0x7f090233;
    public static final int matrixImageView = 0x7f090234;
    public static final int media_actions = 0x7f090235;
    public static final int menu_crop = 0x7f090236;
    public static final int menu_loader = 0x7f090237;
    public static final int message = 0x7f090238;
    /**
     * messagePop_warm comes between message at 0x7f090238 and message_content at 0x7f09023a
     * because 'P' is below '_', so it takes 0x7f090239.
     */
    public static final int messagePop_warm = 0x7f090239;
    public static final int message_content = 0x7f09023a;
    public static final int message_content_detail = 0x7f09023b;
    public static final int message_line = 0x7f09023c;
    public static final int messagepop_close = 0x7f09023d;
    public static final int messagepop_detail_btn = 0x7f09023e;
    public static final int messagepop_img = 0x7f09023f;
    public static final int middle = 0x7f090240;
    public static final int mini = 0x7f090241;
    public static final int mode_bar = 0x7f090242;
    public static final int mode_nonbar = 0x7f090243;
    public static final int month_grid = 0x7f090244;
    public static final int month_navigation_bar = 0x7f090245;
    public static final int month_navigation_fragment_toggle = 0x7f090246;
    public static final int month_navigation_next = 0x7f090247;
    public static final int month_navigation_previous = 0x7f090248;
    public static final int month_title = 0x7f090249;
    public static final int more = 0x7f09024a;
    /**
     * Assigned 0x7f09024b in the static block, between more at 0x7f09024a and motion_base at
     * 0x7f09024c.
     */
    public static final int more_language;
    public static final int motion_base = 0x7f09024c;
    public static final int mtrl_calendar_day_selector_frame = 0x7f09024d;
    public static final int mtrl_calendar_days_of_week = 0x7f09024e;
    public static final int mtrl_calendar_frame = 0x7f09024f;
    public static final int mtrl_calendar_main_pane = 0x7f090250;
    public static final int mtrl_calendar_months = 0x7f090251;
    public static final int mtrl_calendar_selection_frame = 0x7f090252;
    public static final int mtrl_calendar_text_input_frame = 0x7f090253;
    public static final int mtrl_calendar_year_selector_frame = 0x7f090254;
    public static final int mtrl_card_checked_layer_id = 0x7f090255;
    public static final int mtrl_child_content_container = 0x7f090256;
    public static final int mtrl_internal_children_alpha_tag = 0x7f090257;
    public static final int mtrl_motion_snapshot_view = 0x7f090258;
    public static final int mtrl_picker_fullscreen = 0x7f090259;
    public static final int mtrl_picker_header = 0x7f09025a;
    public static final int mtrl_picker_header_selection_text = 0x7f09025b;
    public static final int mtrl_picker_header_title_and_selection = 0x7f09025c;
    public static final int mtrl_picker_header_toggle = 0x7f09025d;
    public static final int mtrl_picker_text_input_date = 0x7f09025e;
    public static final int mtrl_picker_text_input_range_end = 0x7f09025f;
    public static final int mtrl_picker_text_input_range_start = 0x7f090260;
    public static final int mtrl_picker_title_text = 0x7f090261;
    public static final int multiply = 0x7f090262;
    public static final int music_seek_bar = 0x7f090263;
    public static final int nav_call = 0x7f090264;
    public static final int nav_friends = 0x7f090265;
    public static final int nav_icon_image = 0x7f090266;
    public static final int nav_location = 0x7f090267;
    public static final int nav_mail = 0x7f090268;
    public static final int nav_task = 0x7f090269;
    public static final int nav_username = 0x7f09026a;
    public static final int navigation_header_container = 0x7f09026b;
    public static final int negativeButton = 0x7f09026c;
    public static final int never = 0x7f09026d;
    public static final int neverCompleteToEnd = 0x7f09026e;
    public static final int neverCompleteToStart = 0x7f09026f;
    /**
     * new_IP through new_pass_remove_con are five adjacent blank finals given 0x7f090270 to
     * 0x7f090274. new_IP is first because 'I' is below 'p'.
     */
    public static final int new_IP;
    public static final int new_pass_et;
    public static final int new_pass_et_con;
    public static final int new_pass_remove;
    public static final int new_pass_remove_con;
    public static final int noScroll = 0x7f090275;
    public static final int noState = 0x7f090276;
    public static final int none = 0x7f090277;
    public static final int normal = 0x7f090278;
    public static final int north = 0x7f090279;
    public static final int notification_background = 0x7f09027a;
    public static final int notification_main_column = 0x7f09027b;
    public static final int notification_main_column_container = 0x7f09027c;
    public static final int nowrap = 0x7f09027d;
    public static final int off = 0x7f09027e;
    public static final int offline_ll_custom = 0x7f09027f;
    public static final int offline_ll_custom_field = 0x7f090280;
    /**
     * okBtn and old_IP are assigned 0x7f090281 and 0x7f090282. okBtn comes first since 'k' is
     * below 'l', and both follow offline_ll_custom_field at 0x7f090280 because 'f' is below 'k'.
     */
    public static final int okBtn;
    public static final int old_IP;
    public static final int on = 0x7f090283;
    public static final int onInterceptTouchReturnSwipe = 0x7f090284;
    public static final int ordinary_call = 0x7f090285;
    public static final int ordinary_call_linear = 0x7f090286;
    public static final int other_name = 0x7f090287;
    public static final int outline = 0x7f090288;
    public static final int overshoot = 0x7f090289;
    public static final int packed = 0x7f09028a;
    public static final int parallax = 0x7f09028b;
    public static final int parent = 0x7f09028c;
    public static final int parentPanel = 0x7f09028d;
    public static final int parentRelative = 0x7f09028e;
    public static final int parent_matrix = 0x7f09028f;
    public static final int password_toggle = 0x7f090290;
    public static final int path = 0x7f090291;
    public static final int pathRelative = 0x7f090292;
    public static final int pb_loading = 0x7f090293;
    public static final int peekHeight = 0x7f090294;
    public static final int percent = 0x7f090295;
    public static final int pin = 0x7f090296;
    public static final int place_autocomplete_clear_button = 0x7f090297;
    public static final int place_autocomplete_fragment = 0x7f090298;
    public static final int place_autocomplete_powered_by_google = 0x7f090299;
    public static final int place_autocomplete_prediction_primary_text = 0x7f09029a;
    public static final int place_autocomplete_prediction_secondary_text = 0x7f09029b;
    public static final int place_autocomplete_progress = 0x7f09029c;
    public static final int place_autocomplete_search_button = 0x7f09029d;
    public static final int place_autocomplete_search_input = 0x7f09029e;
    public static final int place_autocomplete_separator = 0x7f09029f;
    public static final int point = 0x7f0902a0;
    /**
     * Assigned 0x7f0902a1. point_title_left and point_title_right stay inline at 0x7f0902a2 and
     * 0x7f0902a3, and point_view is assigned 0x7f0902a4.
     */
    public static final int point_title;
    public static final int point_title_left = 0x7f0902a2;
    public static final int point_title_right = 0x7f0902a3;
    public static final int point_view;
    public static final int position = 0x7f0902a5;
    public static final int positiveButton = 0x7f0902a6;
    public static final int postLayout = 0x7f0902a7;
    public static final int preview_image = 0x7f0902a8;
    public static final int preview_view = 0x7f0902a9;
    public static final int progress = 0x7f0902aa;
    public static final int progress_circular = 0x7f0902ab;
    public static final int progress_frame = 0x7f0902ac;
    public static final int progress_horizontal = 0x7f0902ad;
    public static final int ps_complete_select = 0x7f0902ae;
    public static final int ps_iv_arrow = 0x7f0902af;
    public static final int ps_iv_delete = 0x7f0902b0;
    public static final int ps_iv_left_back = 0x7f0902b1;
    public static final int ps_rl_album_bg = 0x7f0902b2;
    public static final int ps_rl_album_click = 0x7f0902b3;
    public static final int ps_tv_cancel = 0x7f0902b4;
    public static final int ps_tv_complete = 0x7f0902b5;
    public static final int ps_tv_editor = 0x7f0902b6;
    public static final int ps_tv_photo = 0x7f0902b7;
    public static final int ps_tv_preview = 0x7f0902b8;
    public static final int ps_tv_select_num = 0x7f0902b9;
    public static final int ps_tv_selected = 0x7f0902ba;
    public static final int ps_tv_selected_word = 0x7f0902bb;
    public static final int ps_tv_title = 0x7f0902bc;
    public static final int ps_tv_video = 0x7f0902bd;
    public static final int push_big_bigtext_defaultView = 0x7f0902be;
    public static final int push_big_bigview_defaultView = 0x7f0902bf;
    public static final int push_big_defaultView = 0x7f0902c0;
    public static final int push_big_notification = 0x7f0902c1;
    public static final int push_big_notification_content = 0x7f0902c2;
    public static final int push_big_notification_date = 0x7f0902c3;
    public static final int push_big_notification_icon = 0x7f0902c4;
    public static final int push_big_notification_icon2 = 0x7f0902c5;
    public static final int push_big_notification_title = 0x7f0902c6;
    public static final int push_big_pic_default_Content = 0x7f0902c7;
    public static final int push_big_text_notification_area = 0x7f0902c8;
    public static final int push_pure_bigview_banner = 0x7f0902c9;
    public static final int push_pure_bigview_expanded = 0x7f0902ca;
    public static final int puzzle = 0x7f0902cb;
    public static final int puzzle_view = 0x7f0902cc;
    /**
     * qr_login_cancel, qr_login_confirm and qr_login_exit are assigned 0x7f0902cd to 0x7f0902cf.
     * qr_login_icon is inline at 0x7f0902d0 because 'i' is above 'e'.
     */
    public static final int qr_login_cancel;
    public static final int qr_login_confirm;
    public static final int qr_login_exit;
    public static final int qr_login_icon = 0x7f0902d0;
    public static final int quit = 0x7f0902d1;
    public static final int radio = 0x7f0902d2;
    public static final int ratio = 0x7f0902d3;
    public static final int rectangles = 0x7f0902d4;
    public static final int recycleView = 0x7f0902d5;
    public static final int recycleView_CountryCode = 0x7f0902d6;
    public static final int recycler = 0x7f0902d7;
    public static final int recycler_view = 0x7f0902d8;
    public static final int refresh = 0x7f0902d9;
    public static final int remake = 0x7f0902da;
    public static final int restart_preview = 0x7f0902db;
    public static final int return_scan_result = 0x7f0902dc;
    public static final int reverseSawtooth = 0x7f0902dd;
    public static final int right = 0x7f0902de;
    public static final int right_icon = 0x7f0902df;
    public static final int right_side = 0x7f0902e0;
    public static final int riseTv = 0x7f0902e1;
    public static final int rlCenter = 0x7f0902e2;
    public static final int rlTimeline = 0x7f0902e3;
    public static final int rl_OneQuestion = 0x7f0902e4;
    public static final int rl_bottom = 0x7f0902e5;
    public static final int rl_child_main = 0x7f0902e6;
    public static final int rl_detailRefresh = 0x7f0902e7;
    public static final int rl_item = 0x7f0902e8;
    public static final int rl_logistics = 0x7f0902e9;
    public static final int rl_permissions_view = 0x7f0902ea;
    public static final int rl_progress_top = 0x7f0902eb;
    public static final int rl_refresh = 0x7f0902ec;
    public static final int rl_shop_main = 0x7f0902ed;
    public static final int rl_title_bar = 0x7f0902ee;
    public static final int rl_zoom = 0x7f0902ef;
    public static final int rootView = 0x7f0902f0;
    public static final int rootViewBg = 0x7f0902f1;
    public static final int root_layout = 0x7f0902f2;
    public static final int root_view_album_items = 0x7f0902f3;
    public static final int rotate_scroll_wheel = 0x7f0902f4;
    public static final int round_group = 0x7f0902f5;
    public static final int rounded = 0x7f0902f6;
    public static final int row = 0x7f0902f7;
    public static final int row_index_key = 0x7f0902f8;
    public static final int row_reverse = 0x7f0902f9;
    /**
     * rp_select_pic gets 0x7f0902fa and rs_et_start_pic gets 0x7f0902fb from the static block;
     * rs_et_username is inline at 0x7f0902fc.
     */
    public static final int rp_select_pic;
    public static final int rs_et_start_pic;
    public static final int rs_et_username = 0x7f0902fc;
    /**
     * rs_iv_back through rs_iv_user take 0x7f0902fd to 0x7f090300 in the static block;
     * rs_loginProgressBar is inline at 0x7f090301.
     */
    public static final int rs_iv_back;
    public static final int rs_iv_logo;
    public static final int rs_iv_remove_phone;
    public static final int rs_iv_user;
    public static final int rs_loginProgressBar = 0x7f090301;
    /**
     * rs_select_phone_number through rs_tv_error take 0x7f090302 to 0x7f090305 in the static
     * block, and rs_view3 is inline at 0x7f090306.
     */
    public static final int rs_select_phone_number;
    public static final int rs_select_pic;
    public static final int rs_stb_next;
    public static final int rs_tv_error;
    public static final int rs_view3 = 0x7f090306;
    public static final int rs_view_change = 0x7f090307;
    public static final int rv_album_items = 0x7f090308;
    public static final int rv_logistics_rx = 0x7f090309;
    public static final int rv_photos = 0x7f09030a;
    public static final int rv_preview_selected_photos = 0x7f09030b;
    public static final int rv_puzzle_template = 0x7f09030c;
    public static final int rv_switch = 0x7f09030d;
    public static final int rv_tagName = 0x7f09030e;
    public static final int rv_tag_label = 0x7f09030f;
    public static final int satellite = 0x7f090310;
    public static final int save = 0x7f090311;
    public static final int save_lang = 0x7f090312;
    public static final int save_non_transition_alpha = 0x7f090313;
    public static final int save_overlay_view = 0x7f090314;
    public static final int sawtooth = 0x7f090315;
    public static final int scale = 0x7f090316;
    public static final int scale_scroll_wheel = 0x7f090317;
    public static final int scan = 0x7f090318;
    public static final int screen = 0x7f090319;
    public static final int scroll = 0x7f09031a;
    public static final int scrollIndicatorDown = 0x7f09031b;
    public static final int scrollIndicatorUp = 0x7f09031c;
    public static final int scrollView = 0x7f09031d;
    public static final int scrollable = 0x7f09031e;
    public static final int search_badge = 0x7f09031f;
    public static final int search_bar = 0x7f090320;
    public static final int search_book_contents_failed = 0x7f090321;
    public static final int search_book_contents_succeeded = 0x7f090322;
    public static final int search_button = 0x7f090323;
    public static final int search_close_btn = 0x7f090324;
    public static final int search_edit_frame = 0x7f090325;
    public static final int search_go_btn = 0x7f090326;
    public static final int search_mag_icon = 0x7f090327;
    public static final int search_plate = 0x7f090328;
    public static final int search_src_text = 0x7f090329;
    public static final int search_voice_btn = 0x7f09032a;
    public static final int seekbar = 0x7f09032b;
    public static final int select_click_area = 0x7f09032c;
    public static final int select_country_code = 0x7f09032d;
    public static final int select_dialog_listview = 0x7f09032e;
    /**
     * select_phone_number and select_pic are assigned 0x7f09032f and 0x7f090330, between
     * select_dialog_listview at 0x7f09032e and selected at 0x7f090331.
     */
    public static final int select_phone_number;
    public static final int select_pic;
    public static final int selected = 0x7f090331;
    public static final int setting = 0x7f090332;
    public static final int setting_new_i_title = 0x7f090333;
    public static final int share_cancel = 0x7f090334;
    public static final int share_gride = 0x7f090335;
    public static final int share_seperator = 0x7f090336;
    public static final int share_view = 0x7f090337;
    public static final int sharedValueSet = 0x7f090338;
    public static final int sharedValueUnset = 0x7f090339;
    public static final int shortcut = 0x7f09033a;
    public static final int show = 0x7f09033b;
    public static final int showCustom = 0x7f09033c;
    public static final int showHome = 0x7f09033d;
    public static final int showTitle = 0x7f09033e;
    public static final int sin = 0x7f09033f;
    public static final int singleButton = 0x7f090340;
    public static final int singleButtonLayout = 0x7f090341;
    public static final int skipCollapsed = 0x7f090342;
    public static final int skipped = 0x7f090343;
    public static final int slide = 0x7f090344;
    public static final int smallLabel = 0x7f090345;
    public static final int snackbar_action = 0x7f090346;
    public static final int snackbar_text = 0x7f090347;
    public static final int snap = 0x7f090348;
    public static final int snapMargins = 0x7f090349;
    public static final int snippet = 0x7f09034a;
    public static final int south = 0x7f09034b;
    public static final int space_around = 0x7f09034c;
    public static final int space_between = 0x7f09034d;
    public static final int spacer = 0x7f09034e;
    public static final int special_effects_controller_view_tag = 0x7f09034f;
    public static final int spline = 0x7f090350;
    public static final int split_action_bar = 0x7f090351;
    public static final int spread = 0x7f090352;
    public static final int spread_inside = 0x7f090353;
    public static final int spring = 0x7f090354;
    public static final int square = 0x7f090355;
    public static final int src_atop = 0x7f090356;
    public static final int src_in = 0x7f090357;
    public static final int src_over = 0x7f090358;
    public static final int srl_refresh = 0x7f090359;
    public static final int standard = 0x7f09035a;
    public static final int start = 0x7f09035b;
    public static final int startHorizontal = 0x7f09035c;
    public static final int startProgressBar = 0x7f09035d;
    public static final int startVertical = 0x7f09035e;
    public static final int state_aspect_ratio = 0x7f09035f;
    public static final int state_rotate = 0x7f090360;
    public static final int state_scale = 0x7f090361;
    public static final int staticLayout = 0x7f090362;
    public static final int staticPostLayout = 0x7f090363;
    public static final int statusValue = 0x7f090364;
    public static final int status_bar_latest_event_content = 0x7f090365;
    /**
     * Assigned 0x7f090366. stb_firm_user_title and stb_location that follow are inline at
     * 0x7f090367 and 0x7f090368.
     */
    public static final int stb_done;
    public static final int stb_firm_user_title = 0x7f090367;
    public static final int stb_location = 0x7f090368;
    /**
     * stb_login through stb_skip4 are nine adjacent blank finals given 0x7f090369 to 0x7f090371:
     * 0x371 minus 0x369 is 8, which makes nine values. stb_user_title is inline at 0x7f090372.
     */
    public static final int stb_login;
    public static final int stb_now;
    public static final int stb_retry;
    public static final int stb_send_sms;
    public static final int stb_skip;
    /**
     * stb_skip precedes stb_skip1 because it is a prefix of it, and the digits then sort as
     * characters from '1' to '4'.
     */
    public static final int stb_skip1;
    public static final int stb_skip2;
    public static final int stb_skip3;
    public static final int stb_skip4;
    public static final int stb_user_title = 0x7f090372;
    public static final int stop = 0x7f090373;
    public static final int stretch = 0x7f090374;
    public static final int submenuarrow = 0x7f090375;
    public static final int submit_area = 0x7f090376;
    public static final int supportScrollUp = 0x7f090377;
    public static final int support_container = 0x7f090378;
    public static final int switch_button = 0x7f090379;
    public static final int system = 0x7f09037a;
    public static final int tabMode = 0x7f09037b;
    public static final int tab_layout = 0x7f09037c;
    public static final int tag_accessibility_actions = 0x7f09037d;
    public static final int tag_accessibility_clickable_spans = 0x7f09037e;
    public static final int tag_accessibility_heading = 0x7f09037f;
    public static final int tag_accessibility_pane_title = 0x7f090380;
    public static final int tag_on_apply_window_listener = 0x7f090381;
    public static final int tag_on_receive_content_listener = 0x7f090382;
    public static final int tag_on_receive_content_mime_types = 0x7f090383;
    public static final int tag_screen_reader_focusable = 0x7f090384;
    public static final int tag_state_description = 0x7f090385;
    public static final int tag_transition_group = 0x7f090386;
    public static final int tag_unhandled_key_event_manager = 0x7f090387;
    public static final int tag_unhandled_key_listeners = 0x7f090388;
    public static final int tag_window_insets_animation_callback = 0x7f090389;
    public static final int take_photo_button = 0x7f09038a;
    public static final int terrain = 0x7f09038b;
    public static final int test_checkbox_android_button_tint = 0x7f09038c;
    public static final int test_checkbox_app_button_tint = 0x7f09038d;
    public static final int test_radiobutton_android_button_tint = 0x7f09038e;
    public static final int test_radiobutton_app_button_tint = 0x7f09038f;
    public static final int text = 0x7f090390;
    public static final int text2 = 0x7f090391;
    public static final int textEnd = 0x7f090392;
    public static final int textSpacerNoButtons = 0x7f090393;
    public static final int textSpacerNoTitle = 0x7f090394;
    public static final int textStart = 0x7f090395;
    public static final int text_input_end_icon = 0x7f090396;
    public static final int text_input_start_icon = 0x7f090397;
    public static final int text_view = 0x7f090398;
    public static final int text_view_crop = 0x7f090399;
    public static final int text_view_rotate = 0x7f09039a;
    public static final int text_view_scale = 0x7f09039b;
    public static final int textinput_counter = 0x7f09039c;
    public static final int textinput_error = 0x7f09039d;
    public static final int textinput_helper_text = 0x7f09039e;
    public static final int textinput_placeholder = 0x7f09039f;
    public static final int textinput_prefix_text = 0x7f0903a0;
    public static final int textinput_suffix_text = 0x7f0903a1;
    public static final int time = 0x7f0903a2;
    /**
     * Assigned 0x7f0903a3, between time at 0x7f0903a2 and title at 0x7f0903a4, because 'm' is
     * below 't'.
     */
    public static final int timeTv;
    public static final int title = 0x7f0903a4;
    public static final int titleDividerNoCustom = 0x7f0903a5;
    public static final int titleTv = 0x7f0903a6;
    public static final int title_bar = 0x7f0903a7;
    public static final int title_bar_line = 0x7f0903a8;
    public static final int title_template = 0x7f0903a9;
    public static final int titlebar_back = 0x7f0903aa;
    public static final int titlebar_done = 0x7f0903ab;
    public static final int titlebar_menu = 0x7f0903ac;
    public static final int titlebar_name = 0x7f0903ad;
    public static final int toggle = 0x7f0903ae;
    public static final int toolbar = 0x7f0903af;
    public static final int toolbar_title = 0x7f0903b0;
    public static final int top = 0x7f0903b1;
    public static final int topPanel = 0x7f0903b2;
    public static final int top_line = 0x7f0903b3;
    public static final int top_status_bar = 0x7f0903b4;
    public static final int touch_outside = 0x7f0903b5;
    public static final int transitionToEnd = 0x7f0903b6;
    public static final int transitionToStart = 0x7f0903b7;
    public static final int transition_current_scene = 0x7f0903b8;
    public static final int transition_layout_save = 0x7f0903b9;
    public static final int transition_position = 0x7f0903ba;
    public static final int transition_scene_layoutid_cache = 0x7f0903bb;
    public static final int transition_transform = 0x7f0903bc;
    public static final int triangle = 0x7f0903bd;
    public static final int tv = 0x7f0903be;
    public static final int tvAcceptStation = 0x7f0903bf;
    public static final int tvAcceptTime = 0x7f0903c0;
    public static final int tvCamera = 0x7f0903c1;
    public static final int tvCheck = 0x7f0903c2;
    public static final int tvTitle = 0x7f0903c3;
    /**
     * First tv_ name, assigned 0x7f0903c4, after tvTitle at 0x7f0903c3, because '_' is above every
     * uppercase letter.
     */
    public static final int tv_account_switch;
    public static final int tv_address = 0x7f0903c5;
    public static final int tv_adname = 0x7f0903c6;
    public static final int tv_album_items = 0x7f0903c7;
    public static final int tv_album_name = 0x7f0903c8;
    public static final int tv_album_photos_count = 0x7f0903c9;
    public static final int tv_audio_name = 0x7f0903ca;
    public static final int tv_back = 0x7f0903cb;
    /**
     * tv_chang_login sorts before tv_change_password because '_' is below 'e', so it is assigned
     * 0x7f0903cc and the inline tv_change_password holds 0x7f0903cd.
     */
    public static final int tv_chang_login;
    public static final int tv_change_password = 0x7f0903cd;
    /**
     * tv_child_ is a prefix of tv_child_num, so it comes first at 0x7f0903ce.
     */
    public static final int tv_child_ = 0x7f0903ce;
    public static final int tv_child_num = 0x7f0903cf;
    public static final int tv_child_price = 0x7f0903d0;
    public static final int tv_child_second = 0x7f0903d1;
    public static final int tv_child_state = 0x7f0903d2;
    public static final int tv_child_title = 0x7f0903d3;
    public static final int tv_clear = 0x7f0903d4;
    public static final int tv_commonQuetion = 0x7f0903d5;
    public static final int tv_content = 0x7f0903d6;
    public static final int tv_create = 0x7f0903d7;
    public static final int tv_current_data_time = 0x7f0903d8;
    public static final int tv_current_time = 0x7f0903d9;
    public static final int tv_data_empty = 0x7f0903da;
    public static final int tv_detailQuestion = 0x7f0903db;
    public static final int tv_done = 0x7f0903dc;
    public static final int tv_duration = 0x7f0903dd;
    public static final int tv_edit = 0x7f0903de;
    /**
     * tv_enterprise_add and tv_error are assigned 0x7f0903df and 0x7f0903e0; 'n' is below 'r',
     * which puts enterprise first.
     */
    public static final int tv_enterprise_add;
    public static final int tv_error;
    public static final int tv_express_name = 0x7f0903e1;
    public static final int tv_express_num = 0x7f0903e2;
    public static final int tv_flowItem = 0x7f0903e3;
    public static final int tv_folder_name = 0x7f0903e4;
    /**
     * Assigned 0x7f0903e5, between tv_folder_name at 0x7f0903e4 and tv_hintView at 0x7f0903e6.
     */
    public static final int tv_forget_password;
    public static final int tv_hintView = 0x7f0903e6;
    public static final int tv_loading = 0x7f0903e7;
    /**
     * tv_login_agree and tv_login_agree_select get 0x7f0903e8 and 0x7f0903e9. The inline
     * tv_login_agreeback follows at 0x7f0903ea because '_' is below 'b'.
     */
    public static final int tv_login_agree;
    public static final int tv_login_agree_select;
    public static final int tv_login_agreeback = 0x7f0903ea;
    public static final int tv_logistics_progress_name = 0x7f0903eb;
    public static final int tv_logistics_progress_num = 0x7f0903ec;
    public static final int tv_logistics_tx_ = 0x7f0903ed;
    public static final int tv_logistics_tx_num = 0x7f0903ee;
    public static final int tv_logistics_tx_price = 0x7f0903ef;
    public static final int tv_logistics_tx_second = 0x7f0903f0;
    public static final int tv_logistics_tx_state = 0x7f0903f1;
    public static final int tv_logistics_tx_title = 0x7f0903f2;
    public static final int tv_logo = 0x7f0903f3;
    public static final int tv_media_tag = 0x7f0903f4;
    public static final int tv_message = 0x7f0903f5;
    public static final int tv_msg_count = 0x7f0903f6;
    public static final int tv_noData = 0x7f0903f7;
    public static final int tv_no_data = 0x7f0903f8;
    /**
     * Assigned 0x7f0903f9, between tv_no_data at 0x7f0903f8 and tv_number at 0x7f0903fa.
     */
    public static final int tv_norm_content;
    public static final int tv_number = 0x7f0903fa;
    public static final int tv_order_ = 0x7f0903fb;
    public static final int tv_order_title = 0x7f0903fc;
    public static final int tv_original = 0x7f0903fd;
    public static final int tv_permission = 0x7f0903fe;
    public static final int tv_phone = 0x7f0903ff;
    public static final int tv_preview = 0x7f090400;
    public static final int tv_puzzle = 0x7f090401;
    /**
     * Assigned 0x7f090402, between tv_puzzle at 0x7f090401 and tv_sample at 0x7f090403.
     */
    public static final int tv_return_login;
    public static final int tv_sample = 0x7f090403;
    public static final int tv_search = 0x7f090404;
    public static final int tv_select_tag = 0x7f090405;
    public static final int tv_selector = 0x7f090406;
    public static final int tv_send_order = 0x7f090407;
    public static final int tv_set_new_password = 0x7f090408;
    public static final int tv_shop_group_name = 0x7f090409;
    public static final int tv_shop_group_state = 0x7f09040a;
    public static final int tv_sms_code = 0x7f09040b;
    /**
     * tv_state and tv_submit are assigned 0x7f09040c and 0x7f09040d, between tv_sms_code and
     * tv_template.
     */
    public static final int tv_state;
    public static final int tv_submit;
    public static final int tv_template = 0x7f09040e;
    public static final int tv_text_sticker = 0x7f09040f;
    public static final int tv_tips = 0x7f090410;
    /**
     * tv_title, tv_title2 and tv_title_right are assigned 0x7f090411 to 0x7f090413.
     * tv_title_right2 is inline at 0x7f090414, and tv_top_title is assigned 0x7f090415.
     */
    public static final int tv_title;
    public static final int tv_title2;
    public static final int tv_title_right;
    public static final int tv_title_right2 = 0x7f090414;
    public static final int tv_top_title;
    public static final int tv_total_duration = 0x7f090416;
    public static final int tv_type = 0x7f090417;
    public static final int tv_update = 0x7f090418;
    public static final int twoButtonLayout = 0x7f090419;
    public static final int txt_cancel = 0x7f09041a;
    public static final int txt_title = 0x7f09041b;
    public static final int ucrop = 0x7f09041c;
    public static final int ucrop_frame = 0x7f09041d;
    public static final int ucrop_photobox = 0x7f09041e;
    public static final int unchecked = 0x7f09041f;
    public static final int uniform = 0x7f090420;
    public static final int unlabeled = 0x7f090421;
    public static final int up = 0x7f090422;
    public static final int upgrade_bg = 0x7f090423;
    public static final int upgrade_detail = 0x7f090424;
    public static final int upgrade_img = 0x7f090425;
    public static final int upgrade_later = 0x7f090426;
    public static final int upgrade_now = 0x7f090427;
    public static final int upgrade_title = 0x7f090428;
    public static final int upgrade_warm = 0x7f090429;
    public static final int upload = 0x7f09042a;
    /**
     * Assigned 0x7f09042b; uploadProgressBar2 is inline at the next value, 0x7f09042c.
     */
    public static final int uploadProgressBar;
    public static final int uploadProgressBar2 = 0x7f09042c;
    public static final int uploading_pb = 0x7f09042d;
    public static final int useLogo = 0x7f09042e;
    public static final int v_selector = 0x7f09042f;
    public static final int vertical_only = 0x7f090430;
    public static final int vertifyView = 0x7f090431;
    public static final int vi = 0x7f090432;
    public static final int video_line = 0x7f090433;
    public static final int view = 0x7f090434;
    /**
     * Assigned 0x7f090435. The inline view10 follows at 0x7f090436 because digits are compared one
     * character at a time.
     */
    public static final int view1;
    /**
     * view10 sorts before view2 since '1' is below '2', whatever the digits mean as numbers.
     */
    public static final int view10 = 0x7f090436;
    public static final int view2 = 0x7f090437;
    /**
     * view3 and view32 are assigned 0x7f090438 and 0x7f090439, and view4 is inline at 0x7f09043a;
     * view32 sits before view4 for the same character-by-character reason.
     */
    public static final int view3;
    public static final int view32;
    public static final int view4 = 0x7f09043a;
    /**
     * Assigned 0x7f09043b, between view4 and view6.
     */
    public static final int view5;
    public static final int view6 = 0x7f09043c;
    public static final int viewBorder = 0x7f09043d;
    /**
     * viewPager is assigned 0x7f09043e, after viewBorder at 0x7f09043d because 'P' is above 'B'.
     */
    public static final int viewPager;
    public static final int view_bottomline = 0x7f09043f;
    /**
     * view_change gets 0x7f090440, after view_bottomline at 0x7f09043f since 'c' is above 'b'.
     */
    public static final int view_change;
    public static final int view_chen = 0x7f090441;
    public static final int view_dot = 0x7f090442;
    public static final int view_line = 0x7f090443;
    public static final int view_middle = 0x7f090444;
    public static final int view_offset_helper = 0x7f090445;
    public static final int view_overlay = 0x7f090446;
    public static final int view_top = 0x7f090447;
    public static final int view_topline = 0x7f090448;
    public static final int view_transition = 0x7f090449;
    public static final int view_tree_lifecycle_owner = 0x7f09044a;
    public static final int view_tree_saved_state_registry_owner = 0x7f09044b;
    public static final int view_tree_view_model_store_owner = 0x7f09044c;
    public static final int viewfinder_view = 0x7f09044d;
    public static final int visible = 0x7f09044e;
    public static final int visible_removing_fragment_view_tag = 0x7f09044f;
    public static final int vp_enter_password = 0x7f090450;
    /**
     * vp_et_code, vp_et_password and vp_et_start_pic are assigned 0x7f090451 to 0x7f090453;
     * vp_et_username is inline at 0x7f090454.
     */
    public static final int vp_et_code;
    public static final int vp_et_password;
    public static final int vp_et_start_pic;
    public static final int vp_et_username = 0x7f090454;
    /**
     * vp_iv_back through vp_iv_user take 0x7f090455 to 0x7f090458; vp_loginProgressBar is inline
     * at 0x7f090459.
     */
    public static final int vp_iv_back;
    public static final int vp_iv_logo;
    public static final int vp_iv_remove_phone;
    public static final int vp_iv_user;
    public static final int vp_loginProgressBar = 0x7f090459;
    /**
     * vp_next through vp_stb_send_sms are eight adjacent blank finals given 0x7f09045a to
     * 0x7f090461. vp_tv_error is inline at 0x7f090462.
     */
    public static final int vp_next;
    public static final int vp_password_yes;
    public static final int vp_remove_phone;
    public static final int vp_select_phone_number;
    public static final int vp_select_pic;
    public static final int vp_start_pic;
    public static final int vp_stb_next;
    public static final int vp_stb_send_sms;
    public static final int vp_tv_error = 0x7f090462;
    public static final int vp_view3 = 0x7f090463;
    public static final int vp_view_change = 0x7f090464;
    /**
     * webView and webView2 are assigned 0x7f090465 and 0x7f090467, with the inline webView1
     * holding 0x7f090466 between them.
     */
    public static final int webView;
    public static final int webView1 = 0x7f090466;
    public static final int webView2;
    /**
     * webview_container comes after webView2 because 'V' is below 'v', so it takes 0x7f090468.
     */
    public static final int webview_container = 0x7f090468;
    public static final int west = 0x7f090469;
    public static final int wide = 0x7f09046a;
    public static final int withText = 0x7f09046b;
    public static final int withinBounds = 0x7f09046c;
    public static final int wrap = 0x7f09046d;
    public static final int wrap_content = 0x7f09046e;
    public static final int wrap_content_constrained = 0x7f09046f;
    public static final int wrap_reverse = 0x7f090470;
    public static final int wrapper_controls = 0x7f090471;
    public static final int wrapper_reset_rotate = 0x7f090472;
    public static final int wrapper_rotate_by_angle = 0x7f090473;
    public static final int wrapper_states = 0x7f090474;
    /**
     * Assigned 0x7f090475, the last blank final; x_left and x_right are inline at 0x7f090476 and
     * 0x7f090477.
     */
    public static final int wx_login;
    public static final int x_left = 0x7f090476;
    public static final int x_right = 0x7f090477;
    /**
     * Last field and highest value: 0x478 is 1144, so positions 0 through 1144 make 1145 fields in
     * all.
     */
    public static final int zero_corner_chip = 0x7f090478;

    // Assigned here rather than inline, so these are not compile-time constants.
    static {
        // Each blank final above must be assigned exactly once here, or compilation fails. The 108
        // assignments therefore cover 108 fields declared without a value, and they follow
        // declaration order. Each can be checked against its neighbours in the list: IP_ok's
        // 0x7f090005 is FUNCTION's 0x7f090004 plus one.
        IP_ok = 0x7f090005;
        aw_tv_right = 0x7f090067;
        aw_tv_right2 = 0x7f090068;
        // Fills the slot between bottom at 0x7f090073 and bottom_line at 0x7f090075.
        bottomNaView = 0x7f090074;
        btn_back = 0x7f090081;
        btn_image_right = 0x7f090085;
        constraintLayout = 0x7f0900f1;
        contentTv = 0x7f0900f5;
        // count_point through count_view take four adjacent values, 0x7f0900fb to 0x7f0900fe, just
        // before country_code's inline 0x7f0900ff.
        count_point = 0x7f0900fb;
        count_progress = 0x7f0900fc;
        count_title = 0x7f0900fd;
        count_view = 0x7f0900fe;
        // et_code to et_phone fill 0x7f090146 to 0x7f090149. The jump to 0x7f09014c for
        // et_set_new_password skips the inline values of et_seach_fragment and et_search.
        et_code = 0x7f090146;
        et_login_enterprise_code = 0x7f090147;
        et_password = 0x7f090148;
        et_phone = 0x7f090149;
        et_set_new_password = 0x7f09014c;
        et_sms_code = 0x7f09014d;
        et_start_pic = 0x7f09014e;
        // 0x7f09014f, just before this value, belongs to the inline et_text.
        et_username = 0x7f090150;
        fl_location = 0x7f090161;
        fl_seach = 0x7f090162;
        fl_show = 0x7f090163;
        // The iv_ assignments jump from 0x7f0901bd to 0x7f0901cd and on because the inline iv_
        // fields hold the values in between.
        iv_back = 0x7f0901bc;
        iv_back2 = 0x7f0901bd;
        iv_logo = 0x7f0901cd;
        iv_password_yes = 0x7f0901d3;
        iv_remove_phone = 0x7f0901dd;
        iv_user = 0x7f0901e4;
        iv_zoom_in = 0x7f0901e7;
        iv_zoom_out = 0x7f0901e8;
        ll_not_network = 0x7f090215;
        more_language = 0x7f09024b;
        // new_IP through new_pass_remove_con take five adjacent values, 0x7f090270 to 0x7f090274,
        // with no inline field between them.
        new_IP = 0x7f090270;
        new_pass_et = 0x7f090271;
        new_pass_et_con = 0x7f090272;
        new_pass_remove = 0x7f090273;
        new_pass_remove_con = 0x7f090274;
        okBtn = 0x7f090281;
        old_IP = 0x7f090282;
        // 0x7f0902a2 and 0x7f0902a3, skipped between these two, are the inline point_title_left
        // and point_title_right.
        point_title = 0x7f0902a1;
        point_view = 0x7f0902a4;
        qr_login_cancel = 0x7f0902cd;
        qr_login_confirm = 0x7f0902ce;
        qr_login_exit = 0x7f0902cf;
        // rp_select_pic and the rs_ names start at 0x7f0902fa. The gaps at 0x7f0902fc and
        // 0x7f090301 are the inline rs_et_username and rs_loginProgressBar.
        rp_select_pic = 0x7f0902fa;
        rs_et_start_pic = 0x7f0902fb;
        rs_iv_back = 0x7f0902fd;
        rs_iv_logo = 0x7f0902fe;
        rs_iv_remove_phone = 0x7f0902ff;
        rs_iv_user = 0x7f090300;
        rs_select_phone_number = 0x7f090302;
        rs_select_pic = 0x7f090303;
        rs_stb_next = 0x7f090304;
        rs_tv_error = 0x7f090305;
        select_phone_number = 0x7f09032f;
        select_pic = 0x7f090330;
        stb_done = 0x7f090366;
        // stb_login through stb_skip4 are nine adjacent values, 0x7f090369 to 0x7f090371. The gap
        // at 0x7f090367 and 0x7f090368 before them is the inline stb_firm_user_title and
        // stb_location.
        stb_login = 0x7f090369;
        stb_now = 0x7f09036a;
        stb_retry = 0x7f09036b;
        stb_send_sms = 0x7f09036c;
        stb_skip = 0x7f09036d;
        stb_skip1 = 0x7f09036e;
        stb_skip2 = 0x7f09036f;
        stb_skip3 = 0x7f090370;
        stb_skip4 = 0x7f090371;
        timeTv = 0x7f0903a3;
        // First tv_ assignment, 0x7f0903c4; the tv_ assignments that follow skip every value that
        // an inline tv_ field already holds.
        tv_account_switch = 0x7f0903c4;
        tv_chang_login = 0x7f0903cc;
        tv_enterprise_add = 0x7f0903df;
        tv_error = 0x7f0903e0;
        tv_forget_password = 0x7f0903e5;
        tv_login_agree = 0x7f0903e8;
        tv_login_agree_select = 0x7f0903e9;
        tv_norm_content = 0x7f0903f9;
        tv_return_login = 0x7f090402;
        tv_state = 0x7f09040c;
        tv_submit = 0x7f09040d;
        // tv_title through tv_title_right take 0x7f090411 to 0x7f090413. 0x7f090414 is skipped for
        // the inline tv_title_right2 before tv_top_title gets 0x7f090415.
        tv_title = 0x7f090411;
        tv_title2 = 0x7f090412;
        tv_title_right = 0x7f090413;
        tv_top_title = 0x7f090415;
        uploadProgressBar = 0x7f09042b;
        // view1 takes 0x7f090435. The next two values go to the inline view10 and view2 before
        // view3 gets 0x7f090438.
        view1 = 0x7f090435;
        view3 = 0x7f090438;
        view32 = 0x7f090439;
        view5 = 0x7f09043b;
        viewPager = 0x7f09043e;
        view_change = 0x7f090440;
        // The vp_ assignments run from 0x7f090451 to 0x7f090461, skipping 0x7f090454 and
        // 0x7f090459, which the inline vp_et_username and vp_loginProgressBar hold.
        vp_et_code = 0x7f090451;
        vp_et_password = 0x7f090452;
        vp_et_start_pic = 0x7f090453;
        vp_iv_back = 0x7f090455;
        vp_iv_logo = 0x7f090456;
        vp_iv_remove_phone = 0x7f090457;
        vp_iv_user = 0x7f090458;
        vp_next = 0x7f09045a;
        vp_password_yes = 0x7f09045b;
        vp_remove_phone = 0x7f09045c;
        vp_select_phone_number = 0x7f09045d;
        vp_select_pic = 0x7f09045e;
        vp_start_pic = 0x7f09045f;
        vp_stb_next = 0x7f090460;
        vp_stb_send_sms = 0x7f090461;
        // webView and webView2 differ by two because the inline webView1 holds 0x7f090466.
        webView = 0x7f090465;
        webView2 = 0x7f090467;
        // Last assignment, 0x7f090475. The three fields declared after wx_login are all inline, so
        // the static block ends here.
        wx_login = 0x7f090475;
    }
}
