package com.obnevio.bindmobile;

public final class R {

  private R() {
  }

  public static final class drawable {

    public static final int abc_ab_share_pack_mtrl_alpha = 2131230855;
    public static final int abc_action_bar_item_background_material = 2131230856;
    public static final int abc_btn_borderless_material = 2131230857;
    public static final int abc_btn_check_material = 2131230858;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230860;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230861;
    public static final int abc_btn_colored_material = 2131230862;
    public static final int abc_btn_default_mtrl_shape = 2131230863;
    public static final int abc_btn_radio_material = 2131230864;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230866;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230867;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230868;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230869;
    public static final int abc_cab_background_internal_bg = 2131230870;
    public static final int abc_cab_background_top_material = 2131230871;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230872;
    public static final int abc_control_background_material = 2131230873;
    public static final int abc_dialog_material_background = 2131230874;
    public static final int abc_edit_text_material = 2131230875;
    public static final int abc_ic_ab_back_material = 2131230876;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230877;
    public static final int abc_ic_clear_material = 2131230878;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230879;
    public static final int abc_ic_go_search_api_material = 2131230880;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230881;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230882;
    public static final int abc_ic_menu_overflow_material = 2131230883;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230884;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230885;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230886;
    public static final int abc_ic_search_api_material = 2131230887;
    public static final int abc_ic_star_black_16dp = 2131230888;
    public static final int abc_ic_star_black_36dp = 2131230889;
    public static final int abc_ic_star_black_48dp = 2131230890;
    public static final int abc_ic_star_half_black_16dp = 2131230891;
    public static final int abc_ic_star_half_black_36dp = 2131230892;
    public static final int abc_ic_star_half_black_48dp = 2131230893;
    public static final int abc_ic_voice_search_api_material = 2131230894;
    public static final int abc_item_background_holo_dark = 2131230895;
    public static final int abc_item_background_holo_light = 2131230896;
    public static final int abc_list_divider_material = 2131230897;
    public static final int abc_list_divider_mtrl_alpha = 2131230898;
    public static final int abc_list_focused_holo = 2131230899;
    public static final int abc_list_longpressed_holo = 2131230900;
    public static final int abc_list_pressed_holo_dark = 2131230901;
    public static final int abc_list_pressed_holo_light = 2131230902;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230903;
    public static final int abc_list_selector_background_transition_holo_light = 2131230904;
    public static final int abc_list_selector_disabled_holo_dark = 2131230905;
    public static final int abc_list_selector_disabled_holo_light = 2131230906;
    public static final int abc_list_selector_holo_dark = 2131230907;
    public static final int abc_list_selector_holo_light = 2131230908;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230909;
    public static final int abc_popup_background_mtrl_mult = 2131230910;
    public static final int abc_ratingbar_indicator_material = 2131230911;
    public static final int abc_ratingbar_material = 2131230912;
    public static final int abc_ratingbar_small_material = 2131230913;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230914;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230915;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230916;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230917;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230918;
    public static final int abc_seekbar_thumb_material = 2131230919;
    public static final int abc_seekbar_tick_mark_material = 2131230920;
    public static final int abc_seekbar_track_material = 2131230921;
    public static final int abc_spinner_mtrl_am_alpha = 2131230922;
    public static final int abc_spinner_textfield_background_material = 2131230923;
    public static final int abc_switch_thumb_material = 2131230924;
    public static final int abc_switch_track_mtrl_alpha = 2131230925;
    public static final int abc_tab_indicator_material = 2131230926;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230927;
    public static final int abc_text_cursor_material = 2131230928;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230929;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230930;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230931;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230932;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230933;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230934;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230935;
    public static final int abc_textfield_default_mtrl_alpha = 2131230936;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230937;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230938;
    public static final int abc_textfield_search_material = 2131230939;
    public static final int abc_vector_test = 2131230940;
    public static final int app_bar_dark = 2131231490;
    public static final int app_bar_light = 2131231491;
    public static final int avd_hide_password = 2131231500;
    public static final int avd_show_password = 2131231501;
    public static final int bg_6765fb_corner_6 = 2131231525;
    public static final int bg_fff_corner_12 = 2131231533;
    public static final int bg_fff_corner_4 = 2131231534;
    public static final int bg_fff_corner_6 = 2131231535;
    public static final int bg_messaging_dark = 2131231548;
    public static final int bg_messaging_light = 2131231549;
    public static final int bg_primary_dark = 2131231567;
    public static final int bg_primary_light = 2131231568;
    public static final int bg_secondary_dark = 2131231572;
    public static final int bg_secondary_light = 2131231573;
    public static final int checkbox_selector_dark = 2131231684;
    public static final int checkbox_selector_light = 2131231685;
    public static final int cmn_bg_exceed_limit_upgrade_btn = 2131231698;
    public static final int cmn_bg_free_trial_continue_btn = 2131231699;
    public static final int cmn_bg_free_trial_dialog = 2131231700;
    public static final int cmn_bg_free_trial_upgrade_btn = 2131231701;
    public static final int cmn_free_trial_close = 2131231702;
    public static final int cmn_free_trial_pay_icon = 2131231703;
    public static final int design_bottom_navigation_item_background = 2131231757;
    public static final int design_fab_background = 2131231758;
    public static final int design_ic_visibility = 2131231759;
    public static final int design_ic_visibility_off = 2131231760;
    public static final int design_password_eye = 2131231761;
    public static final int design_snackbar_background = 2131231762;
    public static final int dialog_background_dark = 2131231765;
    public static final int dialog_background_light = 2131231766;
    public static final int dialog_box_button_state_dark = 2131231771;
    public static final int dialog_box_button_state_light = 2131231772;
    public static final int dialog_material_background = 2131231775;
    public static final int ic_cross_gray = 2131231962;
    public static final int ic_loading_white_small = 2131232043;
    public static final int ic_logo_ai = 2131232045;
    public static final int ic_more_green = 2131232059;
    public static final int ic_mtrl_chip_checked_black = 2131232060;
    public static final int ic_mtrl_chip_checked_circle = 2131232061;
    public static final int ic_mtrl_chip_close_circle = 2131232062;
    public static final int ic_progress_white_small = 2131232096;
    public static final int icons_primary_dark = 2131232197;
    public static final int icons_primary_light = 2131232198;
    public static final int img_bg_guide_ai = 2131232281;
    public static final int mobile_bind_ic_close_gray = 2131232322;
    public static final int mtrl_snackbar_background = 2131232326;
    public static final int mtrl_tabs_default_indicator = 2131232327;
    public static final int navigation_empty_icon = 2131232331;
    public static final int notification_action_background = 2131232374;
    public static final int notification_bg = 2131232375;
    public static final int notification_bg_low = 2131232376;
    public static final int notification_bg_low_normal = 2131232377;
    public static final int notification_bg_low_pressed = 2131232378;
    public static final int notification_bg_normal = 2131232379;
    public static final int notification_bg_normal_pressed = 2131232380;
    public static final int notification_icon_background = 2131232381;
    public static final int notification_template_icon_bg = 2131232382;
    public static final int notification_template_icon_low_bg = 2131232383;
    public static final int notification_tile_bg = 2131232384;
    public static final int notify_panel_notification_icon_bg = 2131232385;
    public static final int pdf_ai_bg_joined_known = 2131232418;
    public static final int pdf_ai_bg_joined_known_normal = 2131232419;
    public static final int pdf_ai_bg_joined_known_selector = 2131232420;
    public static final int pdf_ai_bg_trial;
    public static final int pdf_ai_disclaimer_checked = 2131232424;
    public static final int pdf_ai_disclaimer_normal = 2131232425;
    public static final int pdf_ai_disclaimer_selector = 2131232426;
    public static final int pdf_ai_logo_bg = 2131232430;
    public static final int tooltip_frame_dark = 2131232742;
    public static final int tooltip_frame_light = 2131232743;
    public static final int vd_back_arrow_bg_icon_color = 2131232807;
    public static final int vd_checkbox_off_dark = 2131232815;
    public static final int vd_checkbox_off_light = 2131232816;
    public static final int vd_checkbox_on_dark = 2131232817;
    public static final int vd_checkbox_on_light = 2131232818;
    public static final int vd_checkcircle_checked_dark = 2131232819;
    public static final int vd_checkcircle_checked_flow = 2131232820;
    public static final int vd_checkcircle_checked_light = 2131232821;
    public static final int vd_evernote_logo_landscape_dark = 2131232875;
    public static final int vd_evernote_logo_landscape_light = 2131232876;
    public static final int vd_evernote_logo_portrait_dark = 2131232877;
    public static final int vd_evernote_logo_portrait_light = 2131232878;
    public static final int vd_ic_close_action_mode = 2131232917;
    public static final int vd_offline_notebook_dialog = 2131232948;

