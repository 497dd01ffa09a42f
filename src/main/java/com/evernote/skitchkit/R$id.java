/*
 * Holds a fixed table of named integer identifiers, one public static final int per name, with no
 * methods and no changing state. Callers read a constant by name and compare or pass on the
 * number; nothing here maps a number back to its name. The names run in ASCII order, and each
 * value is larger than the one above it, with gaps, so every name has its own number. The private
 * constructor at the end leaves the static fields as the only way to use the class.
 */
package com.evernote.skitchkit;

/**
 * Declared final and given only static members, so it cannot be subclassed and has no per-instance
 * data. Each field is set from an int literal, which makes it a constant variable in the Java
 * sense. Code that reads one takes in the number itself when that code is built, so a changed
 * value here reaches only callers that are rebuilt. The fields can also serve as case labels in a
 * switch.
 */
public final class R$id {
  /**
   * The six all-capital names come first because capital letters sort before lowercase ones in
   * ASCII. Their values, 2131361793 to 2131361806, are likewise the smallest in the class.
   */
  public static final int ALT = 2131361793;

  public static final int CTRL = 2131361794;

  public static final int FUNCTION = 2131361797;

  public static final int META = 2131361799;

  public static final int SHIFT = 2131361802;

  public static final int SYM = 2131361806;

  /**
   * accessibility_action_clickable_span sorts ahead of the accessibility_custom_action_ block
   * because the a of action comes before the c of custom. Its value, 2131361808, sits just below
   * that block's first value.
   */
  public static final int accessibility_action_clickable_span = 2131361808;

  /**
   * The thirty-two accessibility_custom_action_ constants hold consecutive values from 2131361809
   * to 2131361840. They follow the text order of their suffixes, not numeric order: _0 is
   * 2131361809 and _1 is 2131361810, then _10 through _19 take 2131361811 to 2131361820 before _2
   * gets 2131361821. Adding an index to the value of _0 therefore gives the wrong constant for
   * most suffixes. For index 2 it yields 2131361811, which is _10.
   */
  public static final int accessibility_custom_action_0 = 2131361809;

  public static final int accessibility_custom_action_1 = 2131361810;

  public static final int accessibility_custom_action_10 = 2131361811;

  public static final int accessibility_custom_action_11 = 2131361812;

  public static final int accessibility_custom_action_12 = 2131361813;

  public static final int accessibility_custom_action_13 = 2131361814;

  public static final int accessibility_custom_action_14 = 2131361815;

  public static final int accessibility_custom_action_15 = 2131361816;

  public static final int accessibility_custom_action_16 = 2131361817;

  public static final int accessibility_custom_action_17 = 2131361818;

  public static final int accessibility_custom_action_18 = 2131361819;

  public static final int accessibility_custom_action_19 = 2131361820;

  /**
   * _2 follows _19 here. Its value, 2131361821, is eleven above that of _1, not one, because the
   * ten two-digit suffixes starting with 1 sit between them.
   */
  public static final int accessibility_custom_action_2 = 2131361821;

  public static final int accessibility_custom_action_20 = 2131361822;

  public static final int accessibility_custom_action_21 = 2131361823;

  public static final int accessibility_custom_action_22 = 2131361824;

  public static final int accessibility_custom_action_23 = 2131361825;

  public static final int accessibility_custom_action_24 = 2131361826;

  public static final int accessibility_custom_action_25 = 2131361827;

  public static final int accessibility_custom_action_26 = 2131361828;

  public static final int accessibility_custom_action_27 = 2131361829;

  public static final int accessibility_custom_action_28 = 2131361830;

  public static final int accessibility_custom_action_29 = 2131361831;

  /**
   * _3 is 2131361832, right after _29 at 2131361831, because the same text ordering repeats for
   * each leading digit.
   */
  public static final int accessibility_custom_action_3 = 2131361832;

  public static final int accessibility_custom_action_30 = 2131361833;

  /**
   * _31 is the highest suffix, so the block covers indexes 0 to 31. After it, _4 through _9 take
   * 2131361835 to 2131361840.
   */
  public static final int accessibility_custom_action_31 = 2131361834;

