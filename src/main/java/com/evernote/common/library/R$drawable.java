/*
 * Holds integer handles for drawable resources. A caller passes one to a resource lookup such as
 * Resources.getDrawable, which loads the matching image, vector, selector or shape for the current
 * configuration. Every id here begins with 0x7f08, the drawable type byte, and the entries run in
 * character-code name order with their ids rising. Many names come in _dark/_light pairs with
 * adjacent ids; the table holds both and leaves the choice to the caller.
 */
package com.evernote.common.library;

/**
 * Final, with only static constants and a private constructor, so it is never instantiated. Each
 * field is a compile-time constant that gets copied into the classes that read it, so changing a
 * value here requires rebuilding those readers.
 */
public final class R$drawable {
	/**
	 * Worked reading of the first id: 0x7f080087 splits into package byte 0x7f, type byte 0x08 and
	 * entry 0x0087. Every handle in this class shares that 0x7f08 prefix.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080087;
	public static final int abc_action_bar_item_background_material = 0x7f080088;
	public static final int abc_btn_borderless_material = 0x7f080089;
	public static final int abc_btn_check_material = 0x7f08008a;
	/**
	 * abc_btn_check_material is 0x7f08008a, and this next listed entry is 0x7f08008c, so
	 * 0x7f08008b is skipped. Likewise 0x7f080091 is skipped before abc_btn_radio_to_on_mtrl_000.
	 * Never compute an id from a neighbour.
	 */
	public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08008c;
	public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08008d;
	public static final int abc_btn_colored_material = 0x7f08008e;
	public static final int abc_btn_default_mtrl_shape = 0x7f08008f;
	public static final int abc_btn_radio_material = 0x7f080090;
	public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080092;
	public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080093;
	/**
	 * The numeric suffixes are part of the names and sort as text. The zero padding keeps text
	 * order and numeric order the same, so 00001 (0x7f080094) comes before 00012 (0x7f080095).
	 */
	public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080094;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080095;
	public static final int abc_cab_background_internal_bg = 0x7f080096;
	public static final int abc_cab_background_top_material = 0x7f080097;
	public static final int abc_cab_background_top_mtrl_alpha = 0x7f080098;
	public static final int abc_control_background_material = 0x7f080099;
	public static final int abc_dialog_material_background = 0x7f08009a;
	public static final int abc_edit_text_material = 0x7f08009b;
	public static final int abc_ic_ab_back_material = 0x7f08009c;
	public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08009d;
	public static final int abc_ic_clear_material = 0x7f08009e;
	public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08009f;
	public static final int abc_ic_go_search_api_material = 0x7f0800a0;
	public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f0800a1;
	public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f0800a2;
	public static final int abc_ic_menu_overflow_material = 0x7f0800a3;
	public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f0800a4;
	public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f0800a5;
	public static final int abc_ic_menu_share_mtrl_alpha = 0x7f0800a6;
	public static final int abc_ic_search_api_material = 0x7f0800a7;
	/**
	 * The three star sizes, 16dp, 36dp and 48dp, take 0x7f0800a8 to 0x7f0800aa. The half variants
	 * follow at 0x7f0800ab to 0x7f0800ad, because black sorts before half.
	 */
	public static final int abc_ic_star_black_16dp = 0x7f0800a8;
	public static final int abc_ic_star_black_36dp = 0x7f0800a9;
	public static final int abc_ic_star_black_48dp = 0x7f0800aa;
	public static final int abc_ic_star_half_black_16dp = 0x7f0800ab;
	public static final int abc_ic_star_half_black_36dp = 0x7f0800ac;
	public static final int abc_ic_star_half_black_48dp = 0x7f0800ad;
	public static final int abc_ic_voice_search_api_material = 0x7f0800ae;
	public static final int abc_item_background_holo_dark = 0x7f0800af;
	public static final int abc_item_background_holo_light = 0x7f0800b0;
	public static final int abc_list_divider_material = 0x7f0800b1;
	public static final int abc_list_divider_mtrl_alpha = 0x7f0800b2;
	public static final int abc_list_focused_holo = 0x7f0800b3;
	public static final int abc_list_longpressed_holo = 0x7f0800b4;
	public static final int abc_list_pressed_holo_dark = 0x7f0800b5;
	public static final int abc_list_pressed_holo_light = 0x7f0800b6;
	public static final int abc_list_selector_background_transition_holo_dark = 0x7f0800b7;
	public static final int abc_list_selector_background_transition_holo_light = 0x7f0800b8;
	public static final int abc_list_selector_disabled_holo_dark = 0x7f0800b9;
	public static final int abc_list_selector_disabled_holo_light = 0x7f0800ba;
	public static final int abc_list_selector_holo_dark = 0x7f0800bb;
	public static final int abc_list_selector_holo_light = 0x7f0800bc;
	public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f0800bd;
	public static final int abc_popup_background_mtrl_mult = 0x7f0800be;
	public static final int abc_ratingbar_indicator_material = 0x7f0800bf;
	public static final int abc_ratingbar_material = 0x7f0800c0;
	public static final int abc_ratingbar_small_material = 0x7f0800c1;
	public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f0800c2;
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f0800c3;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f0800c4;
	public static final int abc_scrubber_primary_mtrl_alpha = 0x7f0800c5;
	public static final int abc_scrubber_track_mtrl_alpha = 0x7f0800c6;
	public static final int abc_seekbar_thumb_material = 0x7f0800c7;
	public static final int abc_seekbar_tick_mark_material = 0x7f0800c8;
	public static final int abc_seekbar_track_material = 0x7f0800c9;
	public static final int abc_spinner_mtrl_am_alpha = 0x7f0800ca;
	public static final int abc_spinner_textfield_background_material = 0x7f0800cb;
	public static final int abc_switch_thumb_material = 0x7f0800cc;
	public static final int abc_switch_track_mtrl_alpha = 0x7f0800cd;
	public static final int abc_tab_indicator_material = 0x7f0800ce;
	public static final int abc_tab_indicator_mtrl_alpha = 0x7f0800cf;
	public static final int abc_text_cursor_material = 0x7f0800d0;
	public static final int abc_text_select_handle_left_mtrl_dark = 0x7f0800d1;
	public static final int abc_text_select_handle_left_mtrl_light = 0x7f0800d2;
	public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f0800d3;
	public static final int abc_text_select_handle_middle_mtrl_light = 0x7f0800d4;
	public static final int abc_text_select_handle_right_mtrl_dark = 0x7f0800d5;
	public static final int abc_text_select_handle_right_mtrl_light = 0x7f0800d6;
	public static final int abc_textfield_activated_mtrl_alpha = 0x7f0800d7;
	public static final int abc_textfield_default_mtrl_alpha = 0x7f0800d8;
	public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f0800d9;
	public static final int abc_textfield_search_default_mtrl_alpha = 0x7f0800da;
	public static final int abc_textfield_search_material = 0x7f0800db;
	/**
	 * abc_vector_test at 0x7f0800dc is the last abc_ entry. The next listed id, app_bar_dark,
	 * jumps to 0x7f080302.
	 */
	public static final int abc_vector_test = 0x7f0800dc;
	/**
	 * app_bar_dark and app_bar_light are one _dark/_light pair on adjacent ids. The same pattern
	 * repeats below for bg_, checkbox_selector_, dialog_, icons_primary_ and tooltip_frame_.
	 */
	public static final int app_bar_dark = 0x7f080302;
	public static final int app_bar_light = 0x7f080303;
	public static final int avd_hide_password = 0x7f08030c;
	public static final int avd_show_password = 0x7f08030d;
	public static final int bg_messaging_dark = 0x7f08033c;
	public static final int bg_messaging_light = 0x7f08033d;
	public static final int bg_primary_dark = 0x7f08034f;
	public static final int bg_primary_light = 0x7f080350;
	public static final int bg_secondary_dark = 0x7f080354;
	public static final int bg_secondary_light = 0x7f080355;
	public static final int checkbox_selector_dark = 0x7f0803c4;
	public static final int checkbox_selector_light = 0x7f0803c5;
	/**
	 * The six cmn_ entries fill 0x7f0803d2 to 0x7f0803d7 without a gap.
	 */
	public static final int cmn_bg_exceed_limit_upgrade_btn = 0x7f0803d2;
	public static final int cmn_bg_free_trial_continue_btn = 0x7f0803d3;
	public static final int cmn_bg_free_trial_dialog = 0x7f0803d4;
	public static final int cmn_bg_free_trial_upgrade_btn = 0x7f0803d5;
	public static final int cmn_free_trial_close = 0x7f0803d6;
	public static final int cmn_free_trial_pay_icon = 0x7f0803d7;
	public static final int design_bottom_navigation_item_background = 0x7f08040d;
	public static final int design_fab_background = 0x7f08040e;
	public static final int design_ic_visibility = 0x7f08040f;
	public static final int design_ic_visibility_off = 0x7f080410;
	public static final int design_password_eye = 0x7f080411;
	public static final int design_snackbar_background = 0x7f080412;
	/**
	 * dialog_background_dark/light (0x7f080415, 0x7f080416) and dialog_material_background
	 * (0x7f08041f) are separate entries from abc_dialog_material_background (0x7f08009a). A shared
	 * phrase in a name does not mean the same drawable.
	 */
	public static final int dialog_background_dark = 0x7f080415;
	public static final int dialog_background_light = 0x7f080416;
	public static final int dialog_box_button_state_dark = 0x7f08041b;
	public static final int dialog_box_button_state_light = 0x7f08041c;
	public static final int dialog_material_background = 0x7f08041f;
	public static final int ic_more_green = 0x7f08053b;
	public static final int ic_mtrl_chip_checked_black = 0x7f08053c;
	public static final int ic_mtrl_chip_checked_circle = 0x7f08053d;
	public static final int ic_mtrl_chip_close_circle = 0x7f08053e;
	/**
	 * icons_primary_dark (0x7f0805c5) is not part of the ic_ group above it. Names starting ic_
	 * sort first because the underscore (0x5f) is below the letter o (0x6f).
	 */
	public static final int icons_primary_dark = 0x7f0805c5;
	public static final int icons_primary_light = 0x7f0805c6;
	public static final int mtrl_snackbar_background = 0x7f080646;
	public static final int mtrl_tabs_default_indicator = 0x7f080647;
	public static final int navigation_empty_icon = 0x7f08064b;
	/**
	 * The notification_ entries fill 0x7f080676 to 0x7f080680, and
	 * notify_panel_notification_icon_bg takes the very next id, 0x7f080681.
	 */
	public static final int notification_action_background = 0x7f080676;
	public static final int notification_bg = 0x7f080677;
	public static final int notification_bg_low = 0x7f080678;
	public static final int notification_bg_low_normal = 0x7f080679;
	public static final int notification_bg_low_pressed = 0x7f08067a;
	public static final int notification_bg_normal = 0x7f08067b;
	public static final int notification_bg_normal_pressed = 0x7f08067c;
	public static final int notification_icon_background = 0x7f08067d;
	public static final int notification_template_icon_bg = 0x7f08067e;
	public static final int notification_template_icon_low_bg = 0x7f08067f;
	public static final int notification_tile_bg = 0x7f080680;
	public static final int notify_panel_notification_icon_bg = 0x7f080681;
	public static final int tooltip_frame_dark = 0x7f0807e6;
	public static final int tooltip_frame_light = 0x7f0807e7;
	/**
	 * The vd_ entries start at 0x7f080827. In the checkcircle group, vd_checkcircle_checked_flow
	 * sits between _dark and _light, because f sorts between d and l.
	 */
	public static final int vd_back_arrow_bg_icon_color = 0x7f080827;
	public static final int vd_checkbox_off_dark = 0x7f08082f;
	public static final int vd_checkbox_off_light = 0x7f080830;
	public static final int vd_checkbox_on_dark = 0x7f080831;
	public static final int vd_checkbox_on_light = 0x7f080832;
	public static final int vd_checkcircle_checked_dark = 0x7f080833;
	public static final int vd_checkcircle_checked_flow = 0x7f080834;
	public static final int vd_checkcircle_checked_light = 0x7f080835;
	public static final int vd_evernote_logo_landscape_dark = 0x7f08086b;
	public static final int vd_evernote_logo_landscape_light = 0x7f08086c;
	public static final int vd_evernote_logo_portrait_dark = 0x7f08086d;
	public static final int vd_evernote_logo_portrait_light = 0x7f08086e;
	public static final int vd_ic_close_action_mode = 0x7f080895;
	/**
	 * This is the highest drawable id in the class, 0x7f0808b4.
	 */
	public static final int vd_offline_notebook_dialog = 0x7f0808b4;

	/**
	 * Private, so the class can't be instantiated; its fields are used only as static constants.
	 */
	private R$drawable() {
	}
}
