/*
 * Holds public static final int constants, one per drawable name, for other code to read
 * statically wherever it needs a drawable by its number. It has no methods and no mutable state,
 * and the private constructor at the end keeps it from being instantiated.
 */
package com.evernote.skitchkit;

/**
 * The class is final and its only constructor is private, so it can be neither subclassed nor
 * instantiated; its fields are reached as R$drawable.name.
 */
public final class R$drawable
{
    /**
     * From this field through abc_vector_test the values rise by one per field: 2131230855 here,
     * and 2131230855 + 85 = 2131230940 at the eighty-sixth field. Even so, code should name each
     * constant rather than add an offset to a neighbour, because the steps are not uniform further
     * down.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230855;
    public static final int abc_action_bar_item_background_material = 2131230856;
    public static final int abc_btn_borderless_material = 2131230857;
    public static final int abc_btn_check_material = 2131230858;
    public static final int abc_btn_check_material_anim = 2131230859;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230860;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230861;
    public static final int abc_btn_colored_material = 2131230862;
    public static final int abc_btn_default_mtrl_shape = 2131230863;
    public static final int abc_btn_radio_material = 2131230864;
    public static final int abc_btn_radio_material_anim = 2131230865;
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
    /**
     * The step from abc_vector_test (2131230940) to this field (2131230945) is five, not one.
     * Adjacency in this list does not mean adjacent values.
     */
    public static final int amsc_add_esignature = 2131230945;
    public static final int amsc_add_esignature_white = 2131230946;
    /**
     * The value jumps by three from the field above (2131230946 to 2131230949), another place
     * where neighbouring names do not have neighbouring numbers.
     */
    public static final int amsc_advanced_back_icon = 2131230949;
    public static final int amsc_album_cameraroll = 2131230951;
    public static final int amsc_album_cameraroll_icon = 2131230952;
    public static final int amsc_annotate_add_graphics = 2131230953;
    public static final int amsc_annotate_add_graphics_white = 2131230954;
    public static final int amsc_annotate_add_text = 2131230955;
    public static final int amsc_annotate_add_text_white = 2131230956;
    public static final int amsc_annotate_handwrite = 2131230957;
    public static final int amsc_annotate_handwrite_white = 2131230958;
    public static final int amsc_annotate_mosaic = 2131230959;
    public static final int amsc_auto_orientation = 2131230961;
    public static final int amsc_auto_orientation_selected = 2131230962;
    public static final int amsc_auto_orientation_selector = 2131230963;
    public static final int amsc_bc_page_number = 2131230965;
    public static final int amsc_bc_page_number_selected = 2131230966;
    public static final int amsc_bc_page_number_selector = 2131230967;
    public static final int amsc_bg_btn_blue_white_selector = 2131230968;
    public static final int amsc_bg_btn_request_camera = 2131230969;
    public static final int amsc_bg_button_gallery_rect = 2131230970;
    public static final int amsc_bg_button_gallery_round = 2131230971;
    public static final int amsc_bg_camera_action = 2131230972;
    public static final int amsc_bg_camera_selected = 2131230973;
    public static final int amsc_bg_camera_unselected = 2131230974;
    public static final int amsc_bg_capture_button = 2131230975;
    public static final int amsc_bg_dialog_choose_markup = 2131230976;
    public static final int amsc_bg_dialog_choose_puzzle_template = 2131230977;
    public static final int amsc_bg_dialog_tool_page_add_image = 2131230978;
    public static final int amsc_bg_erase_fail_retry = 2131230979;
    public static final int amsc_bg_esignature = 2131230980;
    public static final int amsc_bg_esignature_inside = 2131230981;
    public static final int amsc_bg_esignature_menu = 2131230982;
    public static final int amsc_bg_exceed_limit_upgrade_btn = 2131230983;
    public static final int amsc_bg_free_trial_continue_btn = 2131230984;
    public static final int amsc_bg_free_trial_dialog = 2131230985;
    public static final int amsc_bg_free_trial_upgrade_btn = 2131230986;
    public static final int amsc_bg_image_count = 2131230987;
    public static final int amsc_bg_image_mode_picker = 2131230988;
    public static final int amsc_bg_indicator = 2131230989;
    public static final int amsc_bg_indicator_four = 2131230990;
    public static final int amsc_bg_magic_export_img_bottom = 2131230991;
    public static final int amsc_bg_ocr_normal = 2131230992;
    public static final int amsc_bg_ocr_selected = 2131230993;
    public static final int amsc_bg_progressbar = 2131230994;
    public static final int amsc_bg_rounded_rect = 2131230995;
    public static final int amsc_bg_save = 2131230996;
    public static final int amsc_bg_save_disable = 2131230997;
    public static final int amsc_bg_save_selector = 2131230998;
    public static final int amsc_bg_setting_pdf_title = 2131230999;
    public static final int amsc_bl_page_number = 2131231000;
    public static final int amsc_bl_page_number_selected = 2131231001;
    public static final int amsc_bl_page_number_selector = 2131231002;
    /**
     * The value jumps by five after amsc_bl_page_number_selector (2131231002 to 2131231007), so
     * the page-number constants cannot be derived from one another arithmetically.
     */
    public static final int amsc_br_page_number = 2131231007;
    public static final int amsc_br_page_number_selected = 2131231008;
    public static final int amsc_br_page_number_selector = 2131231009;
    public static final int amsc_callback_paywall_btn_bg = 2131231010;
    public static final int amsc_cam_camera = 2131231011;
    public static final int amsc_camera_action_me = 2131231012;
    public static final int amsc_camera_action_more = 2131231013;
    public static final int amsc_camera_action_recent = 2131231014;
    public static final int amsc_camera_action_recent_bg = 2131231015;
    public static final int amsc_camera_add = 2131231016;
    public static final int amsc_camera_permission_icon = 2131231020;
    public static final int amsc_camera_selector = 2131231021;
    public static final int amsc_capture_button = 2131231022;
    public static final int amsc_cert_household = 2131231023;
    public static final int amsc_cert_page_bg = 2131231024;
    public static final int amsc_cert_sample_bankcard = 2131231028;
    public static final int amsc_cert_sample_business = 2131231029;
    public static final int amsc_cert_sample_deed = 2131231030;
    public static final int amsc_cert_sample_diploma = 2131231031;
    public static final int amsc_cert_sample_drivers = 2131231032;
    public static final int amsc_cert_sample_general = 2131231033;
    public static final int amsc_cert_sample_household = 2131231034;
    public static final int amsc_cert_sample_id = 2131231035;
    public static final int amsc_cert_sample_passport = 2131231036;
    public static final int amsc_cert_sample_vehicle = 2131231037;
    public static final int amsc_certificate_result_annotate = 2131231038;
    public static final int amsc_certificate_result_crop_select = 2131231041;
    public static final int amsc_certificate_result_markup = 2131231043;
    public static final int amsc_certificate_result_share_select = 2131231046;
    public static final int amsc_close_icon_arrow = 2131231049;
    public static final int amsc_close_icon_fork = 2131231050;
    public static final int amsc_convert_close_add = 2131231051;
    public static final int amsc_convert_format_arrow = 2131231054;
    public static final int amsc_convert_format_bg = 2131231055;
    public static final int amsc_convert_format_button_bg = 2131231056;
    public static final int amsc_convert_format_cancel = 2131231057;
    public static final int amsc_convert_format_excel_icon = 2131231058;
    public static final int amsc_convert_format_next = 2131231059;
    public static final int amsc_convert_format_word_icon = 2131231060;
    public static final int amsc_crop_circle = 2131231066;
    public static final int amsc_crop_rotate = 2131231068;
    public static final int amsc_delete = 2131231069;
    public static final int amsc_delete_all_image = 2131231070;
    public static final int amsc_delete_icon = 2131231071;
    public static final int amsc_divider_esignature_menu = 2131231073;
    public static final int amsc_done_button = 2131231076;
    public static final int amsc_done_next_bg = 2131231077;
    public static final int amsc_drag_sort_delete = 2131231078;
    public static final int amsc_edit_name_icon = 2131231079;
    public static final int amsc_erase_write_item_progress_bg = 2131231081;
    public static final int amsc_erase_write_progress = 2131231082;
    public static final int amsc_esignature = 2131231084;
    public static final int amsc_esignature_del = 2131231085;
    public static final int amsc_esignature_progress = 2131231086;
    public static final int amsc_export_cancel = 2131231089;
    public static final int amsc_export_channel_bg = 2131231090;
    public static final int amsc_export_dash_line = 2131231091;
    public static final int amsc_export_item_select = 2131231092;
    public static final int amsc_export_jpg = 2131231093;
    public static final int amsc_export_pdf = 2131231094;
    public static final int amsc_export_selected = 2131231095;
    public static final int amsc_export_test_b_bottom_bg = 2131231096;
    public static final int amsc_export_test_b_format_bg = 2131231097;
    public static final int amsc_export_test_b_format_selected = 2131231098;
    public static final int amsc_export_type_icon = 2131231099;
    public static final int amsc_export_unselected = 2131231100;
    public static final int amsc_export_via_album = 2131231101;
    public static final int amsc_export_via_email = 2131231102;
    public static final int amsc_export_via_evernote = 2131231103;
    public static final int amsc_export_via_others = 2131231104;
    public static final int amsc_export_via_qq = 2131231105;
    public static final int amsc_export_via_wechat = 2131231106;
    public static final int amsc_export_watermark_switch_thumb = 2131231107;
    public static final int amsc_export_watermark_switch_track = 2131231108;
    public static final int amsc_file_type_item_checked = 2131231110;
    public static final int amsc_file_type_item_selector = 2131231111;
    public static final int amsc_fle_business_card_landscape = 2131231112;
    public static final int amsc_fragment_pdf_convert_icon = 2131231113;
    public static final int amsc_free_trial_close = 2131231114;
    public static final int amsc_free_trial_pay_icon = 2131231115;
    public static final int amsc_gallery_add_bg = 2131231116;
    public static final int amsc_gallery_delete_icon = 2131231118;
    public static final int amsc_gallery_detail_bottom_bg = 2131231120;
    public static final int amsc_gallery_detail_edit = 2131231121;
    public static final int amsc_gallery_detail_ocr = 2131231122;
    public static final int amsc_gallery_detail_pdf = 2131231123;
    public static final int amsc_gallery_detail_share = 2131231124;
    public static final int amsc_gallery_export_bg = 2131231126;
    public static final int amsc_gallery_guide_bg = 2131231128;
    public static final int amsc_gallery_item_ocr = 2131231129;
    public static final int amsc_gallery_item_ocr_bg = 2131231130;
    public static final int amsc_help_icon = 2131231138;
    public static final int amsc_help_selected = 2131231139;
    public static final int amsc_help_unselected = 2131231140;
    public static final int amsc_horz_progress_bar_green = 2131231145;
    public static final int amsc_ic_arrow_right = 2131231147;
    public static final int amsc_ic_back_white = 2131231148;
    public static final int amsc_ic_camera_sony_mode = 2131231149;
    public static final int amsc_ic_icon_bank_card = 2131231150;
    public static final int amsc_ic_icon_business_licence = 2131231151;
    public static final int amsc_ic_icon_common_card = 2131231152;
    public static final int amsc_ic_icon_diploma = 2131231153;
    public static final int amsc_ic_icon_driver_licence = 2131231154;
    public static final int amsc_ic_icon_driving_licence = 2131231155;
    public static final int amsc_ic_icon_identity_card = 2131231156;
    public static final int amsc_ic_icon_ids_new_free = 2131231157;
    public static final int amsc_ic_icon_owership_certificate = 2131231158;
    public static final int amsc_ic_icon_passport = 2131231159;
    public static final int amsc_ic_icon_register_residence = 2131231160;
    public static final int amsc_ic_scannable_id_card = 2131231165;
    public static final int amsc_ic_search = 2131231166;
    public static final int amsc_ic_tag_accepted = 2131231167;
    public static final int amsc_ic_tag_action = 2131231168;
    public static final int amsc_ic_tag_home = 2131231169;
    public static final int amsc_ic_tag_rejected = 2131231170;
    public static final int amsc_ic_tag_travel = 2131231171;
    public static final int amsc_ic_tag_work = 2131231172;
    public static final int amsc_icon_certificate_result_crop_normal = 2131231173;
    public static final int amsc_icon_certificate_result_crop_press = 2131231174;
    public static final int amsc_icon_certificate_result_share_normal = 2131231175;
    public static final int amsc_icon_certificate_result_share_press = 2131231176;
    public static final int amsc_icon_certificate_result_water_normal = 2131231177;
    public static final int amsc_icon_certificate_result_water_press = 2131231178;
    public static final int amsc_id_photo_history_bg = 2131231179;
    public static final int amsc_image_detail_crop = 2131231190;
    public static final int amsc_image_detail_delete = 2131231191;
    public static final int amsc_image_detail_recover = 2131231192;
    public static final int amsc_image_detail_rotate = 2131231193;
    public static final int amsc_import_pdf_from_phone = 2131231196;
    public static final int amsc_import_pdf_from_wechat = 2131231197;
    public static final int amsc_indicator_two_loading = 2131231202;
    public static final int amsc_item_scanner_comment_bg = 2131231203;
    public static final int amsc_magic_export_format_item_bg = 2131231213;
    public static final int amsc_magic_export_next = 2131231214;
    public static final int amsc_magic_flash_auto = 2131231216;
    public static final int amsc_magic_flash_off = 2131231217;
    public static final int amsc_magic_flash_on = 2131231218;
    public static final int amsc_magic_mode_auto = 2131231225;
    public static final int amsc_magic_mode_manual = 2131231226;
    public static final int amsc_markup_image = 2131231227;
    public static final int amsc_markup_pdf = 2131231228;
    public static final int amsc_markup_sign = 2131231229;
    public static final int amsc_markup_watermark = 2131231230;
    public static final int amsc_material_dialog_bg = 2131231231;
    public static final int amsc_material_dialog_button_bg = 2131231232;
    public static final int amsc_move = 2131231241;
    public static final int amsc_my_icon = 2131231242;
    public static final int amsc_network_error_rounded_rect = 2131231243;
    public static final int amsc_new_bg_exceed_limit_upgrade = 2131231244;
    public static final int amsc_new_bg_free_trial = 2131231245;
    public static final int amsc_new_free_trial_close = 2131231246;
    public static final int amsc_no_page_number = 2131231250;
    public static final int amsc_no_page_number_selected = 2131231251;
    public static final int amsc_no_page_number_selector = 2131231252;
    public static final int amsc_ocr_album_bg = 2131231254;
    public static final int amsc_ocr_selected = 2131231255;
    public static final int amsc_ocr_unselected = 2131231256;
    public static final int amsc_paywall_icon_add_watermark = 2131231267;
    public static final int amsc_paywall_icon_export_switch = 2131231268;
    public static final int amsc_pdf_annotate = 2131231281;
    public static final int amsc_pdf_convert_history_bg = 2131231285;
    public static final int amsc_pdf_convert_import_add = 2131231286;
    public static final int amsc_pdf_convert_import_bg = 2131231289;
    public static final int amsc_pdf_convert_import_phone = 2131231290;
    public static final int amsc_pdf_convert_import_wechat = 2131231294;
    public static final int amsc_pdf_convert_import_wechat_bg = 2131231295;
    public static final int amsc_pdf_horizontal = 2131231299;
    public static final int amsc_pdf_horizontal_selected = 2131231300;
    public static final int amsc_pdf_horizontal_selector = 2131231301;
    public static final int amsc_pdf_icon = 2131231302;
    public static final int amsc_pdf_page_size_bg = 2131231303;
    public static final int amsc_pdf_page_size_selected = 2131231304;
    public static final int amsc_pdf_page_size_selector = 2131231305;
    public static final int amsc_pdf_settings = 2131231308;
    public static final int amsc_pdf_sign = 2131231309;
    public static final int amsc_pdf_vertical = 2131231310;
    public static final int amsc_pdf_vertical_selected = 2131231311;
    public static final int amsc_pdf_vertical_selector = 2131231312;
    public static final int amsc_pdf_watermark = 2131231313;
    public static final int amsc_premium_upgrade = 2131231316;
    public static final int amsc_preview_bottom_top = 2131231317;
    public static final int amsc_preview_num_bg = 2131231319;
    public static final int amsc_preview_placeholder = 2131231321;
    public static final int amsc_pro_icon = 2131231322;
    public static final int amsc_progress_bg_markup = 2131231323;
    public static final int amsc_progressbar = 2131231324;
    public static final int amsc_progressbar_determinate = 2131231325;
    public static final int amsc_progressbar_drawable = 2131231326;
    public static final int amsc_puzzle_markup_image = 2131231330;
    public static final int amsc_puzzle_page_size_bg = 2131231332;
    public static final int amsc_puzzle_page_size_bg_selector = 2131231333;
    public static final int amsc_puzzle_page_size_top = 2131231334;
    public static final int amsc_puzzle_page_template_bg = 2131231335;
    public static final int amsc_recent_bg_top = 2131231337;
    public static final int amsc_recent_file_card_bg = 2131231338;
    public static final int amsc_recent_file_card_disable_mask = 2131231339;
    public static final int amsc_recent_file_check_selector = 2131231340;
    public static final int amsc_recent_file_disable = 2131231342;
    public static final int amsc_recent_file_more = 2131231344;
    public static final int amsc_recent_file_restore_btn = 2131231345;
    public static final int amsc_recent_file_select = 2131231347;
    public static final int amsc_recent_file_show_btn = 2131231348;
    public static final int amsc_recent_file_type_bg = 2131231350;
    public static final int amsc_recent_file_unselect = 2131231351;
    public static final int amsc_recent_icon = 2131231352;
    public static final int amsc_recent_icon_bg = 2131231353;
    public static final int amsc_recent_icon_pdf = 2131231355;
    public static final int amsc_recent_number_bg = 2131231356;
    public static final int amsc_recent_privacy_lock_icon = 2131231357;
    public static final int amsc_recent_save_forever_bg = 2131231358;
    public static final int amsc_recent_selected = 2131231359;
    public static final int amsc_recent_unselected = 2131231360;
    public static final int amsc_scan_certificate_undo = 2131231371;
    public static final int amsc_scanner_recent_bg = 2131231373;
    public static final int amsc_settings_account_premium = 2131231377;
    public static final int amsc_settings_icon = 2131231378;
    public static final int amsc_settings_item_more = 2131231379;
    public static final int amsc_settings_selected = 2131231380;
    public static final int amsc_settings_unselected = 2131231381;
    public static final int amsc_signature_zoom = 2131231395;
    public static final int amsc_sort_img = 2131231397;
    public static final int amsc_tag_accepted = 2131231401;
    public static final int amsc_tag_action = 2131231402;
    public static final int amsc_tag_home = 2131231403;
    public static final int amsc_tag_rejected = 2131231404;
    public static final int amsc_tag_travel = 2131231405;
    public static final int amsc_tag_work = 2131231406;
    public static final int amsc_toolbar_more_icon = 2131231431;
    public static final int amsc_tray_root_bg = 2131231442;
    public static final int amsc_upgrade_add_image_filter = 2131231445;
    public static final int amsc_upgrade_erase_write_export = 2131231446;
    public static final int amsc_upgrade_paywall_cloud_storage = 2131231447;
    public static final int amsc_upgrade_paywall_filesize = 2131231448;
    public static final int amsc_upgrade_paywall_image_annotate = 2131231450;
    public static final int amsc_upgrade_paywall_passcode_lock = 2131231451;
    public static final int amsc_upgrade_paywall_pdf_ai_analysis = 2131231452;
    public static final int amsc_upgrade_paywall_pdf_edit = 2131231453;
    public static final int amsc_upgrade_paywall_picture_to_excel_export = 2131231454;
    public static final int amsc_upgrade_paywall_puzzle = 2131231455;
    public static final int amsc_upgrade_paywall_quota = 2131231456;
    public static final int amsc_upgrade_paywall_recent_file_recover = 2131231457;
    public static final int amsc_upgrade_paywall_signature = 2131231458;
    public static final int amsc_user_photo_default = 2131231460;
    public static final int amsc_user_photo_login = 2131231461;
    public static final int amsc_vd_export_selected = 2131231464;
    public static final int amsc_vd_export_unselect = 2131231465;
    public static final int amsc_vd_gallery_back_icon = 2131231466;
    public static final int amsc_vd_gallery_empty_state_image = 2131231467;
    public static final int amsc_vd_icon_album = 2131231468;
    public static final int amsc_vd_log_refresh = 2131231469;
    public static final int amsc_vd_mode_business_card_image = 2131231470;
    public static final int amsc_vd_mode_colored_document_image = 2131231471;
    public static final int amsc_vd_mode_document_image = 2131231472;
    public static final int amsc_vd_mode_photo_image = 2131231473;
    public static final int amsc_vd_mode_post_it_image = 2131231474;
    public static final int amsc_vd_multi_select_img = 2131231475;
    public static final int amsc_vd_ocr = 2131231477;
    public static final int amsc_vd_recent_selected = 2131231479;
    public static final int amsc_vd_recent_unselect = 2131231480;
    public static final int amsc_vd_rename_icon = 2131231481;
    public static final int amsc_vd_sort_img = 2131231482;
    public static final int amsc_water_mark_close_icon = 2131231484;
    public static final int amsc_water_mark_selector = 2131231487;
    public static final int amsc_water_slogan_china = 2131231488;
    public static final int amsc_water_slogan_english = 2131231489;
    /**
     * Here the step is one again (2131231489 to 2131231490), so the spacing between neighbours
     * varies and has to be read from each field rather than assumed.
     */
    public static final int app_bar_dark = 2131231490;
    public static final int app_bar_light = 2131231491;
    public static final int asmc_esignature_delete = 2131231493;
    public static final int asmc_esignature_thumb = 2131231494;
    public static final int avd_hide_password = 2131231500;
    public static final int avd_show_password = 2131231501;
    public static final int bg_messaging_dark = 2131231548;
    public static final int bg_messaging_light = 2131231549;
    public static final int bg_primary_dark = 2131231567;
    public static final int bg_primary_light = 2131231568;
    public static final int bg_secondary_dark = 2131231572;
    public static final int bg_secondary_light = 2131231573;
    public static final int btn_checkbox_checked_mtrl = 2131231607;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231608;
    public static final int btn_checkbox_unchecked_mtrl = 2131231609;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231610;
    public static final int btn_radio_off_mtrl = 2131231637;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131231638;
    public static final int btn_radio_on_mtrl = 2131231639;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131231640;
    public static final int camera = 2131231669;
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
    /**
     * The filter_image block runs from 2131231830 here to 2131231859 at filter_image_unselected, a
     * difference of 29 across 30 fields, so within this block the values step by one.
     */
    public static final int filter_close_icon = 2131231830;
    public static final int filter_image_apply_all_selector = 2131231831;
    public static final int filter_image_back = 2131231832;
    public static final int filter_image_common_dialog_background = 2131231833;
    public static final int filter_image_common_dialog_cancel_background = 2131231834;
    public static final int filter_image_common_dialog_confirm_background = 2131231835;
    public static final int filter_image_confirm_icon = 2131231836;
    public static final int filter_image_menu_bg = 2131231837;
    public static final int filter_image_menu_btn_bg = 2131231838;
    public static final int filter_image_page_num_bg = 2131231839;
    public static final int filter_image_seekbar_bg = 2131231840;
    public static final int filter_image_seekbar_progress_bg = 2131231841;
    public static final int filter_image_seekbar_thumb = 2131231842;
    public static final int filter_image_selected = 2131231843;
    public static final int filter_image_type_brightness_bg_selector = 2131231844;
    public static final int filter_image_type_brightness_selected = 2131231845;
    public static final int filter_image_type_brightness_unselected = 2131231846;
    public static final int filter_image_type_bw_bg_selector = 2131231847;
    public static final int filter_image_type_bw_selected = 2131231848;
    public static final int filter_image_type_bw_unselected = 2131231849;
    public static final int filter_image_type_origin_bg_selector = 2131231850;
    public static final int filter_image_type_origin_selected = 2131231851;
    public static final int filter_image_type_origin_unselected = 2131231852;
    public static final int filter_image_type_shadow_bg_selector = 2131231853;
    public static final int filter_image_type_shadow_selected = 2131231854;
    public static final int filter_image_type_shadow_unselected = 2131231855;
    public static final int filter_image_type_sharpen_bg_selector = 2131231856;
    public static final int filter_image_type_sharpen_selected = 2131231857;
    public static final int filter_image_type_sharpen_unselected = 2131231858;
    public static final int filter_image_unselected = 2131231859;
    public static final int ic_amsc_icon_certificate_crop_retake = 2131231920;
    public static final int ic_arrow_down_24dp = 2131231922;
    public static final int ic_back_blue = 2131231936;
    public static final int ic_batch_ocr_white = 2131231941;
    public static final int ic_bind_phone_number = 2131231942;
    public static final int ic_close = 2131231955;
    public static final int ic_esignature_back = 2131231991;
    public static final int ic_export_album_channel = 2131232000;
    public static final int ic_export_evernote_channel = 2131232001;
    public static final int ic_export_logo = 2131232002;
    public static final int ic_export_more_channel = 2131232003;
    public static final int ic_export_qq_channel = 2131232004;
    public static final int ic_export_wechat_channel = 2131232006;
    public static final int ic_fragment_pdf_convert = 2131232013;
    public static final int ic_import_esignature = 2131232029;
    public static final int ic_logo_yxbj = 2131232047;
    public static final int ic_more_green = 2131232059;
    public static final int ic_mtrl_chip_checked_black = 2131232060;
    public static final int ic_mtrl_chip_checked_circle = 2131232061;
    public static final int ic_mtrl_chip_close_circle = 2131232062;
    public static final int ic_ocr_white = 2131232075;
    public static final int ic_right_arrow_white = 2131232118;
    public static final int ic_saved = 2131232119;
    public static final int ic_scan_esignature = 2131232120;
    public static final int icons_primary_dark = 2131232197;
    public static final int icons_primary_light = 2131232198;
    public static final int idscan_icon_bank_card = 2131232255;
    public static final int idscan_icon_business_licence = 2131232256;
    public static final int idscan_icon_common_card = 2131232257;
    public static final int idscan_icon_diploma = 2131232258;
    public static final int idscan_icon_driver_licence = 2131232259;
    public static final int idscan_icon_driving_licence = 2131232260;
    public static final int idscan_icon_identity_card = 2131232261;
    public static final int idscan_icon_owership_certificate = 2131232262;
    public static final int idscan_icon_passport = 2131232263;
    public static final int idscan_icon_register_residence = 2131232264;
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
    public static final int ocr_bg_dialog_save_note = 2131232388;
    public static final int ocr_btn_bind_phone_bind = 2131232389;
    public static final int ocr_btn_bind_phone_cancel = 2131232390;
    public static final int ocr_btn_rect_blue_bg = 2131232391;
    public static final int ocr_btn_save_note_success_back = 2131232392;
    public static final int ocr_btn_save_note_success_complete = 2131232393;
    public static final int ocr_btn_save_selector = 2131232394;
    public static final int ocr_circle_blue = 2131232395;
    public static final int ocr_extract_dash_line = 2131232396;
    public static final int ocr_identify_detail_tv_bg = 2131232399;
    public static final int ocr_progress_bar = 2131232400;
    public static final int ocr_progressbar = 2131232401;
    public static final int ocr_scanner_vip_24 = 2131232402;
    public static final int ocr_upgrade_dialog_bg = 2131232403;
    public static final int ocr_upgrade_paywall_btn_bg = 2131232404;
    public static final int ocr_upgrade_paywall_close = 2131232405;
    public static final int ocr_upgrade_paywall_new_bg = 2131232406;
    public static final int ocr_upgrade_paywall_ocr = 2131232407;
    public static final int pdf_amsc_signature_zoom = 2131232431;
    public static final int pdf_asmc_esignature_delete = 2131232432;
    public static final int preference_list_divider_material = 2131232449;
    public static final int qr_code_image = 2131232471;
    /**
     * The value jumps by 136 from qr_code_image (2131232471 to 2131232607). From here through
     * skchk_yellow (2131232680) the 74 fields step by one, since 2131232680 − 2131232607 = 73.
     */
    public static final int skchk_add_label = 2131232607;
    public static final int skchk_add_tail = 2131232608;
    public static final int skchk_black = 2131232609;
    public static final int skchk_blue = 2131232610;
    public static final int skchk_canvas_config_background = 2131232611;
    public static final int skchk_canvas_config_background_arrow_tool = 2131232612;
    public static final int skchk_canvas_config_background_check_stamp = 2131232613;
    public static final int skchk_canvas_config_background_ellipse = 2131232614;
    public static final int skchk_canvas_config_background_heart_stamp = 2131232615;
    public static final int skchk_canvas_config_background_highlighter = 2131232616;
    public static final int skchk_canvas_config_background_line = 2131232617;
    public static final int skchk_canvas_config_background_marker = 2131232618;
    public static final int skchk_canvas_config_background_notice_stamp = 2131232619;
    public static final int skchk_canvas_config_background_pan_tool = 2131232620;
    public static final int skchk_canvas_config_background_pixelate = 2131232621;
    public static final int skchk_canvas_config_background_question_stamp = 2131232622;
    public static final int skchk_canvas_config_background_rect = 2131232623;
    public static final int skchk_canvas_config_background_rrect_tool = 2131232624;
    public static final int skchk_canvas_config_background_text_tool = 2131232625;
    public static final int skchk_canvas_config_background_x_stamp = 2131232626;
    public static final int skchk_cartoon = 2131232627;
    public static final int skchk_cartoon_selected = 2131232628;
    public static final int skchk_check_stamp_s = 2131232629;
    public static final int skchk_check_stamp_selected = 2131232630;
    public static final int skchk_dot_outline_bg = 2131232631;
    public static final int skchk_extralarge = 2131232632;
    public static final int skchk_extrasmall = 2131232633;
    public static final int skchk_floating_btn_bg_pressed = 2131232634;
    public static final int skchk_floating_btn_bg_up = 2131232635;
    public static final int skchk_green = 2131232636;
    public static final int skchk_heart_stamp_s = 2131232637;
    public static final int skchk_heart_stamp_selected = 2131232638;
    public static final int skchk_icon_arrow_tool_s = 2131232639;
    public static final int skchk_icon_arrow_tool_selected = 2131232640;
    public static final int skchk_icon_ellipse_s = 2131232641;
    public static final int skchk_icon_ellipse_selected = 2131232642;
    public static final int skchk_icon_highlighter_s = 2131232643;
    public static final int skchk_icon_highlighter_selected = 2131232644;
    public static final int skchk_icon_line_s = 2131232645;
    public static final int skchk_icon_line_selected = 2131232646;
    public static final int skchk_icon_marker_s = 2131232647;
    public static final int skchk_icon_marker_selected = 2131232648;
    public static final int skchk_icon_pan_tool_s = 2131232649;
    public static final int skchk_icon_pan_tool_selected = 2131232650;
    public static final int skchk_icon_pixelate_2_selected = 2131232651;
    public static final int skchk_icon_pixelate_s = 2131232652;
    public static final int skchk_icon_rect_s = 2131232653;
    public static final int skchk_icon_rect_selected = 2131232654;
    public static final int skchk_icon_rrect_s = 2131232655;
    public static final int skchk_icon_rrect_selected = 2131232656;
    public static final int skchk_icon_text_s = 2131232657;
    public static final int skchk_icon_text_selected = 2131232658;
    public static final int skchk_large = 2131232659;
    public static final int skchk_medium = 2131232660;
    public static final int skchk_notice_stamp_s = 2131232661;
    public static final int skchk_notice_stamp_selected = 2131232662;
    public static final int skchk_orange = 2131232663;
    public static final int skchk_pink = 2131232664;
    public static final int skchk_plain = 2131232665;
    public static final int skchk_plain_selected = 2131232666;
    public static final int skchk_question_stamp_s = 2131232667;
    public static final int skchk_question_stamp_selected = 2131232668;
    public static final int skchk_red = 2131232669;
    public static final int skchk_remove_label = 2131232670;
    public static final int skchk_remove_tail = 2131232671;
    public static final int skchk_small = 2131232672;
    public static final int skchk_text_style_callout_caret_down_middle = 2131232673;
    public static final int skchk_text_style_callout_caret_up_middle = 2131232674;
    public static final int skchk_text_style_cartoon_selector = 2131232675;
    public static final int skchk_text_style_plain_selector = 2131232676;
    public static final int skchk_white_skittle = 2131232677;
    public static final int skchk_x_stamp_s = 2131232678;
    public static final int skchk_x_stamp_selected = 2131232679;
    public static final int skchk_yellow = 2131232680;
    /**
     * The value jumps from skchk_yellow's 2131232680 to 2131232742 here. A lookup that keys on
     * these ints must use exact values, not ranges built from field order.
     */
    public static final int tooltip_frame_dark = 2131232742;
    public static final int tooltip_frame_light = 2131232743;
    public static final int vd_album_default = 2131232777;
    public static final int vd_album_preview = 2131232778;
    public static final int vd_album_select = 2131232779;
    public static final int vd_album_toolbar_check_mark = 2131232780;
    public static final int vd_album_triangle = 2131232781;
    public static final int vd_album_unselect = 2131232782;
    public static final int vd_album_white_back = 2131232783;
    public static final int vd_back_arrow_bg_icon_color = 2131232807;
    public static final int vd_checkbox_off_dark = 2131232815;
    public static final int vd_checkbox_off_light = 2131232816;
    public static final int vd_checkbox_on_dark = 2131232817;
    public static final int vd_checkbox_on_light = 2131232818;
    public static final int vd_checkcircle_checked_dark = 2131232819;
    public static final int vd_checkcircle_checked_flow = 2131232820;
    public static final int vd_checkcircle_checked_light = 2131232821;
    public static final int vd_equity_desc_image_filter_v2 = 2131232851;
    public static final int vd_evernote_logo_landscape_dark = 2131232875;
    public static final int vd_evernote_logo_landscape_light = 2131232876;
    public static final int vd_evernote_logo_portrait_dark = 2131232877;
    public static final int vd_evernote_logo_portrait_light = 2131232878;
    public static final int vd_ic_close_action_mode = 2131232917;
    public static final int vd_ic_ocr_selected = 2131232925;
    public static final int vd_ic_ocr_unselect = 2131232926;
    public static final int vd_offline_notebook_dialog = 2131232948;
    /**
     * This is the largest value in the class. At 2131233028 it is still below Integer.MAX_VALUE
     * (2147483647), so it fits a signed int without overflow.
     */
    public static final int webview_network_error = 2131233028;
    
    /**
     * The private, empty constructor means no instance of this holder ever exists. Every field is
     * static, so none is needed.
     */
    private R$drawable() {
    }
}