  public static final int accessibility_custom_action_4 = 2131361835;

  public static final int accessibility_custom_action_5 = 2131361836;

  public static final int accessibility_custom_action_6 = 2131361837;

  public static final int accessibility_custom_action_7 = 2131361838;

  public static final int accessibility_custom_action_8 = 2131361839;

  public static final int accessibility_custom_action_9 = 2131361840;

  /**
   * action0 sorts before action_bar because the digit 0 has a lower character code (48) than the
   * underscore (95). The values follow that order, 2131361849 then 2131361850.
   */
  public static final int action0 = 2131361849;

  /**
   * action_bar and the six names that extend it hold consecutive values, 2131361850 to 2131361856.
   */
  public static final int action_bar = 2131361850;

  public static final int action_bar_activity_content = 2131361851;

  public static final int action_bar_container = 2131361852;

  public static final int action_bar_root = 2131361853;

  public static final int action_bar_spinner = 2131361854;

  public static final int action_bar_subtitle = 2131361855;

  public static final int action_bar_title = 2131361856;

  public static final int action_container = 2131361859;

  public static final int action_context_bar = 2131361860;

  public static final int action_divider = 2131361861;

  public static final int action_image = 2131361863;

  public static final int action_menu_divider = 2131361864;

  public static final int action_menu_presenter = 2131361865;

  public static final int action_mode_bar = 2131361866;

  public static final int action_mode_bar_stub = 2131361867;

  public static final int action_mode_close_button = 2131361868;

  public static final int action_text = 2131361873;

  public static final int actions = 2131361874;

  public static final int activity_chooser_view_content = 2131361877;

  public static final int add = 2131361886;

  public static final int add_container = 2131361887;

  public static final int add_tail = 2131361892;

  public static final int add_text = 2131361893;

  /**
   * The twelve album_ names form one unbroken run of consecutive values, 2131361905 to 2131361916.
   */
  public static final int album_folder_list = 2131361905;

  public static final int album_footer_btn_preview = 2131361906;

  public static final int album_footer_btn_switch = 2131361907;

  public static final int album_item_check_box = 2131361908;

  public static final int album_item_imge = 2131361909;

  public static final int album_item_layout = 2131361910;

  public static final int album_loading_layout = 2131361911;

  public static final int album_menu_finish = 2131361912;

  public static final int album_progress_bar = 2131361913;

  public static final int album_recycler_view = 2131361914;

  public static final int album_sheet_bottom = 2131361915;

  public static final int album_toolbar = 2131361916;

  public static final int alertTitle = 2131361917;

  public static final int alignBounds = 2131361918;

  public static final int alignMargins = 2131361919;

  public static final int always = 2131361924;

  public static final int alwaysScroll = 2131361925;

  public static final int amsc_auto_focus = 2131361954;

  public static final int amsc_background = 2131361958;

  public static final int amsc_bitmapTransitionView = 2131361960;

  public static final int amsc_camera_action_album = 2131361966;

  public static final int amsc_camera_action_capture = 2131361967;

  public static final int amsc_camera_action_flash = 2131361968;

  public static final int amsc_camera_action_flip = 2131361969;

  public static final int amsc_camera_action_magic_mode = 2131361970;

  public static final int amsc_camera_actions_container = 2131361971;

  public static final int amsc_convert_format_cancel = 2131361993;

  public static final int amsc_convert_format_title = 2131361994;

  public static final int amsc_convert_to_excel = 2131361998;

  public static final int amsc_convert_to_word = 2131361999;

  public static final int amsc_crop_cancel = 2131362002;

  public static final int amsc_crop_complete = 2131362003;

  public static final int amsc_crop_container = 2131362004;

  public static final int amsc_crop_frame = 2131362005;

  public static final int amsc_crop_img = 2131362006;

  public static final int amsc_crop_polygon = 2131362007;

  public static final int amsc_crop_title = 2131362009;

  public static final int amsc_crop_toolbar = 2131362010;

  public static final int amsc_dialog_container = 2131362015;

  public static final int amsc_doc_name_tv = 2131362020;

  public static final int amsc_doc_rename_img = 2131362021;