    static {
      pdf_ai_bg_trial = 2131232421;
    }

    private drawable() {
    }
  }

  public static final class font {
    public static final int evernote_puck = 0x7f090000;
    public static final int evernote_puck_light = 0x7f090001;
    public static final int evernote_puck_regular = 0x7f090002;


    private font() {
    }
  }

  public static final class id {

    public static final int accessibility_action_clickable_span = 2131361808;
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
    public static final int accessibility_custom_action_3 = 2131361832;
    public static final int accessibility_custom_action_30 = 2131361833;
    public static final int accessibility_custom_action_31 = 2131361834;
    public static final int accessibility_custom_action_4 = 2131361835;
    public static final int accessibility_custom_action_5 = 2131361836;
    public static final int accessibility_custom_action_6 = 2131361837;
    public static final int accessibility_custom_action_7 = 2131361838;
    public static final int accessibility_custom_action_8 = 2131361839;
    public static final int accessibility_custom_action_9 = 2131361840;
    public static final int action0 = 2131361849;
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
    public static final int alertTitle = 2131361917;
    public static final int async = 2131362321;
    public static final int auto = 2131362330;
    public static final int blocking = 2131362384;
    public static final int bottom = 2131362392;
    public static final int buttonPanel = 2131362469;
    public static final int cancel_action = 2131362503;
    public static final int center = 2131362545;
    public static final int checkbox = 2131362565;
    public static final int chronometer = 2131362571;
    public static final int container = 2131362664;
    public static final int container_bind;
    public static final int content = 2131362676;
    public static final int contentPanel = 2131362678;
    public static final int coordinator = 2131362702;
    public static final int custom = 2131362748;
    public static final int customPanel = 2131362750;
    public static final int dataBinding = 2131362773;
    public static final int decor_content_parent = 2131362781;
    public static final int default_activity_button = 2131362783;
    public static final int design_bottom_sheet = 2131362805;
    public static final int design_menu_item_action_area = 2131362806;
    public static final int design_menu_item_action_area_stub = 2131362807;
    public static final int design_menu_item_text = 2131362808;
    public static final int design_navigation_view = 2131362809;
    public static final int dialog_button = 2131362812;
    public static final int disclaimer_cb = 2131362836;
    public static final int disclaimer_tv = 2131362837;
    public static final int edit_query = 2131362875;
    public static final int end = 2131362921;
    public static final int end_padder = 2131362922;
    public static final int et_input_mobile;
    public static final int et_input_sms_code;
    public static final int expand_activities_button = 2131362963;
    public static final int expanded_menu = 2131362965;
    public static final int fill = 2131362991;
    public static final int filled = 2131362997;
    public static final int fixed = 2131363017;
    public static final int forever = 2131363028;
    public static final int fragment_container_view_tag = 2131363034;
    public static final int ghost_view = 2131363062;
    public static final int gone = 2131363067;
    public static final int group_divider = 2131363075;
    public static final int home = 2131363112;
    public static final int icon = 2131363147;
    public static final int icon_group = 2131363151;
    public static final int image = 2131363171;
    public static final int info = 2131363190;
    public static final int invisible = 2131363211;
    public static final int italic = 2131363214;
    public static final int item_touch_helper_previous_elevation = 2131363243;
    public static final int iv_close;
    public static final int labeled = 2131363323;
    public static final int largeLabel = 2131363364;
    public static final int layout_content_guide_ai = 2131363370;
    public static final int layout_progress;
    public static final int left = 2131363375;
    public static final int line1 = 2131363391;
    public static final int line3 = 2131363392;
    public static final int listMode = 2131363401;
    public static final int list_item = 2131363406;
    public static final int masked = 2131363476;
    public static final int media_actions = 2131363478;
    public static final int message = 2131363487;
    public static final int mini = 2131363496;
    public static final int mtrl_child_content_container = 2131363535;
    public static final int mtrl_internal_children_alpha_tag = 2131363536;
    public static final int multiply = 2131363538;
    public static final int navigation_header_container = 2131363556;
    public static final int none = 2131363600;
    public static final int normal = 2131363601;
    public static final int notification_background = 2131363660;
    public static final int notification_main_column = 2131363661;
    public static final int notification_main_column_container = 2131363662;
    public static final int onAttachStateChangeListener = 2131363719;
    public static final int onDateChanged = 2131363720;
    public static final int outline = 2131363751;
    public static final int packed = 2131363756;
    public static final int parallax = 2131363765;
    public static final int parent = 2131363766;
    public static final int parentPanel = 2131363767;
    public static final int parent_matrix = 2131363768;
    public static final int pdf_ai_close = 2131363819;
    public static final int pdf_ai_disclaimer_container = 2131363823;
    public static final int pdf_ai_experience = 2131363824;
    public static final int pdf_ai_logo = 2131363832;
    public static final int pdf_ai_passed = 2131363833;
    public static final int percent = 2131363852;
    public static final int pin = 2131363867;
    public static final int progress_circular = 2131363958;
    public static final int progress_horizontal = 2131363960;
    public static final int radio = 2131364037;
    public static final int right = 2131364141;
    public static final int right_icon = 2131364143;
    public static final int right_side = 2131364149;
    public static final int root_container = 2131364167;
    public static final int save_image_matrix = 2131364206;
    public static final int save_non_transition_alpha = 2131364207;
    public static final int save_scale_type = 2131364208;
    public static final int screen = 2131364234;
    public static final int scrollIndicatorDown = 2131364237;
    public static final int scrollIndicatorUp = 2131364238;
    public static final int scrollView = 2131364239;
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
    public static final int select_dialog_listview = 2131364288;
    public static final int selected = 2131364293;
    public static final int shortcut = 2131364321;
    public static final int smallLabel = 2131364377;
    public static final int snackbar_action = 2131364391;
    public static final int snackbar_text = 2131364392;
    public static final int spacer = 2131364404;
    public static final int split_action_bar = 2131364412;
    public static final int spread = 2131364416;
    public static final int spread_inside = 2131364417;
    public static final int src_atop = 2131364418;
    public static final int src_in = 2131364419;
    public static final int src_over = 2131364420;
    public static final int start = 2131364434;
    public static final int status_bar_latest_event_content = 2131364440;
    public static final int stretch = 2131364444;
    public static final int submenuarrow = 2131364457;
    public static final int submit_area = 2131364459;
    public static final int tabMode = 2131364499;
    public static final int tag_accessibility_actions = 2131364508;
    public static final int tag_accessibility_clickable_spans = 2131364509;
    public static final int tag_accessibility_heading = 2131364510;
    public static final int tag_accessibility_pane_title = 2131364511;
    public static final int tag_screen_reader_focusable = 2131364527;
    public static final int tag_transition_group = 2131364531;
    public static final int tag_unhandled_key_event_manager = 2131364532;
    public static final int tag_unhandled_key_listeners = 2131364533;
    public static final int text = 2131364543;
    public static final int text2 = 2131364544;
    public static final int textSpacerNoButtons = 2131364546;
    public static final int textSpacerNoTitle = 2131364547;
    public static final int textWatcher = 2131364554;
    public static final int text_input_password_toggle = 2131364559;
    public static final int textinput_counter = 2131364564;
    public static final int textinput_error = 2131364565;
    public static final int textinput_helper_text = 2131364566;
    public static final int time = 2131364583;
    public static final int title = 2131364599;
    public static final int titleDividerNoCustom = 2131364601;
    public static final int title_template = 2131364609;
    public static final int toolbar = 2131364619;
    public static final int top = 2131364628;
    public static final int topPanel = 2131364629;
    public static final int touch_outside = 2131364643;
    public static final int transition_current_scene = 2131364670;
    public static final int transition_layout_save = 2131364671;
    public static final int transition_position = 2131364672;
    public static final int transition_scene_layoutid_cache = 2131364673;
    public static final int transition_transform = 2131364674;
    public static final int tv_bind_mobile;
    public static final int tv_state_send;
    public static final int tv_tip_error;
    public static final int tv_tip_mobile_bind;
    public static final int tv_title_mobile_bind;
    public static final int uniform = 2131364904;
    public static final int unlabeled = 2131364906;
    public static final int up = 2131364909;
    public static final int view_offset_helper = 2131364944;
    public static final int visible = 2131364958;
    public static final int visible_removing_fragment_view_tag = 2131364959;
    public static final int widget_progress;
    public static final int wrap = 2131364998;
    public static final int wrap_content = 2131364999;


