/*
 * Maps drawable names to fixed int identifiers held as public static final fields, so callers can
 * pass a value such as abc_btn_check_material to any API that takes an int drawable ID. Most
 * fields get their value where they are declared, which makes them compile-time constants that the
 * Java compiler copies into every class that reads them. Fourteen fields are declared with no
 * value and are assigned once in the static initializer instead; reads of those go through this
 * class at run time, and they cannot be used as switch case labels. The private constructor means
 * the class only holds static values.
 */
package com.obnevio.selroria;

/**
 * Declared final so no subclass can add or shadow identifiers; every field in it is static and
 * read through the class name.
 */
public final class R$drawable {
	/**
	 * Values in this first run rise by exactly one per field in declaration order, from 2131230855
	 * here to 2131230940 at abc_vector_test, so each of these 86 names has its own distinct value.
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
	 * Blank final with no initializer, so it is not a constant expression and its value is not
	 * copied into callers; readers get the value set in the static block once this class has been
	 * initialized.
	 */
	public static final int amsc_upgrade_paywall_id_photo;
	/**
	 * The values jump here from 2131230940 to 2131231490, and from this point they still rise with
	 * declaration order but skip numbers, so adding one to a value does not give the next field.
	 */
	public static final int app_bar_dark = 2131231490;
	public static final int app_bar_light = 2131231491;
	public static final int avd_hide_password = 2131231500;
	public static final int avd_show_password = 2131231501;
	/**
	 * Themed pairs sit on adjacent values with the dark variant first, for example
	 * bg_messaging_dark at 2131231548 and bg_messaging_light at 2131231549.
	 */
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
	public static final int checkbox_selector_dark = 2131231684;
	public static final int checkbox_selector_light = 2131231685;
	/**
	 * The cmn_ group runs without gaps from 2131231698 to 2131231703, and then
	 * design_bottom_navigation_item_background resumes at 2131231757.
	 */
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
	 * Spacing in the ic_ group is uneven, for example 2131231922 followed by 2131231936, so no
	 * identifier here can be derived from a neighbour by an offset.
	 */
	public static final int ic_arrow_down_24dp = 2131231922;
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
	public static final int identity_album = 2131232201;
	/**
	 * Blank finals whose static-block values, 2131232202 and 2131232203, fill the slots between
	 * identity_album (2131232201) and identity_camera_tip_bg (2131232204), so the identity_ run
	 * stays ascending and has no gaps.
	 */
	public static final int identity_back;
	public static final int identity_back_white;
	public static final int identity_camera_tip_bg = 2131232204;
	public static final int identity_common_dialog_background = 2131232205;
	public static final int identity_confirm_bg = 2131232206;
	public static final int identity_correct_guide = 2131232207;
	/**
	 * Assigned 2131232208 in the static block, the one value between identity_correct_guide
	 * (2131232207) and identity_empty_btn_bg (2131232209).
	 */
	public static final int identity_dot_tip;
	public static final int identity_empty_btn_bg = 2131232209;
	/**
	 * The three flash fields take 2131232210 to 2131232212 in the static block, which places them
	 * between 2131232209 above and identity_flip_camera at 2131232213.
	 */
	public static final int identity_flash_auto;
	public static final int identity_flash_off;
	public static final int identity_flash_on;
	public static final int identity_flip_camera = 2131232213;
	public static final int identity_free_trial_cancel_btn_bg = 2131232214;
	public static final int identity_free_trial_confirm_btn_bg = 2131232215;
	public static final int identity_free_trial_dialog_bg = 2131232216;
	public static final int identity_home_banner = 2131232217;
	public static final int identity_home_bottom_bg = 2131232218;
	public static final int identity_ic_search = 2131232219;
	/**
	 * These three take 2131232220, 2131232221 and 2131232222 in the static block, which places
	 * them between identity_ic_search (2131232219) and identity_privacy_dialog_bg (2131232223).
	 */
	public static final int identity_img_laser;
	public static final int identity_photo_confirm_bg;
	public static final int identity_photo_size_img;
	public static final int identity_privacy_dialog_bg = 2131232223;
	public static final int identity_retake_bg = 2131232224;
	public static final int identity_retake_btn_bg = 2131232225;
	public static final int identity_search_bg = 2131232226;
	public static final int identity_share_dashed_line = 2131232227;
	public static final int identity_share_dashed_right = 2131232228;
	public static final int identity_size_card_bg = 2131232229;
	/**
	 * The four stop-watch fields get 2131232230 to 2131232233 by their order of declaration:
	 * identity_stop_watch_three receives 2131232232 and identity_stop_watch_two receives
	 * 2131232233, so a value follows a field's position and not the word in its name.
	 */
	public static final int identity_stop_watch;
	public static final int identity_stop_watch_one;
	public static final int identity_stop_watch_three;
	public static final int identity_stop_watch_two;
	public static final int identity_take_photo = 2131232234;
	public static final int identity_vd_close = 2131232235;
	public static final int identity_verify_stroke_left_bottom = 2131232236;
	public static final int identity_verify_stroke_left_top = 2131232237;
	public static final int identity_verify_stroke_right_bototm = 2131232238;
	public static final int identity_verify_stroke_right_top = 2131232239;
	/**
	 * The values leap from 2131232239 above to 2131232326 here, and the notification_ group then
	 * climbs by one from 2131232374 to 2131232385.
	 */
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
	/**
	 * ocr_progress_bar (2131232400) and ocr_progressbar (2131232401) are separate fields with
	 * different values, so a caller must use the exact name it means.
	 */
	public static final int ocr_progress_bar = 2131232400;
	public static final int ocr_progressbar = 2131232401;
	public static final int ocr_scanner_vip_24 = 2131232402;
	public static final int ocr_upgrade_dialog_bg = 2131232403;
	public static final int ocr_upgrade_paywall_btn_bg = 2131232404;
	public static final int ocr_upgrade_paywall_close = 2131232405;
	public static final int ocr_upgrade_paywall_new_bg = 2131232406;
	public static final int ocr_upgrade_paywall_ocr = 2131232407;
	public static final int preference_list_divider_material = 2131232449;
	/**
	 * Another gap, from preference_list_divider_material at 2131232449 to 2131232742; the tooltip
	 * pair again has the dark variant on the lower value.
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
	public static final int vd_evernote_logo_landscape_dark = 2131232875;
	public static final int vd_evernote_logo_landscape_light = 2131232876;
	public static final int vd_evernote_logo_portrait_dark = 2131232877;
	public static final int vd_evernote_logo_portrait_light = 2131232878;
	public static final int vd_ic_close_action_mode = 2131232917;
	public static final int vd_ic_ocr_selected = 2131232925;
	public static final int vd_ic_ocr_unselect = 2131232926;
	/**
	 * Holds the largest value in the class, 2131232948; across every field, declaration order and
	 * ascending value agree, including the blank finals once the static block has run.
	 */
	public static final int vd_offline_notebook_dialog = 2131232948;

