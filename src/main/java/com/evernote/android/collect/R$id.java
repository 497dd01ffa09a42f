/*
 * Holds a fixed table of named int identifiers with no behaviour of its own: code elsewhere only
 * reads these numbers and passes them on or compares them. All values share one hexadecimal prefix
 * and rise as the names go down the list in character order. Most fields are constant variables
 * whose values are written where they are declared. A group of 31 blank finals gets its values in
 * the static initializer at the end, so code using those fields reads them at run time, after the
 * class has been initialised. Every field is static and final, so no value ever changes once set.
 */
package com.evernote.android.collect;

/**
 * The class is final and its only constructor is private, so there are no subclasses and no
 * instances; every member is read through the class name. Names are listed in the character order
 * of their text. Uppercase letters come before lowercase, and "_10" sorts before "_2". The values
 * climb with that order, so a name's neighbours in the list also have the nearest values declared
 * here. Renaming or removing a field breaks any code that refers to it by name.
 */
public final class R$id
{

    /**
     * These six uppercase names come before every lowercase name because uppercase letters sort
     * first. Their values run from 0x7f0a0001 to 0x7f0a000e with gaps: CTRL is 0x7f0a0002 but
     * FUNCTION is 0x7f0a0005. Code must never derive one of these from another by adding an
     * offset; it should name the field it wants.
     */
    public static final int ALT = 0x7f0a0001;
    public static final int CTRL = 0x7f0a0002;
    public static final int FUNCTION = 0x7f0a0005;
    public static final int META = 0x7f0a0007;
    public static final int SHIFT = 0x7f0a000a;
    public static final int SYM = 0x7f0a000e;
    /**
     * The 32 names with suffixes 0 to 31 fill one unbroken run, 0x7f0a0011 to 0x7f0a0030 (48 - 17
     * + 1 = 32). Because the names sort as text, action_2 is 0x7f0a001d, and 0x7f0a0013 belongs to
     * action_10. Adding an index to action_0's value works only for indices 0 and 1. For index 2
     * it gives 0x7f0a0013, which is action_10, not action_2. To map an index to a field, list the
     * fields explicitly.
     */
    public static final int accessibility_action_clickable_span = 0x7f0a0010;
    public static final int accessibility_custom_action_0 = 0x7f0a0011;
    public static final int accessibility_custom_action_1 = 0x7f0a0012;
    public static final int accessibility_custom_action_10 = 0x7f0a0013;
    public static final int accessibility_custom_action_11 = 0x7f0a0014;
    public static final int accessibility_custom_action_12 = 0x7f0a0015;
    public static final int accessibility_custom_action_13 = 0x7f0a0016;
    public static final int accessibility_custom_action_14 = 0x7f0a0017;
    public static final int accessibility_custom_action_15 = 0x7f0a0018;
    public static final int accessibility_custom_action_16 = 0x7f0a0019;
    public static final int accessibility_custom_action_17 = 0x7f0a001a;
    public static final int accessibility_custom_action_18 = 0x7f0a001b;
    public static final int accessibility_custom_action_19 = 0x7f0a001c;
    public static final int accessibility_custom_action_2 = 0x7f0a001d;
    public static final int accessibility_custom_action_20 = 0x7f0a001e;
    public static final int accessibility_custom_action_21 = 0x7f0a001f;
    public static final int accessibility_custom_action_22 = 0x7f0a0020;
    public static final int accessibility_custom_action_23 = 0x7f0a0021;
    public static final int accessibility_custom_action_24 = 0x7f0a0022;
    public static final int accessibility_custom_action_25 = 0x7f0a0023;
    public static final int accessibility_custom_action_26 = 0x7f0a0024;
    public static final int accessibility_custom_action_27 = 0x7f0a0025;
    public static final int accessibility_custom_action_28 = 0x7f0a0026;
    public static final int accessibility_custom_action_29 = 0x7f0a0027;
    public static final int accessibility_custom_action_3 = 0x7f0a0028;
    public static final int accessibility_custom_action_30 = 0x7f0a0029;
    public static final int accessibility_custom_action_31 = 0x7f0a002a;
    public static final int accessibility_custom_action_4 = 0x7f0a002b;
    public static final int accessibility_custom_action_5 = 0x7f0a002c;
    public static final int accessibility_custom_action_6 = 0x7f0a002d;
    public static final int accessibility_custom_action_7 = 0x7f0a002e;
    public static final int accessibility_custom_action_8 = 0x7f0a002f;
    public static final int accessibility_custom_action_9 = 0x7f0a0030;
    /**
     * This group starts at 0x7f0a0039, right after the 0x7f0a0030 used by
     * accessibility_custom_action_9. The values 0x7f0a0031 to 0x7f0a0038 are not declared in this
     * class, so a number in that range matches none of these fields. Gaps like this occur all
     * through the table. Compare against the fields, not against computed neighbours.
     */
    public static final int action0 = 0x7f0a0039;
    public static final int action_bar = 0x7f0a003a;
    public static final int action_bar_activity_content = 0x7f0a003b;
    public static final int action_bar_container = 0x7f0a003c;
    public static final int action_bar_root = 0x7f0a003d;
    public static final int action_bar_spinner = 0x7f0a003e;
    public static final int action_bar_subtitle = 0x7f0a003f;
    public static final int action_bar_title = 0x7f0a0040;
    public static final int action_container = 0x7f0a0043;
    public static final int action_context_bar = 0x7f0a0044;
    public static final int action_divider = 0x7f0a0045;
    public static final int action_image = 0x7f0a0047;
    public static final int action_menu_divider = 0x7f0a0048;
    public static final int action_menu_presenter = 0x7f0a0049;
    public static final int action_mode_bar = 0x7f0a004a;
    public static final int action_mode_bar_stub = 0x7f0a004b;
    public static final int action_mode_close_button = 0x7f0a004c;
    public static final int action_text = 0x7f0a0051;
    public static final int actions = 0x7f0a0052;
    public static final int activity_chooser_view_content = 0x7f0a0055;
    public static final int add = 0x7f0a005e;
    public static final int add_container = 0x7f0a005f;
    public static final int adjust_height = 0x7f0a0068;
    public static final int adjust_width = 0x7f0a0069;
    /**
     * The twelve album_ names form a contiguous run from 0x7f0a0071 to 0x7f0a007c, in the same
     * order as their names. Like every field initialised where it is declared, each is a constant
     * variable. Its value is copied into any class that uses it when that class is compiled. If a
     * value here changes, those classes keep the old number until they are compiled again.
     */
    public static final int album_folder_list = 0x7f0a0071;
    public static final int album_footer_btn_preview = 0x7f0a0072;
    public static final int album_footer_btn_switch = 0x7f0a0073;
    public static final int album_item_check_box = 0x7f0a0074;
    public static final int album_item_imge = 0x7f0a0075;
    public static final int album_item_layout = 0x7f0a0076;
    public static final int album_loading_layout = 0x7f0a0077;
    public static final int album_menu_finish = 0x7f0a0078;
    public static final int album_progress_bar = 0x7f0a0079;
    public static final int album_recycler_view = 0x7f0a007a;
    public static final int album_sheet_bottom = 0x7f0a007b;
    public static final int album_toolbar = 0x7f0a007c;
    public static final int alertTitle = 0x7f0a007d;
    public static final int alignBounds = 0x7f0a007e;
    public static final int alignMargins = 0x7f0a007f;
    public static final int always = 0x7f0a0084;
    public static final int alwaysScroll = 0x7f0a0085;
    /**
     * The amsc_ names span 0x7f0a00a2 to 0x7f0a0204 with many holes. For example, auto_focus is
     * 0x7f0a00a2 but background is 0x7f0a00a6, and camera_actions_container (0x7f0a00b3) is
     * followed by convert_format_cancel at 0x7f0a00c9. Because the values are constants, they can
     * serve as switch case labels and annotation arguments, which the blank finals further down
     * cannot.
     */
    public static final int amsc_auto_focus = 0x7f0a00a2;
    public static final int amsc_background = 0x7f0a00a6;
    public static final int amsc_bitmapTransitionView = 0x7f0a00a8;
    public static final int amsc_camera_action_album = 0x7f0a00ae;
    public static final int amsc_camera_action_capture = 0x7f0a00af;
    public static final int amsc_camera_action_flash = 0x7f0a00b0;
    public static final int amsc_camera_action_flip = 0x7f0a00b1;
    public static final int amsc_camera_action_magic_mode = 0x7f0a00b2;
    public static final int amsc_camera_actions_container = 0x7f0a00b3;
    public static final int amsc_convert_format_cancel = 0x7f0a00c9;
    public static final int amsc_convert_format_title = 0x7f0a00ca;
    public static final int amsc_convert_to_excel = 0x7f0a00ce;
    public static final int amsc_convert_to_word = 0x7f0a00cf;
    public static final int amsc_crop_cancel = 0x7f0a00d2;
    public static final int amsc_crop_complete = 0x7f0a00d3;
    public static final int amsc_crop_container = 0x7f0a00d4;
    public static final int amsc_crop_frame = 0x7f0a00d5;
    public static final int amsc_crop_img = 0x7f0a00d6;
    public static final int amsc_crop_polygon = 0x7f0a00d7;
    public static final int amsc_crop_title = 0x7f0a00d9;
    public static final int amsc_crop_toolbar = 0x7f0a00da;
    public static final int amsc_dialog_container = 0x7f0a00df;
    public static final int amsc_doc_name_tv = 0x7f0a00e4;
    public static final int amsc_doc_rename_img = 0x7f0a00e5;
    public static final int amsc_drag_sort_delete = 0x7f0a00e6;
    public static final int amsc_drag_sort_img = 0x7f0a00e7;
    public static final int amsc_drag_sort_number = 0x7f0a00e8;
    public static final int amsc_erase_fail_retry = 0x7f0a00ee;
    public static final int amsc_erase_fail_tip = 0x7f0a00ef;
    public static final int amsc_erase_item_container = 0x7f0a00f1;
    public static final int amsc_erase_item_delete = 0x7f0a00f2;
    public static final int amsc_erase_item_img = 0x7f0a00f3;
    public static final int amsc_erase_item_progress = 0x7f0a00f4;
    public static final int amsc_erase_upgrade = 0x7f0a00f7;
    public static final int amsc_export_item_container = 0x7f0a00ff;
    public static final int amsc_export_item_image = 0x7f0a0100;
    public static final int amsc_export_item_select = 0x7f0a0101;
    public static final int amsc_gallery_item_container = 0x7f0a0123;
    public static final int amsc_gallery_item_delete = 0x7f0a0124;
    public static final int amsc_gallery_item_img = 0x7f0a0125;
    public static final int amsc_gallery_item_ocr = 0x7f0a0126;
    public static final int amsc_gridLayout = 0x7f0a012e;
    public static final int amsc_group_type = 0x7f0a012f;
    public static final int amsc_help_tv = 0x7f0a0136;
    public static final int amsc_home_back_img = 0x7f0a0137;
    public static final int amsc_imageView = 0x7f0a0139;
    public static final int amsc_limited_offer = 0x7f0a014c;
    public static final int amsc_page_select_tv = 0x7f0a0164;
    public static final int amsc_preview_container = 0x7f0a0184;
    public static final int amsc_preview_container_top = 0x7f0a0185;
    public static final int amsc_preview_grid_guideline = 0x7f0a0187;
    public static final int amsc_recent_doc_title = 0x7f0a01a7;
    public static final int amsc_recent_expire_day = 0x7f0a01a8;
    public static final int amsc_recent_file_arrow = 0x7f0a01a9;
    public static final int amsc_recent_file_btn = 0x7f0a01aa;
    public static final int amsc_recent_file_type = 0x7f0a01ac;
    public static final int amsc_recent_file_type_title = 0x7f0a01ad;
    public static final int amsc_recent_mask = 0x7f0a01ae;
    public static final int amsc_recent_multi_select = 0x7f0a01af;
    public static final int amsc_recent_numbers = 0x7f0a01b0;
    public static final int amsc_recent_photo = 0x7f0a01b1;
    public static final int amsc_recent_sync_state = 0x7f0a01b4;
    public static final int amsc_recent_time = 0x7f0a01b5;
    public static final int amsc_recent_tv = 0x7f0a01b9;
    public static final int amsc_scrollView = 0x7f0a01c3;
    public static final int amsc_smooth_progress_bar = 0x7f0a01dd;
    public static final int amsc_sony_container = 0x7f0a01de;
    public static final int amsc_sort_img = 0x7f0a01e1;
    public static final int amsc_spacing_layout = 0x7f0a01e3;
    public static final int amsc_splash_icon = 0x7f0a01e4;
    public static final int amsc_splash_multi_window_hint = 0x7f0a01e5;
    public static final int amsc_splash_screen = 0x7f0a01e6;
    public static final int amsc_svg_image_view = 0x7f0a01e7;
    public static final int amsc_textView_delete = 0x7f0a01ec;
    public static final int amsc_textView_message = 0x7f0a01ed;
    public static final int amsc_textView_title = 0x7f0a01ee;
    public static final int amsc_title = 0x7f0a01f0;
    public static final int amsc_title_tv = 0x7f0a01f1;
    public static final int amsc_tray_container = 0x7f0a01fa;
    public static final int amsc_tray_item_view = 0x7f0a01fb;
    public static final int amsc_tray_simple_container = 0x7f0a01fc;
    public static final int amsc_vd_image_view = 0x7f0a01ff;
    public static final int amsc_view_holder = 0x7f0a0201;
    public static final int amsc_visibility_target = 0x7f0a0204;
    public static final int any = 0x7f0a0207;
    /**
     * These values continue the rising order past the amsc_ group's highest, 0x7f0a0204, starting
     * at 0x7f0a0207 for "any" and 0x7f0a0210 here. Numbers between them are not declared in this
     * class.
     */
    public static final int ask_camera_permission = 0x7f0a0210;
    public static final int async = 0x7f0a0211;
    public static final int auto = 0x7f0a021a;
    public static final int auto_fit = 0x7f0a021c;
    public static final int back = 0x7f0a0228;
    public static final int base_layout = 0x7f0a0237;
    public static final int beginning = 0x7f0a023d;
    public static final int bg_permission_explain_layer = 0x7f0a0245;
    public static final int blocking = 0x7f0a0250;
    public static final int bottom = 0x7f0a0258;
    public static final int bottom_sheet_file_list = 0x7f0a0262;
    public static final int btn_open_with_yxbj = 0x7f0a0284;
    public static final int btn_save_text_and_image = 0x7f0a028a;
    public static final int btn_save_text_only = 0x7f0a028b;
    public static final int buttonPanel = 0x7f0a02a5;
    public static final int camera_permission_cancel = 0x7f0a02b7;
    public static final int camera_permission_close = 0x7f0a02b8;
    public static final int camera_permission_desc = 0x7f0a02b9;
    public static final int camera_permission_icon = 0x7f0a02ba;
    public static final int camera_permission_tip = 0x7f0a02bb;
    public static final int cancel_action = 0x7f0a02c7;
    public static final int center = 0x7f0a02f1;
    public static final int centerCrop = 0x7f0a02f2;
    public static final int centerInside = 0x7f0a02f3;
    public static final int checkbox = 0x7f0a0305;
    public static final int checked = 0x7f0a0307;
    public static final int chronometer = 0x7f0a030b;
    public static final int circle = 0x7f0a030c;
    public static final int cl_content = 0x7f0a0310;
    public static final int collapseActionView = 0x7f0a032f;
    /**
     * These 28 fields, collect_action_notification_settings through collect_viewPager, have no
     * initializer. The language requires each one to be assigned exactly once in the static block
     * below, and the class does not compile if one is missed or set twice. Since they are not
     * constant variables, no value is copied into other classes: every read goes through this
     * class, which is initialised first. For the same reason, none of them can be a switch case
     * label.
     */
    public static final int collect_action_notification_settings;
    public static final int collect_action_rotate_left;
    public static final int collect_action_save_all;
    public static final int collect_bottom_bar_container;
    public static final int collect_button_container;
    public static final int collect_container;
    public static final int collect_coordinator_layout;
    public static final int collect_editText_title;
    public static final int collect_gallery_container;
    public static final int collect_gallery_images_container;
    public static final int collect_gallery_item_bitmapTransitionView;
    public static final int collect_gallery_item_container;
    public static final int collect_gallery_item_overlay;
    public static final int collect_gallery_item_overlay_icon;
    public static final int collect_gallery_recycler_view;
    public static final int collect_ignore_button;
    public static final int collect_imageView;
    public static final int collect_mode_switcher_layout;
    public static final int collect_save_button;
    public static final int collect_scrollView;
    public static final int collect_svgImageView;
    public static final int collect_textView_description;
    public static final int collect_textView_legal;
    public static final int collect_textView_title;
    public static final int collect_textView_yes;
    public static final int collect_toolbar;
    public static final int collect_toolbar_controls;
    public static final int collect_viewPager;
    /**
     * Unlike the 28 names above it, this field is initialised where it is declared, with
     * 0x7f0a034d. That is one above collect_viewPager's 0x7f0a034c and closes the run 0x7f0a0331
     * to 0x7f0a034d, which holds 29 values (0x34d - 0x331 + 1 = 29), one for each collect_ name.
     * Of that group, only this field can be used as a constant expression.
     */
    public static final int collect_visibility_target = 0x7f0a034d;
    public static final int columnWidth = 0x7f0a0353;
    public static final int container = 0x7f0a0368;
    public static final int containerEraseFail = 0x7f0a036a;
    public static final int containerLoading = 0x7f0a036c;
    public static final int containerQRCode = 0x7f0a036e;
    public static final int containerWaterMark = 0x7f0a036f;
    public static final int content = 0x7f0a0374;
    public static final int contentPanel = 0x7f0a0376;
    public static final int coordinator = 0x7f0a038e;
    public static final int custom = 0x7f0a03bc;
    public static final int customPanel = 0x7f0a03be;
    public static final int dark = 0x7f0a03d2;
    public static final int dataBinding = 0x7f0a03d5;
    public static final int date_picker_dialog = 0x7f0a03da;
    public static final int decor_content_parent = 0x7f0a03dd;
    public static final int default_activity_button = 0x7f0a03df;
    public static final int delete_water_mark_img = 0x7f0a03eb;
    public static final int design_bottom_sheet = 0x7f0a03f5;
    public static final int design_menu_item_action_area = 0x7f0a03f6;
    public static final int design_menu_item_action_area_stub = 0x7f0a03f7;
    public static final int design_menu_item_text = 0x7f0a03f8;
    public static final int design_navigation_view = 0x7f0a03f9;
    public static final int dialog_button = 0x7f0a03fc;
    public static final int disableHome = 0x7f0a0410;
    public static final int disabled = 0x7f0a0412;
    public static final int divider = 0x7f0a041d;
    public static final int edit_query = 0x7f0a043b;
    public static final int end = 0x7f0a0469;
    public static final int end_padder = 0x7f0a046a;
    public static final int exceed_limit_cancel = 0x7f0a048d;
    public static final int exceed_limit_desc = 0x7f0a048e;
    public static final int exceed_limit_tip = 0x7f0a048f;
    public static final int exceed_limit_upgrade = 0x7f0a0490;
    public static final int expand_activities_button = 0x7f0a0493;
    public static final int expanded_menu = 0x7f0a0495;
    public static final int fill = 0x7f0a04af;
    public static final int filled = 0x7f0a04b5;
    public static final int filter_ll_container = 0x7f0a04b9;
    public static final int fixed = 0x7f0a04c9;
    public static final int forever = 0x7f0a04d4;
    public static final int fragment_container = 0x7f0a04d9;
    public static final int fragment_container_view_tag = 0x7f0a04da;
    public static final int free_trial_close = 0x7f0a04dc;
    public static final int free_trial_continue = 0x7f0a04dd;
    public static final int free_trial_desc = 0x7f0a04de;
    public static final int free_trial_icon = 0x7f0a04df;
    public static final int free_trial_tip = 0x7f0a04e5;
    public static final int free_trial_upgrade = 0x7f0a04e7;
    public static final int front = 0x7f0a04ec;
    public static final int ghost_view = 0x7f0a04f6;
    public static final int glide_custom_view_target_tag = 0x7f0a04f7;
    public static final int gone = 0x7f0a04fb;
    public static final int group_divider = 0x7f0a0503;
    public static final int home = 0x7f0a0528;
    public static final int homeAsUp = 0x7f0a0529;
    public static final int horizontal = 0x7f0a0544;
    public static final int icon = 0x7f0a054b;
    public static final int icon_frame = 0x7f0a054e;
    public static final int icon_group = 0x7f0a054f;
    public static final int icon_only = 0x7f0a0550;
    public static final int identify_failed_container = 0x7f0a0552;
    public static final int identify_no_content_container = 0x7f0a0553;
    public static final int ifRoom = 0x7f0a0562;
    public static final int image = 0x7f0a0563;
    public static final int imagePreview = 0x7f0a0564;
    public static final int image_filter = 0x7f0a0566;
    /**
     * These two blank finals get 0x7f0a0568 and 0x7f0a0569 in the static block. That places them
     * after image_filter (0x7f0a0566) and before info (0x7f0a0576), matching their place in the
     * name order. They cannot be switch labels, and reading them initialises the class first.
     */
    public static final int image_mode_switcher_tab_1;
    public static final int image_mode_switcher_tab_2;
    public static final int info = 0x7f0a0576;
    public static final int insufficient_cancel = 0x7f0a0583;
    public static final int insufficient_desc = 0x7f0a0584;
    public static final int insufficient_tip = 0x7f0a0585;
    public static final int insufficient_upgrade = 0x7f0a0586;
    public static final int invisible = 0x7f0a058b;
    public static final int italic = 0x7f0a058e;
    public static final int item_arrow_bg = 0x7f0a058f;
    public static final int item_arrow_container = 0x7f0a0590;
    public static final int item_arrow_right = 0x7f0a0591;
    public static final int item_arrow_right_title = 0x7f0a0592;
    public static final int item_arrow_summary = 0x7f0a0593;
    public static final int item_arrow_title = 0x7f0a0594;
    public static final int item_header_nb_title = 0x7f0a0599;
    public static final int item_nb_name = 0x7f0a059b;
    public static final int item_switch_bg_container = 0x7f0a05a4;
    public static final int item_switch_button = 0x7f0a05a5;
    public static final int item_switch_container = 0x7f0a05a6;
    public static final int item_switch_summary = 0x7f0a05a7;
    public static final int item_switch_title = 0x7f0a05a8;
    public static final int item_touch_helper_previous_elevation = 0x7f0a05ab;
    public static final int ivID = 0x7f0a05ae;
    public static final int ivWaterMark = 0x7f0a05af;
    public static final int iv_close = 0x7f0a05b8;
    public static final int iv_delete = 0x7f0a05c3;
    public static final int iv_esignature = 0x7f0a05cd;
    public static final int iv_gallery_preview_image = 0x7f0a05d4;
    public static final int labeled = 0x7f0a05fb;
    public static final int largeLabel = 0x7f0a0624;
    public static final int left = 0x7f0a062f;
    public static final int light = 0x7f0a0638;
    public static final int line1 = 0x7f0a063f;
    public static final int line3 = 0x7f0a0640;
    public static final int listMode = 0x7f0a0649;
    public static final int list_item = 0x7f0a064e;
    public static final int llContainer = 0x7f0a0653;
    public static final int ll_gallery_camera_add = 0x7f0a065b;
    public static final int logout_dialog_cancel = 0x7f0a0679;
    public static final int logout_dialog_confirm = 0x7f0a067a;
    public static final int logout_dialog_content = 0x7f0a067b;
    public static final int masked = 0x7f0a0694;
    public static final int media_actions = 0x7f0a0696;
    public static final int message = 0x7f0a069f;
    public static final int middle = 0x7f0a06a4;
    public static final int mini = 0x7f0a06a8;
    public static final int mtrl_child_content_container = 0x7f0a06cf;
    public static final int mtrl_internal_children_alpha_tag = 0x7f0a06d0;
    public static final int multiply = 0x7f0a06d2;
    public static final int navigation_header_container = 0x7f0a06e4;
    public static final int negative_button = 0x7f0a06f0;
    public static final int never = 0x7f0a06f8;
    public static final int none = 0x7f0a0710;
    public static final int normal = 0x7f0a0711;
    public static final int notebook_top_bar = 0x7f0a0743;
    public static final int notification_background = 0x7f0a074c;
    public static final int notification_main_column = 0x7f0a074d;
    public static final int notification_main_column_container = 0x7f0a074e;
    public static final int ocr_bind_phone_btn_bind = 0x7f0a0762;
    public static final int ocr_bind_phone_btn_cancel = 0x7f0a0763;
    public static final int ocr_bind_phone_toolbar = 0x7f0a0764;
    public static final int ocr_btn_retry = 0x7f0a0765;
    public static final int ocr_content_et = 0x7f0a0766;
    public static final int ocr_item_identifying_container = 0x7f0a076e;
    public static final int ocr_loading_img = 0x7f0a0771;
    public static final int ocr_num_text = 0x7f0a0772;
    public static final int ocr_save_note_success_btn_back = 0x7f0a0774;
    public static final int ocr_save_note_success_btn_complete = 0x7f0a0775;
    public static final int ocr_save_note_success_desc = 0x7f0a0776;
    public static final int ocr_save_note_success_toolbar = 0x7f0a0777;
    public static final int off = 0x7f0a077b;
    public static final int on = 0x7f0a0786;
    public static final int onAttachStateChangeListener = 0x7f0a0787;
    public static final int onDateChanged = 0x7f0a0788;
    public static final int outline = 0x7f0a07a7;
    public static final int packed = 0x7f0a07ac;
    public static final int parallax = 0x7f0a07b5;
    public static final int parent = 0x7f0a07b6;
    public static final int parentPanel = 0x7f0a07b7;
    public static final int parent_matrix = 0x7f0a07b8;
    public static final int percent = 0x7f0a080c;
    public static final int pin = 0x7f0a081b;
    public static final int positive_button = 0x7f0a0834;
    public static final int preview_footer_btn_select = 0x7f0a0850;
    public static final int preview_sheet_bottom = 0x7f0a0852;
    public static final int preview_toolbar = 0x7f0a0853;
    public static final int preview_toolbar_btn_finish = 0x7f0a0854;
    public static final int preview_view_pager = 0x7f0a0855;
    public static final int privacy_policy_mask = 0x7f0a0861;
    public static final int progress_circular = 0x7f0a0876;
    public static final int progress_horizontal = 0x7f0a0878;
    public static final int qrcode = 0x7f0a08aa;
    public static final int radio = 0x7f0a08c5;
    public static final int rb_gallery_preview_check = 0x7f0a08c9;
    public static final int recycler_view = 0x7f0a08dd;
    public static final int right = 0x7f0a092d;
    public static final int right_icon = 0x7f0a092f;
    public static final int right_side = 0x7f0a0935;
    public static final int rvPreviewIDs = 0x7f0a094d;
    public static final int save_image_matrix = 0x7f0a096e;
    public static final int save_non_transition_alpha = 0x7f0a096f;
    public static final int save_scale_type = 0x7f0a0970;
    public static final int saved_to_yxbj = 0x7f0a0975;
    public static final int screen = 0x7f0a098a;
    public static final int scrollIndicatorDown = 0x7f0a098d;
    public static final int scrollIndicatorUp = 0x7f0a098e;
    public static final int scrollView = 0x7f0a098f;
    public static final int scroll_view = 0x7f0a0991;
    public static final int scrollable = 0x7f0a0994;
    public static final int search_badge = 0x7f0a0999;
    public static final int search_bar = 0x7f0a099a;
    public static final int search_button = 0x7f0a099c;
    public static final int search_close_btn = 0x7f0a099e;
    public static final int search_edit_frame = 0x7f0a099f;
    public static final int search_go_btn = 0x7f0a09a1;
    public static final int search_mag_icon = 0x7f0a09a8;
    public static final int search_plate = 0x7f0a09aa;
    public static final int search_src_text = 0x7f0a09ac;
    public static final int search_voice_btn = 0x7f0a09b3;
    public static final int seekbar = 0x7f0a09bb;
    public static final int seekbar_value = 0x7f0a09be;
    public static final int select_dialog_listview = 0x7f0a09c0;
    public static final int select_notebook_toolbar = 0x7f0a09c1;
    public static final int selected = 0x7f0a09c5;
    public static final int shortcut = 0x7f0a09e1;
    public static final int showCustom = 0x7f0a09e6;
    public static final int showHome = 0x7f0a09e7;
    public static final int showTitle = 0x7f0a09e8;
    public static final int slogan = 0x7f0a0a18;
    public static final int smallLabel = 0x7f0a0a19;
    public static final int snackbar_action = 0x7f0a0a27;
    /**
     * This blank final gets 0x7f0a0a28 in the static block, one above snackbar_action's 0x7f0a0a27
     * and below spacer's 0x7f0a0a34. Like the other blank finals, it is read at run time and
     * cannot be used where a constant expression is required.
     */
    public static final int snackbar_text;
    public static final int spacer = 0x7f0a0a34;
    public static final int spacingWidth = 0x7f0a0a35;
    public static final int spacingWidthUniform = 0x7f0a0a36;
    public static final int spb_interpolator_accelerate = 0x7f0a0a37;
    public static final int spb_interpolator_acceleratedecelerate = 0x7f0a0a38;
    public static final int spb_interpolator_decelerate = 0x7f0a0a39;
    public static final int spb_interpolator_linear = 0x7f0a0a3a;
    public static final int spinner = 0x7f0a0a3b;
    public static final int split_action_bar = 0x7f0a0a3c;
    public static final int spread = 0x7f0a0a40;
    public static final int spread_inside = 0x7f0a0a41;
    public static final int src_atop = 0x7f0a0a42;
    public static final int src_in = 0x7f0a0a43;
    public static final int src_over = 0x7f0a0a44;
    public static final int standard = 0x7f0a0a51;
    public static final int start = 0x7f0a0a52;
    public static final int status_bar_latest_event_content = 0x7f0a0a58;
    public static final int stretch = 0x7f0a0a5c;
    public static final int submenuarrow = 0x7f0a0a69;
    public static final int submit_area = 0x7f0a0a6b;
    public static final int switchWidget = 0x7f0a0a86;
    public static final int system = 0x7f0a0a92;
    public static final int tabMode = 0x7f0a0a93;
    public static final int tag_accessibility_actions = 0x7f0a0a9c;
    public static final int tag_accessibility_clickable_spans = 0x7f0a0a9d;
    public static final int tag_accessibility_heading = 0x7f0a0a9e;
    public static final int tag_accessibility_pane_title = 0x7f0a0a9f;
    public static final int tag_screen_reader_focusable = 0x7f0a0aaf;
    public static final int tag_transition_group = 0x7f0a0ab3;
    public static final int tag_unhandled_key_event_manager = 0x7f0a0ab4;
    public static final int tag_unhandled_key_listeners = 0x7f0a0ab5;
    public static final int text = 0x7f0a0abf;
    public static final int text2 = 0x7f0a0ac0;
    public static final int textSpacerNoButtons = 0x7f0a0ac2;
    public static final int textSpacerNoTitle = 0x7f0a0ac3;
    public static final int textView_message = 0x7f0a0ac5;
    public static final int textView_negative = 0x7f0a0ac6;
    public static final int textView_positive = 0x7f0a0ac8;
    public static final int textView_title = 0x7f0a0ac9;
    public static final int textWatcher = 0x7f0a0aca;
    public static final int text_input_password_toggle = 0x7f0a0acf;
    public static final int textinput_counter = 0x7f0a0ad4;
    public static final int textinput_error = 0x7f0a0ad5;
    public static final int textinput_helper_text = 0x7f0a0ad6;
    public static final int textureView_camera = 0x7f0a0ad7;
    public static final int time = 0x7f0a0ae7;
    public static final int title = 0x7f0a0af7;
    public static final int titleDividerNoCustom = 0x7f0a0af9;
    public static final int title_template = 0x7f0a0b01;
    public static final int toolbar = 0x7f0a0b0b;
    public static final int toolbar_btn_cancel = 0x7f0a0b0c;
    public static final int toolbar_btn_storage = 0x7f0a0b0d;
    public static final int toolbar_title = 0x7f0a0b12;
    public static final int top = 0x7f0a0b14;
    public static final int topPanel = 0x7f0a0b15;
    public static final int touch_outside = 0x7f0a0b23;
    /**
     * The five transition_ names fill 0x7f0a0b3e to 0x7f0a0b42 with no gaps (0xb42 - 0xb3e + 1 =
     * 5).
     */
    public static final int transition_current_scene = 0x7f0a0b3e;
    public static final int transition_layout_save = 0x7f0a0b3f;
    public static final int transition_position = 0x7f0a0b40;
    public static final int transition_scene_layoutid_cache = 0x7f0a0b41;
    public static final int transition_transform = 0x7f0a0b42;
    public static final int tvBegin = 0x7f0a0b4b;
    public static final int tvName = 0x7f0a0b4c;
    public static final int tv_cancel = 0x7f0a0b5f;
    public static final int tv_confirm = 0x7f0a0b6a;
    public static final int tv_content = 0x7f0a0b6c;
    public static final int tv_format_title_long_img = 0x7f0a0ba2;
    public static final int tv_format_title_pdf = 0x7f0a0ba3;
    public static final int tv_gallery_preview_title = 0x7f0a0ba7;
    public static final int tv_import_esignature = 0x7f0a0bb4;
    public static final int tv_introduce = 0x7f0a0bb6;
    public static final int tv_ocr_fail_tips = 0x7f0a0bc6;
    public static final int tv_permission_explain = 0x7f0a0bce;
    public static final int tv_permission_title = 0x7f0a0bcf;
    public static final int tv_scan_esignature = 0x7f0a0bde;
    public static final int tv_tips = 0x7f0a0bf7;
    public static final int tv_title = 0x7f0a0bf8;
    public static final int tv_title_filter = 0x7f0a0bf9;
    public static final int two_buttons = 0x7f0a0c16;
    /**
     * These two sit on adjacent values, 0x7f0a0c1c and 0x7f0a0c1d. Code that tells them apart
     * should still compare with the named fields rather than relying on that adjacency.
     */
    public static final int type_nb_business = 0x7f0a0c1c;
    public static final int type_nb_personal = 0x7f0a0c1d;
    public static final int unchecked = 0x7f0a0c1e;
    public static final int uniform = 0x7f0a0c28;
    public static final int unlabeled = 0x7f0a0c2a;
    public static final int up = 0x7f0a0c2d;
    public static final int upgrade_close = 0x7f0a0c33;
    public static final int upgrade_desc = 0x7f0a0c34;
    public static final int upgrade_icon = 0x7f0a0c35;
    public static final int upgrade_tip = 0x7f0a0c37;
    public static final int upgrade_upgrade = 0x7f0a0c38;
    public static final int useLogo = 0x7f0a0c3c;
    public static final int vertical = 0x7f0a0c4a;
    public static final int view_color = 0x7f0a0c4e;
    public static final int view_offset_helper = 0x7f0a0c50;
    public static final int visible = 0x7f0a0c5e;
    public static final int visible_removing_fragment_view_tag = 0x7f0a0c5f;
    public static final int wide = 0x7f0a0c7f;
    public static final int withText = 0x7f0a0c82;
    public static final int wrap = 0x7f0a0c86;
    /**
     * This is the last and highest value, 0x7f0a0c87. Every value in the class lies between
     * 0x7f0a0001 and this one, all below 0x7fffffff, so each is a positive int. Sorting or
     * comparing them as signed ints keeps the same order as comparing their hexadecimal forms.
     */
    public static final int wrap_content = 0x7f0a0c87;