  public static final int amsc_drag_sort_delete = 2131362022;

  public static final int amsc_drag_sort_img = 2131362023;

  public static final int amsc_drag_sort_number = 2131362024;

  public static final int amsc_erase_fail_retry = 2131362030;

  public static final int amsc_erase_fail_tip = 2131362031;

  public static final int amsc_erase_item_container = 2131362033;

  public static final int amsc_erase_item_delete = 2131362034;

  public static final int amsc_erase_item_img = 2131362035;

  public static final int amsc_erase_item_progress = 2131362036;

  public static final int amsc_erase_upgrade = 2131362039;

  public static final int amsc_export_item_container = 2131362047;

  public static final int amsc_export_item_image = 2131362048;

  public static final int amsc_export_item_select = 2131362049;

  public static final int amsc_gallery_item_container = 2131362083;

  public static final int amsc_gallery_item_delete = 2131362084;

  public static final int amsc_gallery_item_img = 2131362085;

  public static final int amsc_gallery_item_ocr = 2131362086;

  /**
   * amsc_gridLayout comes before amsc_group_type because i sorts before o, and its value,
   * 2131362094, is one below that of amsc_group_type.
   */
  public static final int amsc_gridLayout = 2131362094;

  public static final int amsc_group_type = 2131362095;

  public static final int amsc_help_tv = 2131362102;

  public static final int amsc_home_back_img = 2131362103;

  public static final int amsc_imageView = 2131362105;

  /**
   * Values inside the amsc_ block jump unevenly; amsc_limited_offer is 2131362124 while the next
   * name, amsc_page_select_tv, is 2131362148. A value therefore cannot be worked out from a name's
   * position in the list.
   */
  public static final int amsc_limited_offer = 2131362124;

  public static final int amsc_page_select_tv = 2131362148;

  public static final int amsc_preview_container = 2131362180;

  public static final int amsc_preview_container_top = 2131362181;

  public static final int amsc_preview_grid_guideline = 2131362183;

  public static final int amsc_recent_doc_title = 2131362215;

  public static final int amsc_recent_expire_day = 2131362216;

  public static final int amsc_recent_file_arrow = 2131362217;

  public static final int amsc_recent_file_btn = 2131362218;

  public static final int amsc_recent_file_type = 2131362220;

  public static final int amsc_recent_file_type_title = 2131362221;

  public static final int amsc_recent_mask = 2131362222;

  public static final int amsc_recent_multi_select = 2131362223;

  public static final int amsc_recent_numbers = 2131362224;

  public static final int amsc_recent_photo = 2131362225;

  public static final int amsc_recent_sync_state = 2131362228;

  public static final int amsc_recent_time = 2131362229;

  public static final int amsc_recent_tv = 2131362233;

  public static final int amsc_scrollView = 2131362243;

  public static final int amsc_smooth_progress_bar = 2131362269;

  public static final int amsc_sony_container = 2131362270;

  public static final int amsc_sort_img = 2131362273;

  public static final int amsc_spacing_layout = 2131362275;

  public static final int amsc_splash_icon = 2131362276;

  public static final int amsc_splash_multi_window_hint = 2131362277;

  public static final int amsc_splash_screen = 2131362278;

  public static final int amsc_svg_image_view = 2131362279;

  public static final int amsc_textView_delete = 2131362284;

  public static final int amsc_textView_message = 2131362285;

  public static final int amsc_textView_title = 2131362286;

  public static final int amsc_title = 2131362288;

  public static final int amsc_title_tv = 2131362289;

  public static final int amsc_tray_container = 2131362298;

  public static final int amsc_tray_item_view = 2131362299;

  public static final int amsc_tray_simple_container = 2131362300;

  public static final int amsc_vd_image_view = 2131362303;

  public static final int amsc_view_holder = 2131362305;

  public static final int amsc_visibility_target = 2131362308;

  public static final int any = 2131362311;

  public static final int arrow_tool_dot = 2131362319;

  public static final int ask_camera_permission = 2131362320;

  public static final int async = 2131362321;

  public static final int auto = 2131362330;

  public static final int auto_fit = 2131362332;