	static {
		// Runs once, when the class is initialized, and in an order unlike the order of
		// declaration; Java requires each blank final above to be definitely assigned exactly once
		// by the end of this block or the class does not compile, and nothing in the block reads
		// these fields, so the order of assignment changes no result.
		identity_stop_watch = 2131232230;
		identity_stop_watch_one = 2131232231;
		identity_stop_watch_three = 2131232232;
		identity_stop_watch_two = 2131232233;
		// The identity_ blank finals are assigned out of the order of their declaration here, but
		// each value still matches the field's position in the ascending identity_ sequence.
		identity_back = 2131232202;
		identity_back_white = 2131232203;
		identity_dot_tip = 2131232208;
		identity_flash_auto = 2131232210;
		identity_flash_off = 2131232211;
		identity_flash_on = 2131232212;
		identity_img_laser = 2131232220;
		identity_photo_confirm_bg = 2131232221;
		identity_photo_size_img = 2131232222;
		// Assigned last though it is declared first among the blank finals; 2131231449 falls
		// between abc_vector_test at 2131230940 and app_bar_dark at 2131231490, in the gap that
		// opens after the first run.
		amsc_upgrade_paywall_id_photo = 2131231449;
	}

	/**
	 * Private and empty so no instance can be created from outside, which leaves access only
	 * through static references such as R$drawable.ic_close.
	 */
	private R$drawable() {
	}
}
