/*
 * Holds fixed int identifiers, one public static final field per drawable name, laid out as an
 * Android R resource class with no state or behaviour of its own. Each field is a constant
 * variable in the Java sense, so a class that reads one takes the number in when that class is
 * built, and editing a value here does not reach code that is not rebuilt. Names and values rise
 * together through the file, so every value is distinct.
 */
package com.obnevio.gallery;

/**
 * Final with a private constructor, so it can be neither subclassed nor instantiated. Every field
 * is reached statically by its full name, and the fields share one flat namespace, so no two
 * drawables can have the same name here.
 */
public final class R$drawable {
    /**
     * The lowest value in the class. After it every constant is larger than the one before, and
     * the names run in alphabetical order alongside, so a name's place in the file also shows
     * where its value falls.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230855;
    public static final int abc_action_bar_item_background_material = 2131230856;
    public static final int abc_btn_borderless_material = 2131230857;
    public static final int abc_btn_check_material = 2131230858;
    /**
     * Values are not contiguous: abc_btn_check_material is 2131230858 but this entry is
     * 2131230860, two higher, and no field here holds 2131230859. Because of such gaps an
     * identifier cannot be worked out by adding an offset to a neighbour's value; each must be
     * read from its own field.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230860;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230861;
    public static final int abc_btn_colored_material = 2131230862;
    public static final int abc_btn_default_mtrl_shape = 2131230863;
    public static final int abc_btn_radio_material = 2131230864;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230866;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230867;
    /**
     * These two are adjacent, 2131230868 and 2131230869, though the numeric suffixes in their
     * names differ by eleven; the suffix has no bearing on the value.
     */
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
    /**
     * Names ending in _dark and _light sit side by side here, dark first, with the light value one
     * higher: 2131230895 and 2131230896. The list, selector and text-handle pairs further down
     * this block follow the same one-apart pattern.
     */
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
    /**
     * The last abc_ entry, at 2131230940; the next field, app_bar_dark, jumps to 2131231490, 550
     * higher, so the fields here cover only some of the numbers inside their range.
     */
    public static final int abc_vector_test = 2131230940;
    /**
     * Another dark/light pair one apart, 2131231490 and 2131231491; the bg_, checkbox_selector_,
     * dialog_background_ and dialog_box_button_state_ pairs below do the same.
     */
    public static final int app_bar_dark = 2131231490;
    public static final int app_bar_light = 2131231491;
    public static final int avd_hide_password = 2131231500;
    public static final int avd_show_password = 2131231501;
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
    /**
     * This value, 2131231775, is unrelated to abc_dialog_material_background at 2131230874; the
     * two names differ only by prefix, so each must be chosen by its full name.
     */
    public static final int dialog_material_background = 2131231775;
    /**
     * The ic_ entries are widely spaced, from 2131231936 to 2131232119, so file neighbours can be
     * far apart: ic_close is 2131231955 while the next, ic_logo_yxbj, is 2131232047.
     */
    public static final int ic_back_blue = 2131231936;
    public static final int ic_batch_ocr_white = 2131231941;
    public static final int ic_bind_phone_number = 2131231942;
    public static final int ic_close = 2131231955;
    public static final int ic_logo_yxbj = 2131232047;
    public static final int ic_more_green = 2131232059;
    public static final int ic_mtrl_chip_checked_black = 2131232060;
    public static final int ic_mtrl_chip_checked_circle = 2131232061;
    public static final int ic_mtrl_chip_close_circle = 2131232062;
    public static final int ic_ocr_white = 2131232075;
    public static final int ic_right_arrow_white = 2131232118;
    public static final int ic_saved = 2131232119;
    public static final int icons_primary_dark = 2131232197;
    public static final int icons_primary_light = 2131232198;
    public static final int mtrl_snackbar_background = 2131232326;
    public static final int mtrl_tabs_default_indicator = 2131232327;
    public static final int navigation_empty_icon = 2131232331;
    /**
     * The eleven notification_ entries and notify_panel_ after them form one unbroken run of
     * twelve values, 2131232374 to 2131232385.
     */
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
    /**
     * The ocr_ run from 2131232388 has one gap: ocr_extract_dash_line is 2131232396 and this entry
     * is 2131232399, skipping two numbers.
     */
    public static final int ocr_identify_detail_tv_bg = 2131232399;
    /**
     * ocr_progress_bar and ocr_progressbar differ only by an underscore yet are separate fields,
     * 2131232400 and 2131232401; writing one in place of the other still compiles but yields the
     * other identifier.
     */
    public static final int ocr_progress_bar = 2131232400;
    public static final int ocr_progressbar = 2131232401;
    public static final int ocr_scanner_vip_24 = 2131232402;
    public static final int ocr_upgrade_dialog_bg = 2131232403;
    public static final int ocr_upgrade_paywall_btn_bg = 2131232404;
    public static final int ocr_upgrade_paywall_close = 2131232405;
    public static final int ocr_upgrade_paywall_new_bg = 2131232406;
    public static final int ocr_upgrade_paywall_ocr = 2131232407;
    public static final int tooltip_frame_dark = 2131232742;
    public static final int tooltip_frame_light = 2131232743;
    /**
     * The seven vd_album_ entries run without a gap from 2131232777 to 2131232783.
     */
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
    /**
     * Here dark and light are not neighbours: the _flow entry at 2131232820 sits between dark at
     * 2131232819 and light at 2131232821, so a light identifier cannot be taken as its dark one
     * plus one.
     */
    public static final int vd_checkcircle_checked_dark = 2131232819;
    public static final int vd_checkcircle_checked_flow = 2131232820;
    public static final int vd_checkcircle_checked_light = 2131232821;
    public static final int vd_evernote_logo_landscape_dark = 2131232875;
    public static final int vd_evernote_logo_landscape_light = 2131232876;
    public static final int vd_evernote_logo_portrait_dark = 2131232877;
    public static final int vd_evernote_logo_portrait_light = 2131232878;
    public static final int vd_ic_close_action_mode = 2131232917;
    public static final int vd_ic_ocr_selected = 2131232925;
    public static final int vd_ic_ocr_unselect = 2131232926;
    /**
     * The highest value in the class, 2131232948; it is below the lowest R$font constant,
     * 2131296256, so no value here equals one in that class.
     */
    public static final int vd_offline_notebook_dialog = 2131232948;

    /**
     * Private and empty, so no instance can be created; the class is used only through its static
     * fields.
     */
    private R$drawable() {
    }
}