  public static final int back = 2131362344;

  public static final int base_layout = 2131362359;

  public static final int beginning = 2131362365;

  public static final int bg_permission_explain_layer = 2131362373;

  /**
   * black_color_dot and blue_color_dot are only three apart, 2131362382 and 2131362385, with
   * blocking between them by name.
   */
  public static final int black_color_dot = 2131362382;

  public static final int blocking = 2131362384;

  public static final int blue_color_dot = 2131362385;

  public static final int bottom = 2131362392;

  public static final int bottom_sheet_file_list = 2131362402;

  public static final int btn_open_with_yxbj = 2131362436;

  public static final int btn_save_text_and_image = 2131362442;

  public static final int btn_save_text_only = 2131362443;

  public static final int buttonPanel = 2131362469;

  public static final int camera_permission_cancel = 2131362487;

  public static final int camera_permission_close = 2131362488;

  public static final int camera_permission_desc = 2131362489;

  public static final int camera_permission_icon = 2131362490;

  public static final int camera_permission_tip = 2131362491;

  public static final int cancel_action = 2131362503;

  public static final int cartoon = 2131362534;

  public static final int center = 2131362545;

  public static final int centerCrop = 2131362546;

  public static final int centerInside = 2131362547;

  public static final int checkbox = 2131362565;

  public static final int checked = 2131362567;

  public static final int chronometer = 2131362571;

  public static final int circle = 2131362572;

  public static final int cl_content = 2131362576;

  public static final int collapseActionView = 2131362607;

  public static final int color_canvas_config = 2131362638;

  public static final int columnWidth = 2131362643;

  /**
   * container, containerEraseFail, containerLoading, containerQRCode and containerWaterMark are
   * five separate constants, with values from 2131362664 to 2131362671. The bare name sorts first
   * because a name sorts ahead of any longer name that begins with it.
   */
  public static final int container = 2131362664;

  public static final int containerEraseFail = 2131362666;

  public static final int containerLoading = 2131362668;

  public static final int containerQRCode = 2131362670;

  public static final int containerWaterMark = 2131362671;

  public static final int content = 2131362676;

  public static final int contentPanel = 2131362678;

  public static final int coordinator = 2131362702;

  public static final int custom = 2131362748;

  public static final int customPanel = 2131362750;

  public static final int dataBinding = 2131362773;

  public static final int date_picker_dialog = 2131362778;

  public static final int decor_content_parent = 2131362781;

  public static final int default_activity_button = 2131362783;

  public static final int delete_water_mark_img = 2131362795;

  /**
   * design_bottom_sheet and the four design_menu_ and design_navigation_ names that follow hold
   * consecutive values, 2131362805 to 2131362809.
   */
  public static final int design_bottom_sheet = 2131362805;

  public static final int design_menu_item_action_area = 2131362806;

  public static final int design_menu_item_action_area_stub = 2131362807;

  public static final int design_menu_item_text = 2131362808;

  public static final int design_navigation_view = 2131362809;

  public static final int dialog_button = 2131362812;

  public static final int disableHome = 2131362832;

  public static final int disabled = 2131362834;

  public static final int divider = 2131362845;

  public static final int edit_query = 2131362875;

  public static final int ellipse_tool_dot = 2131362885;

  public static final int end = 2131362921;

  public static final int end_padder = 2131362922;

  public static final int exceed_limit_cancel = 2131362957;

  public static final int exceed_limit_desc = 2131362958;

  public static final int exceed_limit_tip = 2131362959;

  public static final int exceed_limit_upgrade = 2131362960;

  public static final int expand_activities_button = 2131362963;

  public static final int expanded_menu = 2131362965;

  public static final int extra_large_dot = 2131362972;

  public static final int extra_small_dot = 2131362973;

  public static final int fill = 2131362991;

  public static final int filled = 2131362997;

  public static final int filter_ll_container = 2131363001;

  public static final int fixed = 2131363017;

  public static final int forever = 2131363028;

  public static final int fragment_container = 2131363033;

  public static final int fragment_container_view_tag = 2131363034;

  public static final int free_trial_close = 2131363036;

