/*
 * Maps string names to int resource identifiers in a final holder that can't be instantiated,
 * whose public static final int fields stand wherever an int string ID is expected. Most fields
 * are constant expressions fixed at declaration. The three album_all_* fields are blank finals
 * that the static initializer sets once, when the JVM initializes the class and before any outside
 * read of them. No method reads or changes any value, so there is no shared mutable state and no
 * call order to keep.
 */
package com.obnevio.gallery;

/**
 * Declared final, with only static members and a private constructor, so it is never subclassed or
 * instantiated and serves purely as a namespace of constants.
 */
public final class R$string {

	/**
	 * A static final int with a constant initializer is a compile-time constant, so the Java
	 * compiler copies its value into each class that references it. Changing a number here
	 * therefore takes effect in those classes only after they are recompiled. Every initialized
	 * value shares the 0x7f12 prefix and differs only in the low 16 bits. In Android's
	 * package/type/entry identifier layout, that means they share one package and one resource
	 * type.
	 */
	public static final int abc_action_bar_home_description = 0x7f120007;
	public static final int abc_action_bar_up_description = 0x7f120008;
	public static final int abc_action_menu_overflow_description = 0x7f120009;
	public static final int abc_action_mode_done = 0x7f12000a;
	public static final int abc_activity_chooser_view_see_all = 0x7f12000b;
	public static final int abc_activitychooserview_choose_application = 0x7f12000c;
	public static final int abc_capital_off = 0x7f12000d;
	public static final int abc_capital_on = 0x7f12000e;
	public static final int abc_menu_alt_shortcut_label = 0x7f12000f;
	public static final int abc_menu_ctrl_shortcut_label = 0x7f120010;
	public static final int abc_menu_delete_shortcut_label = 0x7f120011;
	public static final int abc_menu_enter_shortcut_label = 0x7f120012;
	public static final int abc_menu_function_shortcut_label = 0x7f120013;
	public static final int abc_menu_meta_shortcut_label = 0x7f120014;
	public static final int abc_menu_shift_shortcut_label = 0x7f120015;
	public static final int abc_menu_space_shortcut_label = 0x7f120016;
	public static final int abc_menu_sym_shortcut_label = 0x7f120017;
	public static final int abc_prepend_shortcut_label = 0x7f120018;
	public static final int abc_search_hint = 0x7f120019;
	public static final int abc_searchview_description_clear = 0x7f12001a;
	public static final int abc_searchview_description_query = 0x7f12001b;
	public static final int abc_searchview_description_search = 0x7f12001c;
	public static final int abc_searchview_description_submit = 0x7f12001d;
	public static final int abc_searchview_description_voice = 0x7f12001e;
	public static final int abc_shareactionprovider_share_with = 0x7f12001f;
	public static final int abc_shareactionprovider_share_with_application = 0x7f120020;
	public static final int abc_toolbar_collapse_description = 0x7f120021;
	/**
	 * These three are blank finals with no initializer, so they are not constant expressions.
	 * Callers read them from this class at run time instead of inlining them, and they cannot
	 * serve as case labels in a switch. Each must be definitely assigned exactly once in the
	 * static block below, or compilation fails.
	 */
	public static final int album_all_images_videos;
	public static final int album_all_photos;
	public static final int album_all_videos;
	/**
	 * The album_* entries with initializers run from 0x7f12008e through 0x7f120096 in steps of
	 * one, each one greater than the previous.
	 */
	public static final int album_btn_right_choose_x = 0x7f12008e;
	public static final int album_choose = 0x7f12008f;
	public static final int album_done = 0x7f120090;
	public static final int album_title = 0x7f120091;
	public static final int album_toast_above_limit = 0x7f120092;
	public static final int album_toast_ocr_limit = 0x7f120093;
	public static final int album_toast_over_max = 0x7f120094;
	public static final int album_toast_please_select_one_item = 0x7f120095;
	public static final int album_toolbar_sub_title = 0x7f120096;
	/**
	 * Across the whole class the values rise in step with the alphabetical order of the names, but
	 * they are not contiguous. For example, album_toolbar_sub_title at 0x7f120096 is followed by
	 * appbar_scrolling_view_behavior at 0x7f1203d3, so no identifier can be inferred from its
	 * neighbour by adding one.
	 */
	public static final int appbar_scrolling_view_behavior = 0x7f1203d3;
	public static final int bottom_sheet_behavior = 0x7f120422;
	/**
	 * These two values are adjacent, 0x7f1204ea and 0x7f1204eb, yet they sit well apart from the
	 * entries on either side.
	 */
	public static final int character_counter_content_description = 0x7f1204ea;
	public static final int character_counter_pattern = 0x7f1204eb;
	/**
	 * The cmn_* run climbs by one per entry from 0x7f12050a to 0x7f120517, fourteen consecutive
	 * values in name order.
	 */
	public static final int cmn_cancel = 0x7f12050a;
	public static final int cmn_confirm_btn = 0x7f12050b;
	public static final int cmn_failed_to_install_app = 0x7f12050c;
	public static final int cmn_freetrial_dialog_desc = 0x7f12050d;
	public static final int cmn_freetrial_dialog_desc_continue = 0x7f12050e;
	public static final int cmn_freetrial_dialog_desc_upgrade = 0x7f12050f;
	public static final int cmn_freetrial_dialog_title = 0x7f120510;
	public static final int cmn_new_update = 0x7f120511;
	public static final int cmn_ocr_upgrade_v2_desc = 0x7f120512;
	public static final int cmn_ocr_upgrade_v2_title = 0x7f120513;
	public static final int cmn_offer_upgrade = 0x7f120514;
	public static final int cmn_paywall_discount = 0x7f120515;
	public static final int cmn_start_download = 0x7f120516;
	public static final int cmn_tip = 0x7f120517;
	public static final int fab_transformation_scrim_behavior = 0x7f120767;
	public static final int fab_transformation_sheet_behavior = 0x7f120768;
	public static final int go_to_settings = 0x7f1207de;
	public static final int hide_bottom_view_on_scroll_behavior = 0x7f1207fc;
	public static final int mtrl_chip_close_icon_content_description = 0x7f120960;
	/**
	 * The ocr_* block starts at 0x7f120a5a and mostly climbs by one per entry through 0x7f120ab7,
	 * following the same ascending name order as the rest of the class.
	 */
	public static final int ocr = 0x7f120a5a;
	public static final int ocr_account_basic = 0x7f120a5b;
	public static final int ocr_account_business = 0x7f120a5c;
	public static final int ocr_account_desc_free = 0x7f120a5d;
	public static final int ocr_account_desc_premium = 0x7f120a5e;
	public static final int ocr_account_plus = 0x7f120a5f;
	public static final int ocr_account_premium = 0x7f120a60;
	public static final int ocr_account_pro = 0x7f120a61;
	public static final int ocr_account_scanner_basic = 0x7f120a62;
	public static final int ocr_account_scanner_premium = 0x7f120a63;
	public static final int ocr_auto_save_note_summary = 0x7f120a64;
	public static final int ocr_batch_toolbar_btn_cancel = 0x7f120a65;
	public static final int ocr_batch_toolbar_btn_select_all = 0x7f120a66;
	public static final int ocr_batch_toolbar_title = 0x7f120a67;
	public static final int ocr_confirm_btn = 0x7f120a68;
	public static final int ocr_copy = 0x7f120a69;
	public static final int ocr_current_account_title = 0x7f120a6a;
	public static final int ocr_detail_title = 0x7f120a6b;
	public static final int ocr_dialog_basic_insufficient_message = 0x7f120a6c;
	public static final int ocr_dialog_basic_insufficient_title = 0x7f120a6d;
	public static final int ocr_dialog_basic_reached_message = 0x7f120a6e;
	public static final int ocr_dialog_basic_reached_title = 0x7f120a6f;
	public static final int ocr_dialog_bind_phone_btn_bind = 0x7f120a70;
	public static final int ocr_dialog_bind_phone_btn_cancel = 0x7f120a71;
	public static final int ocr_dialog_bind_phone_desc = 0x7f120a72;
	public static final int ocr_dialog_biz_insufficient_message = 0x7f120a73;
	public static final int ocr_dialog_biz_insufficient_title = 0x7f120a74;
	public static final int ocr_dialog_biz_reached_message = 0x7f120a75;
	public static final int ocr_dialog_biz_reached_title = 0x7f120a76;
	public static final int ocr_dialog_btn_cancel = 0x7f120a77;
	public static final int ocr_dialog_btn_confirm = 0x7f120a78;
	public static final int ocr_dialog_btn_ok = 0x7f120a79;
	public static final int ocr_dialog_btn_upgrade = 0x7f120a7a;
	public static final int ocr_dialog_capacity_limit_btn_cancel = 0x7f120a7b;
	public static final int ocr_dialog_capacity_limit_btn_upgrace = 0x7f120a7c;
	public static final int ocr_dialog_capacity_limit_msg = 0x7f120a7d;
	public static final int ocr_dialog_capacity_limit_msg_pro = 0x7f120a7e;
	public static final int ocr_dialog_exceed_4M_message = 0x7f120a7f;
	public static final int ocr_dialog_exceed_4M_title = 0x7f120a80;
	public static final int ocr_dialog_exceed_note_size_max_msg = 0x7f120a81;
	public static final int ocr_dialog_max_9_per_message = 0x7f120a82;
	public static final int ocr_dialog_max_9_per_title = 0x7f120a83;
	public static final int ocr_dialog_operation_confirm_message = 0x7f120a84;
	public static final int ocr_dialog_operation_confirm_title = 0x7f120a85;
	public static final int ocr_dialog_premium_insufficient_message = 0x7f120a86;
	public static final int ocr_dialog_premium_insufficient_title = 0x7f120a87;
	public static final int ocr_dialog_premium_reached_message = 0x7f120a88;
	public static final int ocr_dialog_premium_reached_title = 0x7f120a89;
	public static final int ocr_dialog_pro_insufficient_message = 0x7f120a8a;
	public static final int ocr_dialog_pro_insufficient_title = 0x7f120a8b;
	public static final int ocr_dialog_pro_reached_message = 0x7f120a8c;
	public static final int ocr_dialog_pro_reached_title = 0x7f120a8d;
	public static final int ocr_dialog_save_note_success_btn_back = 0x7f120a8e;
	public static final int ocr_dialog_save_note_success_btn_complete = 0x7f120a8f;
	public static final int ocr_dialog_save_note_success_desc = 0x7f120a90;
	public static final int ocr_dialog_service_unavailable_title = 0x7f120a91;
	public static final int ocr_edit_tips = 0x7f120a92;
	public static final int ocr_extract_text = 0x7f120a93;
	/**
	 * Here the ocr_* sequence jumps by two: ocr_extract_text holds 0x7f120a93 and this entry holds
	 * 0x7f120a95. Offsets within the block therefore cannot be computed from a field's position
	 * alone.
	 */
	public static final int ocr_footer_btn_copy = 0x7f120a95;
	public static final int ocr_footer_btn_save = 0x7f120a96;
	public static final int ocr_insufficient_cancel = 0x7f120a97;
	public static final int ocr_insufficient_desc = 0x7f120a98;
	public static final int ocr_insufficient_tips = 0x7f120a99;
	public static final int ocr_insufficient_upgrade = 0x7f120a9a;
	public static final int ocr_loading_tip = 0x7f120a9b;
	public static final int ocr_mobile_bind_dialog_message = 0x7f120a9c;
	public static final int ocr_new = 0x7f120a9d;
	public static final int ocr_no_left_advanced_level = 0x7f120a9e;
	public static final int ocr_note_title_default = 0x7f120a9f;
	public static final int ocr_open_with_yxbj = 0x7f120aa0;
	public static final int ocr_please_log_in = 0x7f120aa1;
	public static final int ocr_purchase_upgrade = 0x7f120aa2;
	public static final int ocr_recognition_the_entire_page = 0x7f120aa3;
	public static final int ocr_save_text_and_image = 0x7f120aa4;
	public static final int ocr_save_text_only = 0x7f120aa5;
	public static final int ocr_start_batch_ocr = 0x7f120aa6;
	public static final int ocr_start_batch_ocr_desc = 0x7f120aa7;
	public static final int ocr_text_identify_fail = 0x7f120aa8;
	public static final int ocr_text_identify_no_content_desc = 0x7f120aa9;
	public static final int ocr_text_identify_no_content_title = 0x7f120aaa;
	public static final int ocr_text_retry = 0x7f120aab;
	public static final int ocr_tip = 0x7f120aac;
	public static final int ocr_toast_copy_fail = 0x7f120aad;
	public static final int ocr_toast_copy_success = 0x7f120aae;
	public static final int ocr_toast_error = 0x7f120aaf;
	public static final int ocr_toast_export_fail = 0x7f120ab0;
	public static final int ocr_toast_image_invalid = 0x7f120ab1;
	public static final int ocr_toast_no_app_store = 0x7f120ab2;
	public static final int ocr_toast_please_select_one_item = 0x7f120ab3;
	public static final int ocr_toast_save_note_fail = 0x7f120ab4;
	public static final int ocr_toolbar_btn_select_all = 0x7f120ab5;
	public static final int ocr_toolbar_btn_unselect = 0x7f120ab6;
	public static final int ocr_view = 0x7f120ab7;
	/**
	 * The password and path_password_* entries form a short consecutive run from 0x7f120afc to
	 * 0x7f120b00.
	 */
	public static final int password_toggle_content_description = 0x7f120afc;
	public static final int path_password_eye = 0x7f120afd;
	public static final int path_password_eye_mask_strike_through = 0x7f120afe;
	public static final int path_password_eye_mask_visible = 0x7f120aff;
	public static final int path_password_strike_through = 0x7f120b00;
	public static final int permission_cancel = 0x7f120b39;
	/**
	 * Likewise, permission_cancel holds 0x7f120b39 and this entry holds 0x7f120b3b, skipping one
	 * value. After that, the permission_* run continues in steps of one up to 0x7f120b53.
	 */
	public static final int permission_denied_explanation_camera_message = 0x7f120b3b;
	public static final int permission_deny = 0x7f120b3c;
	public static final int permission_explain = 0x7f120b3d;
	public static final int permission_explain_camera = 0x7f120b3e;
	public static final int permission_explain_camera_title = 0x7f120b3f;
	public static final int permission_explain_location = 0x7f120b40;
	public static final int permission_explain_location_title = 0x7f120b41;
	public static final int permission_explain_storage = 0x7f120b42;
	public static final int permission_explain_storage_title = 0x7f120b43;
	public static final int permission_explain_title = 0x7f120b44;
	public static final int permission_explanation_camera_message = 0x7f120b45;
	public static final int permission_explanation_contacts_card_scan_message = 0x7f120b46;
	public static final int permission_explanation_contacts_card_scan_title = 0x7f120b47;
	public static final int permission_explanation_contacts_work_chat_message = 0x7f120b48;
	public static final int permission_explanation_contacts_work_chat_title = 0x7f120b49;
	public static final int permission_explanation_location_calendar_new_note_message = 0x7f120b4a;
	public static final int permission_explanation_location_calendar_new_note_title = 0x7f120b4b;
	public static final int permission_explanation_location_refine_search_message = 0x7f120b4c;
	public static final int permission_explanation_location_refine_search_message_denied = 0x7f120b4d;
	public static final int permission_explanation_storage_attachment_message = 0x7f120b4e;
	public static final int permission_explanation_storage_attachment_title = 0x7f120b4f;
	public static final int permission_explanation_storage_export_resource_message = 0x7f120b50;
	public static final int permission_explanation_storage_export_resource_message_denied = 0x7f120b51;
	public static final int permission_request_again = 0x7f120b52;
	public static final int permission_settings = 0x7f120b53;
	/**
	 * The six roboto_* fields take the consecutive values 0x7f120d9b through 0x7f120da0. They
	 * carry the same 0x7f12 prefix as every other field here, so they are the same kind of
	 * identifier despite their names.
	 */
	public static final int roboto_black = 0x7f120d9b;
	public static final int roboto_condensed = 0x7f120d9c;
	public static final int roboto_light = 0x7f120d9d;
	public static final int roboto_medium = 0x7f120d9e;
	public static final int roboto_regular = 0x7f120d9f;
	public static final int roboto_thin = 0x7f120da0;
	public static final int search_menu_title = 0x7f120e49;
	/**
	 * This is the highest value in the class, 0x7f120f61, and it closes the ascending sequence
	 * that began at 0x7f120007.
	 */
	public static final int status_bar_notification_info_overflow = 0x7f120f61;

	/**
	 * The constructor is private and empty, so no instance can be created from outside. With the
	 * class also final, every field is reachable only statically.
	 */
	private R$string() {
	}

	static {
		// Runs once, during class initialization, and gives each of the three blank finals
		// declared above its single allowed assignment. The values are three consecutive integers,
		// each one greater than the previous. Because these fields are not compile-time constants,
		// changing a value here reaches referencing classes without recompiling them, unlike the
		// initialized fields.
		album_all_images_videos = 2131886219;
		album_all_photos = 2131886220;
		album_all_videos = 2131886221;
	}
}
