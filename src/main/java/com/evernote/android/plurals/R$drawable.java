/*
 * Holds integer identifiers for drawable resources as public static final int constants, one per
 * name, for callers that load images, shapes or selectors through the platform resource APIs. The
 * class has no state, no methods and a private constructor, so each use is a direct static field
 * read. Each field is a constant expression, so its value is copied into every class that reads it
 * when that class is compiled, and an edited number only takes effect after those readers are
 * rebuilt. The values rise with the alphabetical order of the names but leave gaps, so calling
 * code must never derive one identifier from another.
 */
package com.evernote.android.plurals;

/**
 * Final and uninstantiable, this class serves only as a namespace for the constants below. Any of
 * them can be used wherever Java requires a constant expression, including switch case labels.
 */
public final class R$drawable {
    /**
     * The abc_ drawables occupy 2131230855 through 2131230940. They sit in name order, but the run
     * skips a few numbers, as the entries below show.
     */
    public final static int abc_ab_share_pack_mtrl_alpha = 2131230855;
    public final static int abc_action_bar_item_background_material = 2131230856;
    public final static int abc_btn_borderless_material = 2131230857;
    public final static int abc_btn_check_material = 2131230858;
    /**
     * The previous entry is 2131230858 and this one is 2131230860, so 2131230859 belongs to no
     * field here. The same skip happens at abc_btn_radio_to_on_mtrl_000, which is 2131230866 after
     * 2131230864.
     */
    public final static int abc_btn_check_to_on_mtrl_000 = 2131230860;
    public final static int abc_btn_check_to_on_mtrl_015 = 2131230861;
    public final static int abc_btn_colored_material = 2131230862;
    public final static int abc_btn_default_mtrl_shape = 2131230863;
    public final static int abc_btn_radio_material = 2131230864;
    public final static int abc_btn_radio_to_on_mtrl_000 = 2131230866;
    public final static int abc_btn_radio_to_on_mtrl_015 = 2131230867;
    /**
     * The numeric suffixes 00001 and 00012 are part of the names and carry no meaning for the
     * values; the two fields are simply 2131230868 and 2131230869.
     */
    public final static int abc_btn_switch_to_on_mtrl_00001 = 2131230868;
    public final static int abc_btn_switch_to_on_mtrl_00012 = 2131230869;
    public final static int abc_cab_background_internal_bg = 2131230870;
    public final static int abc_cab_background_top_material = 2131230871;
    public final static int abc_cab_background_top_mtrl_alpha = 2131230872;
    public final static int abc_control_background_material = 2131230873;
    public final static int abc_dialog_material_background = 2131230874;
    public final static int abc_edit_text_material = 2131230875;
    public final static int abc_ic_ab_back_material = 2131230876;
    public final static int abc_ic_arrow_drop_right_black_24dp = 2131230877;
    public final static int abc_ic_clear_material = 2131230878;
    public final static int abc_ic_commit_search_api_mtrl_alpha = 2131230879;
    public final static int abc_ic_go_search_api_material = 2131230880;
    public final static int abc_ic_menu_copy_mtrl_am_alpha = 2131230881;
    public final static int abc_ic_menu_cut_mtrl_alpha = 2131230882;
    public final static int abc_ic_menu_overflow_material = 2131230883;
    public final static int abc_ic_menu_paste_mtrl_am_alpha = 2131230884;
    public final static int abc_ic_menu_selectall_mtrl_alpha = 2131230885;
    public final static int abc_ic_menu_share_mtrl_alpha = 2131230886;
    public final static int abc_ic_search_api_material = 2131230887;
    public final static int abc_ic_star_black_16dp = 2131230888;
    public final static int abc_ic_star_black_36dp = 2131230889;
    public final static int abc_ic_star_black_48dp = 2131230890;
    public final static int abc_ic_star_half_black_16dp = 2131230891;
    public final static int abc_ic_star_half_black_36dp = 2131230892;
    public final static int abc_ic_star_half_black_48dp = 2131230893;
    public final static int abc_ic_voice_search_api_material = 2131230894;
    public final static int abc_item_background_holo_dark = 2131230895;
    public final static int abc_item_background_holo_light = 2131230896;
    public final static int abc_list_divider_material = 2131230897;
    public final static int abc_list_divider_mtrl_alpha = 2131230898;
    public final static int abc_list_focused_holo = 2131230899;
    public final static int abc_list_longpressed_holo = 2131230900;
    public final static int abc_list_pressed_holo_dark = 2131230901;
    public final static int abc_list_pressed_holo_light = 2131230902;
    public final static int abc_list_selector_background_transition_holo_dark = 2131230903;
    public final static int abc_list_selector_background_transition_holo_light = 2131230904;
    public final static int abc_list_selector_disabled_holo_dark = 2131230905;
    public final static int abc_list_selector_disabled_holo_light = 2131230906;
    public final static int abc_list_selector_holo_dark = 2131230907;
    public final static int abc_list_selector_holo_light = 2131230908;
    public final static int abc_menu_hardkey_panel_mtrl_mult = 2131230909;
    public final static int abc_popup_background_mtrl_mult = 2131230910;
    public final static int abc_ratingbar_indicator_material = 2131230911;
    public final static int abc_ratingbar_material = 2131230912;
    public final static int abc_ratingbar_small_material = 2131230913;
    public final static int abc_scrubber_control_off_mtrl_alpha = 2131230914;
    public final static int abc_scrubber_control_to_pressed_mtrl_000 = 2131230915;
    public final static int abc_scrubber_control_to_pressed_mtrl_005 = 2131230916;
    public final static int abc_scrubber_primary_mtrl_alpha = 2131230917;
    public final static int abc_scrubber_track_mtrl_alpha = 2131230918;
    public final static int abc_seekbar_thumb_material = 2131230919;
    public final static int abc_seekbar_tick_mark_material = 2131230920;
    public final static int abc_seekbar_track_material = 2131230921;
    public final static int abc_spinner_mtrl_am_alpha = 2131230922;
    public final static int abc_spinner_textfield_background_material = 2131230923;
    public final static int abc_switch_thumb_material = 2131230924;
    public final static int abc_switch_track_mtrl_alpha = 2131230925;
    public final static int abc_tab_indicator_material = 2131230926;
    public final static int abc_tab_indicator_mtrl_alpha = 2131230927;
    public final static int abc_text_cursor_material = 2131230928;
    public final static int abc_text_select_handle_left_mtrl_dark = 2131230929;
    public final static int abc_text_select_handle_left_mtrl_light = 2131230930;
    public final static int abc_text_select_handle_middle_mtrl_dark = 2131230931;
    public final static int abc_text_select_handle_middle_mtrl_light = 2131230932;
    public final static int abc_text_select_handle_right_mtrl_dark = 2131230933;
    public final static int abc_text_select_handle_right_mtrl_light = 2131230934;
    public final static int abc_textfield_activated_mtrl_alpha = 2131230935;
    public final static int abc_textfield_default_mtrl_alpha = 2131230936;
    public final static int abc_textfield_search_activated_mtrl_alpha = 2131230937;
    public final static int abc_textfield_search_default_mtrl_alpha = 2131230938;
    public final static int abc_textfield_search_material = 2131230939;
    public final static int abc_vector_test = 2131230940;
    /**
     * This _dark and _light pair is adjacent, 2131231490 and 2131231491, but it starts 550 above
     * abc_vector_test at 2131230940. Nothing here picks between dark and light, so the caller
     * names the field it needs.
     */
    public final static int app_bar_dark = 2131231490;
    public final static int app_bar_light = 2131231491;
    public final static int avd_hide_password = 2131231500;
    public final static int avd_show_password = 2131231501;
    /**
     * Each bg_ pair is split into _dark and _light with consecutive values. The pairs themselves
     * are not consecutive: bg_messaging_ ends at 2131231549, while bg_primary_ starts at
     * 2131231567.
     */
    public final static int bg_messaging_dark = 2131231548;
    public final static int bg_messaging_light = 2131231549;
    public final static int bg_primary_dark = 2131231567;
    public final static int bg_primary_light = 2131231568;
    public final static int bg_secondary_dark = 2131231572;
    public final static int bg_secondary_light = 2131231573;
    public final static int checkbox_selector_dark = 2131231684;
    public final static int checkbox_selector_light = 2131231685;
    /**
     * The six cmn_ constants run without gaps from 2131231698 through 2131231703. They do not
     * follow on from checkbox_selector_light at 2131231685.
     */
    public final static int cmn_bg_exceed_limit_upgrade_btn = 2131231698;
    public final static int cmn_bg_free_trial_continue_btn = 2131231699;
    public final static int cmn_bg_free_trial_dialog = 2131231700;
    public final static int cmn_bg_free_trial_upgrade_btn = 2131231701;
    public final static int cmn_free_trial_close = 2131231702;
    public final static int cmn_free_trial_pay_icon = 2131231703;
    /**
     * These design_ drawables, 2131231757 through 2131231762, are a different set from the design_
     * dimension constants in R$dimen. An int from one class names a resource of a different kind
     * from an int in the other, so values must not be mixed between the two classes.
     */
    public final static int design_bottom_navigation_item_background = 2131231757;
    public final static int design_fab_background = 2131231758;
    public final static int design_ic_visibility = 2131231759;
    public final static int design_ic_visibility_off = 2131231760;
    public final static int design_password_eye = 2131231761;
    public final static int design_snackbar_background = 2131231762;
    /**
     * The dialog_ entries skip twice: 2131231766 is followed by 2131231771, and 2131231772 is
     * followed by 2131231775. So dialog_material_background can't be reached by stepping forward
     * from dialog_box_button_state_light.
     */
    public final static int dialog_background_dark = 2131231765;
    public final static int dialog_background_light = 2131231766;
    public final static int dialog_box_button_state_dark = 2131231771;
    public final static int dialog_box_button_state_light = 2131231772;
    public final static int dialog_material_background = 2131231775;
    /**
     * The values jump here from 2131231775 to 2131232059, a gap of 284. This is the widest step
     * between neighboring entries in this class.
     */
    public final static int ic_more_green = 2131232059;
    public final static int ic_mtrl_chip_checked_black = 2131232060;
    public final static int ic_mtrl_chip_checked_circle = 2131232061;
    public final static int ic_mtrl_chip_close_circle = 2131232062;
    public final static int icons_primary_dark = 2131232197;
    public final static int icons_primary_light = 2131232198;
    /**
     * The mtrl_ drawables are 2131232326 and 2131232327, while navigation_empty_icon follows at
     * 2131232331. Those numbers are unrelated to the mtrl_ values in R$dimen, because each
     * resource kind has its own range.
     */
    public final static int mtrl_snackbar_background = 2131232326;
    public final static int mtrl_tabs_default_indicator = 2131232327;
    public final static int navigation_empty_icon = 2131232331;
    /**
     * The notification_ and notify_ drawables form twelve consecutive values, 2131232374 through
     * 2131232385. The values run in the same order as the names, so
     * notify_panel_notification_icon_bg comes last.
     */
    public final static int notification_action_background = 2131232374;
    public final static int notification_bg = 2131232375;
    public final static int notification_bg_low = 2131232376;
    public final static int notification_bg_low_normal = 2131232377;
    public final static int notification_bg_low_pressed = 2131232378;
    public final static int notification_bg_normal = 2131232379;
    public final static int notification_bg_normal_pressed = 2131232380;
    public final static int notification_icon_background = 2131232381;
    public final static int notification_template_icon_bg = 2131232382;
    public final static int notification_template_icon_low_bg = 2131232383;
    public final static int notification_tile_bg = 2131232384;
    public final static int notify_panel_notification_icon_bg = 2131232385;
    /**
     * This _dark and _light pair is 2131232742 and 2131232743. As with the other pairs, each is a
     * standalone resource that the caller selects by name.
     */
    public final static int tooltip_frame_dark = 2131232742;
    public final static int tooltip_frame_light = 2131232743;
    /**
     * The vd_ entries are the highest values in this class. They are not contiguous:
     * vd_back_arrow_bg_icon_color at 2131232807 is followed by vd_checkbox_off_dark at 2131232815,
     * and the last entry, vd_offline_notebook_dialog, is at 2131232948.
     */
    public final static int vd_back_arrow_bg_icon_color = 2131232807;
    public final static int vd_checkbox_off_dark = 2131232815;
    public final static int vd_checkbox_off_light = 2131232816;
    public final static int vd_checkbox_on_dark = 2131232817;
    public final static int vd_checkbox_on_light = 2131232818;
    public final static int vd_checkcircle_checked_dark = 2131232819;
    public final static int vd_checkcircle_checked_flow = 2131232820;
    public final static int vd_checkcircle_checked_light = 2131232821;
    public final static int vd_evernote_logo_landscape_dark = 2131232875;
    public final static int vd_evernote_logo_landscape_light = 2131232876;
    public final static int vd_evernote_logo_portrait_dark = 2131232877;
    public final static int vd_evernote_logo_portrait_light = 2131232878;
    public final static int vd_ic_close_action_mode = 2131232917;
    public final static int vd_offline_notebook_dialog = 2131232948;

    /**
     * Empty private constructor; it stops instances from being created, since every member is
     * static.
     */
    private R$drawable() {
    }
}