  public static final int free_trial_continue = 2131363037;

  public static final int free_trial_desc = 2131363038;

  public static final int free_trial_icon = 2131363039;

  public static final int free_trial_tip = 2131363045;

  public static final int free_trial_upgrade = 2131363047;

  public static final int front = 2131363052;

  public static final int ghost_view = 2131363062;

  public static final int glide_custom_view_target_tag = 2131363063;

  public static final int gone = 2131363067;

  public static final int green_color_dot = 2131363072;

  public static final int group_divider = 2131363075;

  public static final int highlighter_tool_dot = 2131363111;

  public static final int home = 2131363112;

  public static final int homeAsUp = 2131363113;

  public static final int horizontal = 2131363140;

  public static final int icon = 2131363147;

  public static final int icon_frame = 2131363150;

  public static final int icon_group = 2131363151;

  public static final int identify_failed_container = 2131363154;

  public static final int identify_no_content_container = 2131363155;

  public static final int ifRoom = 2131363170;

  public static final int image = 2131363171;

  public static final int imagePreview = 2131363172;

  public static final int image_filter = 2131363174;

  public static final int info = 2131363190;

  public static final int insufficient_cancel = 2131363203;

  public static final int insufficient_desc = 2131363204;

  public static final int insufficient_tip = 2131363205;

  public static final int insufficient_upgrade = 2131363206;

  public static final int invisible = 2131363211;

  public static final int italic = 2131363214;

  /**
   * The item_arrow_ and item_switch_ constants form two consecutive runs: 2131363215 to
   * 2131363220, and 2131363236 to 2131363240.
   */
  public static final int item_arrow_bg = 2131363215;

  public static final int item_arrow_container = 2131363216;

  public static final int item_arrow_right = 2131363217;

  public static final int item_arrow_right_title = 2131363218;

  public static final int item_arrow_summary = 2131363219;

  public static final int item_arrow_title = 2131363220;

  public static final int item_header_nb_title = 2131363225;

  public static final int item_nb_name = 2131363227;

  public static final int item_switch_bg_container = 2131363236;

  public static final int item_switch_button = 2131363237;

  public static final int item_switch_container = 2131363238;

  public static final int item_switch_summary = 2131363239;

  public static final int item_switch_title = 2131363240;

  public static final int item_touch_helper_previous_elevation = 2131363243;

  public static final int ivID = 2131363246;

  public static final int ivWaterMark = 2131363247;

  public static final int iv_close = 2131363256;

  public static final int iv_delete = 2131363267;

  public static final int iv_esignature = 2131363277;

  public static final int iv_gallery_preview_image = 2131363284;

  public static final int labeled = 2131363323;

  public static final int largeLabel = 2131363364;

  public static final int large_dot = 2131363366;

  public static final int left = 2131363375;

  /**
   * line1 and line3 hold adjacent values, 2131363391 and 2131363392, so the digit in a name says
   * nothing about how far apart the values are.
   */
  public static final int line1 = 2131363391;

  public static final int line3 = 2131363392;

  public static final int line_tool_dot = 2131363397;

  public static final int listMode = 2131363401;

  public static final int list_item = 2131363406;

  public static final int llContainer = 2131363411;

  public static final int ll_gallery_camera_add = 2131363419;

  public static final int logout_dialog_cancel = 2131363449;

  public static final int logout_dialog_confirm = 2131363450;

  public static final int logout_dialog_content = 2131363451;

  public static final int masked = 2131363476;

  public static final int media_actions = 2131363478;

  public static final int medium_dot = 2131363479;

  public static final int message = 2131363487;

  public static final int middle = 2131363492;

  public static final int mini = 2131363496;

  public static final int mtrl_child_content_container = 2131363535;

  public static final int mtrl_internal_children_alpha_tag = 2131363536;

  public static final int multiply = 2131363538;

  public static final int navigation_header_container = 2131363556;

  public static final int negative_button = 2131363568;

  public static final int never = 2131363576;

  public static final int none = 2131363600;

  public static final int normal = 2131363601;

  public static final int notebook_top_bar = 2131363651;

  public static final int notification_background = 2131363660;