    /**
     * This runs once, while the class is being initialised and before any other class can read its
     * fields, and sets the 31 blank finals: 28 collect_ names, two image_mode_switcher tabs and
     * snackbar_text. Each right-hand side is a literal that depends on no other field, so the
     * order of these assignments does not matter. Every blank final must appear here exactly once.
     */
    static
    {

        // The two tab values are consecutive, 0x7f0a0568 then 0x7f0a0569, in the same order as the
        // names' suffixes.
        image_mode_switcher_tab_1 = 0x7f0a0568;
        image_mode_switcher_tab_2 = 0x7f0a0569;
        // The collect_ assignments do not follow value order. For example, collect_scrollView
        // (0x7f0a0344) is set before collect_editText_title (0x7f0a0338). Moving these lines
        // around changes nothing, as long as each field is still assigned once and keeps its value
        // within the run 0x7f0a0331 to 0x7f0a034c.
        collect_bottom_bar_container = 0x7f0a0334;
        collect_button_container = 0x7f0a0335;
        collect_container = 0x7f0a0336;
        collect_coordinator_layout = 0x7f0a0337;
        collect_scrollView = 0x7f0a0344;
        collect_editText_title = 0x7f0a0338;
        collect_mode_switcher_layout = 0x7f0a0342;
        collect_action_notification_settings = 0x7f0a0331;
        collect_action_rotate_left = 0x7f0a0332;
        collect_action_save_all = 0x7f0a0333;
        collect_toolbar_controls = 0x7f0a034b;
        collect_toolbar = 0x7f0a034a;
        collect_viewPager = 0x7f0a034c;
        collect_gallery_container = 0x7f0a0339;
        collect_gallery_recycler_view = 0x7f0a033f;
        collect_gallery_images_container = 0x7f0a033a;
        collect_gallery_item_container = 0x7f0a033c;
        collect_gallery_item_overlay = 0x7f0a033d;
        collect_gallery_item_bitmapTransitionView = 0x7f0a033b;
        collect_imageView = 0x7f0a0341;
        collect_svgImageView = 0x7f0a0345;
        collect_gallery_item_overlay_icon = 0x7f0a033e;
        collect_textView_title = 0x7f0a0348;
        collect_textView_description = 0x7f0a0346;
        collect_textView_legal = 0x7f0a0347;
        collect_ignore_button = 0x7f0a0340;
        collect_textView_yes = 0x7f0a0349;
        collect_save_button = 0x7f0a0343;
        // This is the last assignment. Once it completes, initialisation finishes and all 31 blank
        // finals hold their values for the rest of the program.
        snackbar_text = 0x7f0a0a28;
    }

    /**
     * This is the only constructor, it is private, and its body is empty. Together with the final
     * class modifier, this means no code outside the class can create an instance, and nothing
     * inside it creates one either.
     */
    private R$id()
    {
    }
}