    static {
      container_bind = 2131362672;
      et_input_mobile = 2131362944;
      et_input_sms_code = 2131362945;
      iv_close = 2131363256;
      layout_progress = 2131363371;
      tv_bind_mobile = 2131364700;
      tv_state_send = 2131364843;
      tv_tip_error = 2131364849;
      tv_tip_mobile_bind = 2131364851;
      tv_title_mobile_bind = 2131364858;
      widget_progress = 2131364993;
    }

    private id() {
    }
  }

  public static final class integer {

    public static final int abc_config_activityDefaultDur = 2131427328;
    public static final int abc_config_activityShortDur = 2131427329;
    public static final int app_bar_elevation_anim_duration = 2131427332;
    public static final int bottom_sheet_slide_duration = 2131427333;
    public static final int cancel_button_image_alpha = 2131427334;
    public static final int config_tooltipAnimTime = 2131427335;
    public static final int design_snackbar_text_max_lines = 2131427337;
    public static final int design_tab_indicator_anim_duration_ms = 2131427338;
    public static final int hide_password_duration = 2131427340;
    public static final int mtrl_btn_anim_delay_ms = 2131427343;
    public static final int mtrl_btn_anim_duration_ms = 2131427344;
    public static final int mtrl_chip_anim_duration = 2131427345;
    public static final int mtrl_tab_indicator_anim_duration_ms = 2131427346;
    public static final int show_password_duration = 2131427351;
    public static final int status_bar_notification_info_maxnum = 2131427354;


    private integer() {
    }
  }

  public static final class interpolator {

    public static final int mtrl_fast_out_linear_in = 2131492871;
    public static final int mtrl_fast_out_slow_in = 2131492872;
    public static final int mtrl_linear = 2131492873;
    public static final int mtrl_linear_out_slow_in = 2131492874;


    private interpolator() {
    }
  }

}