  public static final int notification_main_column = 2131363661;

  public static final int notification_main_column_container = 2131363662;

  /**
   * The ocr_ constants are not one unbroken run; ocr_content_et at 2131363686 is followed by
   * ocr_item_identifying_container at 2131363694.
   */
  public static final int ocr_bind_phone_btn_bind = 2131363682;

  public static final int ocr_bind_phone_btn_cancel = 2131363683;

  public static final int ocr_bind_phone_toolbar = 2131363684;

  public static final int ocr_btn_retry = 2131363685;

  public static final int ocr_content_et = 2131363686;

  public static final int ocr_item_identifying_container = 2131363694;

  public static final int ocr_loading_img = 2131363697;

  public static final int ocr_num_text = 2131363698;

  public static final int ocr_save_note_success_btn_back = 2131363700;

  public static final int ocr_save_note_success_btn_complete = 2131363701;

  public static final int ocr_save_note_success_desc = 2131363702;

  public static final int ocr_save_note_success_toolbar = 2131363703;

  public static final int off = 2131363707;

  public static final int on = 2131363718;

  public static final int onAttachStateChangeListener = 2131363719;

  public static final int onDateChanged = 2131363720;

  public static final int orange_color_dot = 2131363738;

  public static final int outline = 2131363751;

  public static final int packed = 2131363756;

  public static final int pan_tool_dot = 2131363764;

  public static final int parallax = 2131363765;

  public static final int parent = 2131363766;

  public static final int parentPanel = 2131363767;

  public static final int parent_matrix = 2131363768;

  public static final int pen_highlight_tool_dot = 2131363850;

  public static final int pen_tool_dot = 2131363851;

  public static final int percent = 2131363852;

  public static final int pin = 2131363867;

  public static final int pink_color_dot = 2131363875;

  public static final int pixelate_tool_dot = 2131363876;

  public static final int plain = 2131363878;

  public static final int positive_button = 2131363892;

  public static final int preview_footer_btn_select = 2131363920;

  public static final int preview_sheet_bottom = 2131363922;

  public static final int preview_toolbar = 2131363923;

  public static final int preview_toolbar_btn_finish = 2131363924;

  public static final int preview_view_pager = 2131363925;

  public static final int privacy_policy_mask = 2131363937;

  public static final int progress_circular = 2131363958;

  public static final int progress_horizontal = 2131363960;

  public static final int qrcode = 2131364010;

  public static final int radio = 2131364037;

  public static final int rb_gallery_preview_check = 2131364041;

  public static final int rect_dot = 2131364059;

  public static final int recycler_view = 2131364061;

  public static final int red_color_dot = 2131364063;

  public static final int right = 2131364141;

  public static final int right_icon = 2131364143;

  public static final int right_side = 2131364149;

  public static final int round_rect_dot = 2131364171;

  public static final int rvPreviewIDs = 2131364173;

  public static final int save_image_matrix = 2131364206;

  public static final int save_non_transition_alpha = 2131364207;

  public static final int save_scale_type = 2131364208;

  public static final int saved_to_yxbj = 2131364213;

  public static final int screen = 2131364234;

  /**
   * scrollIndicatorDown sorts before scrollView because capital I (73) comes before capital V
   * (86).
   */
  public static final int scrollIndicatorDown = 2131364237;

  public static final int scrollIndicatorUp = 2131364238;

  /**
   * scrollView, scroll_view and scrollable are three distinct constants: 2131364239, 2131364241
   * and 2131364244. They are not interchangeable even though their names differ only in case or an
   * underscore. Their order follows the character codes of V, underscore and a: 86, 95 and 97.
   */
  public static final int scrollView = 2131364239;

  public static final int scroll_view = 2131364241;

  public static final int scrollable = 2131364244;

  public static final int search_badge = 2131364249;

  public static final int search_bar = 2131364250;

  public static final int search_button = 2131364252;

  public static final int search_close_btn = 2131364254;

  public static final int search_edit_frame = 2131364255;

  public static final int search_go_btn = 2131364257;

  public static final int search_mag_icon = 2131364264;

  public static final int search_plate = 2131364266;

  public static final int search_src_text = 2131364268;

  public static final int search_voice_btn = 2131364275;

  public static final int seekbar = 2131364283;

  public static final int seekbar_value = 2131364286;

  public static final int select_dialog_listview = 2131364288;

  public static final int select_notebook_toolbar = 2131364289;

  public static final int selected = 2131364293;

  public static final int selected_color_size_dot = 2131364294;

  public static final int shortcut = 2131364321;

  public static final int showCustom = 2131364326;

  public static final int showHome = 2131364327;

  public static final int showTitle = 2131364328;

  public static final int size_dot = 2131364346;

  public static final int slogan = 2131364376;

  public static final int smallLabel = 2131364377;

  public static final int small_dot = 2131364378;

  public static final int snackbar_action = 2131364391;

  public static final int snackbar_text = 2131364392;

  public static final int spacer = 2131364404;

  public static final int spacingWidth = 2131364405;

  public static final int spacingWidthUniform = 2131364406;

  /**
   * The four spb_interpolator_ constants take consecutive values, 2131364407 to 2131364410, in
   * name order.
   */
  public static final int spb_interpolator_accelerate = 2131364407;

  public static final int spb_interpolator_acceleratedecelerate = 2131364408;

  public static final int spb_interpolator_decelerate = 2131364409;

  public static final int spb_interpolator_linear = 2131364410;

  public static final int spinner = 2131364411;

  public static final int split_action_bar = 2131364412;

  public static final int spread = 2131364416;

  public static final int spread_inside = 2131364417;

  /**
   * src_atop, src_in and src_over hold consecutive values, 2131364418 to 2131364420.
   */
  public static final int src_atop = 2131364418;

  public static final int src_in = 2131364419;

  public static final int src_over = 2131364420;

  /**
   * stamp_tool_dot and its five suffixed forms run consecutively from 2131364427 to 2131364432.
   * The bare name comes first because it is the start of each of the others.
   */
  public static final int stamp_tool_dot = 2131364427;

  public static final int stamp_tool_dot_check = 2131364428;

  public static final int stamp_tool_dot_heart = 2131364429;

  public static final int stamp_tool_dot_notice = 2131364430;

  public static final int stamp_tool_dot_question = 2131364431;

  public static final int stamp_tool_dot_x = 2131364432;

  public static final int start = 2131364434;

  public static final int status_bar_latest_event_content = 2131364440;

  public static final int stretch = 2131364444;

  public static final int submenuarrow = 2131364457;

  public static final int submit_area = 2131364459;

  public static final int switchWidget = 2131364486;

  public static final int system = 2131364498;

  public static final int tabMode = 2131364499;

  /**
   * The tag_ constants are ordinary ints like the rest, and their values leave gaps. For example,
   * tag_accessibility_pane_title is 2131364511 and tag_screen_reader_focusable is 2131364527.
   */
  public static final int tag_accessibility_actions = 2131364508;

  public static final int tag_accessibility_clickable_spans = 2131364509;

  public static final int tag_accessibility_heading = 2131364510;

  public static final int tag_accessibility_pane_title = 2131364511;

  public static final int tag_screen_reader_focusable = 2131364527;

  public static final int tag_transition_group = 2131364531;

  public static final int tag_unhandled_key_event_manager = 2131364532;

  public static final int tag_unhandled_key_listeners = 2131364533;

  /**
   * text is 2131364543 and text2 is 2131364544; textSpacerNoButtons then skips to 2131364546. Its
   * capital S sorts before the V of textView_message and the W of textWatcher. Those in turn
   * precede text_input_password_toggle, because the underscore (95) has a higher code than any
   * capital letter.
   */
  public static final int text = 2131364543;

  public static final int text2 = 2131364544;

  public static final int textSpacerNoButtons = 2131364546;

  public static final int textSpacerNoTitle = 2131364547;

  public static final int textView_message = 2131364549;

  public static final int textView_negative = 2131364550;

  public static final int textView_positive = 2131364552;

  public static final int textView_title = 2131364553;

  public static final int textWatcher = 2131364554;

  public static final int text_input_password_toggle = 2131364559;

  public static final int text_tool_dot = 2131364563;

  public static final int textinput_counter = 2131364564;

  public static final int textinput_error = 2131364565;

  public static final int textinput_helper_text = 2131364566;

  public static final int textureView_camera = 2131364567;

  public static final int time = 2131364583;

  public static final int title = 2131364599;

  public static final int titleDividerNoCustom = 2131364601;

  public static final int title_template = 2131364609;

  public static final int tool_canvas_config = 2131364618;

  public static final int toolbar = 2131364619;

  public static final int toolbar_btn_cancel = 2131364620;

  public static final int toolbar_btn_storage = 2131364621;

  public static final int toolbar_title = 2131364626;

  public static final int top = 2131364628;

  public static final int topPanel = 2131364629;

  public static final int touch_outside = 2131364643;

  public static final int transition_current_scene = 2131364670;

  public static final int transition_layout_save = 2131364671;

  public static final int transition_position = 2131364672;

  public static final int transition_scene_layoutid_cache = 2131364673;

  public static final int transition_transform = 2131364674;

  public static final int tvBegin = 2131364683;

  public static final int tvName = 2131364684;

  public static final int tv_cancel = 2131364703;

  public static final int tv_confirm = 2131364714;

  public static final int tv_content = 2131364716;

  public static final int tv_format_title_long_img = 2131364770;

  public static final int tv_format_title_pdf = 2131364771;

  public static final int tv_gallery_preview_title = 2131364775;

  public static final int tv_import_esignature = 2131364788;

  public static final int tv_introduce = 2131364790;

  public static final int tv_ocr_fail_tips = 2131364806;

  public static final int tv_permission_explain = 2131364814;

  public static final int tv_permission_title = 2131364815;

  public static final int tv_scan_esignature = 2131364830;

  public static final int tv_tips = 2131364855;

  public static final int tv_title = 2131364856;

  public static final int tv_title_filter = 2131364857;

  public static final int two_buttons = 2131364886;

  /**
   * type_nb_business and type_nb_personal are adjacent, 2131364892 and 2131364893, and unchecked
   * follows at 2131364894.
   */
  public static final int type_nb_business = 2131364892;

  public static final int type_nb_personal = 2131364893;

  public static final int unchecked = 2131364894;

  public static final int uniform = 2131364904;

  public static final int unlabeled = 2131364906;

  public static final int up = 2131364909;

  /**
   * The upgrade_ names run from 2131364915 to 2131364920 but skip 2131364918 between upgrade_icon
   * and upgrade_tip. Values within a prefix group therefore need not be contiguous.
   */
  public static final int upgrade_close = 2131364915;

  public static final int upgrade_desc = 2131364916;

  public static final int upgrade_icon = 2131364917;

  public static final int upgrade_tip = 2131364919;

  public static final int upgrade_upgrade = 2131364920;

  public static final int useLogo = 2131364924;

  public static final int vector_tool_dot = 2131364935;

  public static final int vertical = 2131364938;

  public static final int view_color = 2131364942;

  public static final int view_offset_helper = 2131364944;

  public static final int visible = 2131364958;

  public static final int visible_removing_fragment_view_tag = 2131364959;

  /**
   * The color dot constants are spread through the class by name rather than grouped: black
   * 2131362382, blue 2131362385, green 2131363072, orange 2131363738, pink 2131363875, red
   * 2131364063, white 2131364988 and yellow 2131365004.
   */
  public static final int white_color_dot = 2131364988;

  public static final int withText = 2131364994;

  public static final int wrap = 2131364998;

  /**
   * wrap and wrap_content are separate constants, 2131364998 and 2131364999, and one cannot stand
   * in for the other.
   */
  public static final int wrap_content = 2131364999;

  /**
   * yellow_color_dot is last both by name and by value, so the values in the class span 2131361793
   * to 2131365004.
   */
  public static final int yellow_color_dot = 2131365004;

  /**
   * This private no-argument constructor is the class's only constructor, so no code outside it
   * can create an instance. Together with the final class, this leaves the static fields as the
   * only way the table is used.
   */
  private R$id() {}
}
