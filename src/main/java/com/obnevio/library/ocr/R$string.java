/*
 * Holds a fixed table of named int constants that serve as identifiers for string resources,
 * grouped by name prefix: abc_ labels for menus and search, cmn_ shared dialog texts, ocr_ texts
 * for the recognition screens, permission_ explanations, and a few others. No method reads or
 * writes them here, and no state changes at run time, so there is no call order to respect.
 * Callers refer to a name such as R$string.ocr_copy and hand the int to whatever resolves it into
 * text. Every field is a static final int set from a literal, which makes each one a compile-time
 * constant: a class that uses one stores the literal value itself rather than a link to this
 * field, so a changed number here only reaches callers that are recompiled.
 */
package com.obnevio.library.ocr;

/**
 * Declared final with a single private constructor, so the class can't be subclassed or
 * instantiated and all access goes through its static fields. Because the values are compile-time
 * constants, callers may also use them as case labels in a switch.
 */
public final class R$string {
    /**
     * The abc_ block holds 27 names whose values run one apart, from 2131886087 to 2131886113, in
     * the order the names appear. For example, the 27th entry, abc_toolbar_collapse_description,
     * is 2131886087 + 26 = 2131886113. Values rise strictly down the whole table, so no two names
     * share an id, and a caller can tell entries apart by value as well as by name.
     */
    public static final int abc_action_bar_home_description = 2131886087;
    public static final int abc_action_bar_up_description = 2131886088;
    public static final int abc_action_menu_overflow_description = 2131886089;
    public static final int abc_action_mode_done = 2131886090;
    public static final int abc_activity_chooser_view_see_all = 2131886091;
    public static final int abc_activitychooserview_choose_application = 2131886092;
    public static final int abc_capital_off = 2131886093;
    public static final int abc_capital_on = 2131886094;
    public static final int abc_menu_alt_shortcut_label = 2131886095;
    public static final int abc_menu_ctrl_shortcut_label = 2131886096;
    public static final int abc_menu_delete_shortcut_label = 2131886097;
    public static final int abc_menu_enter_shortcut_label = 2131886098;
    public static final int abc_menu_function_shortcut_label = 2131886099;
    public static final int abc_menu_meta_shortcut_label = 2131886100;
    public static final int abc_menu_shift_shortcut_label = 2131886101;
    public static final int abc_menu_space_shortcut_label = 2131886102;
    public static final int abc_menu_sym_shortcut_label = 2131886103;
    public static final int abc_prepend_shortcut_label = 2131886104;
    public static final int abc_search_hint = 2131886105;
    public static final int abc_searchview_description_clear = 2131886106;
    public static final int abc_searchview_description_query = 2131886107;
    public static final int abc_searchview_description_search = 2131886108;
    public static final int abc_searchview_description_submit = 2131886109;
    public static final int abc_searchview_description_voice = 2131886110;
    public static final int abc_shareactionprovider_share_with = 2131886111;
    public static final int abc_shareactionprovider_share_with_application = 2131886112;
    public static final int abc_toolbar_collapse_description = 2131886113;
    /**
     * After the abc_ run the values jump from 2131886113 to 2131887078, so this entry doesn't
     * continue the block above. Nothing in this class derives one id from another, so the size of
     * a gap has no effect on any code shown here.
     */
    public static final int appbar_scrolling_view_behavior = 2131887078;
    public static final int bottom_sheet_behavior = 2131887157;
    public static final int character_counter_content_description = 2131887357;
    public static final int character_counter_pattern = 2131887358;
    /**
     * The cmn_ names form one unbroken run of 14 values, 2131887389 through 2131887402. Code that
     * needs one of these texts should name the field rather than copy its literal, so that it
     * stays tied to this table.
     */
    public static final int cmn_cancel = 2131887389;
    public static final int cmn_confirm_btn = 2131887390;
    public static final int cmn_failed_to_install_app = 2131887391;
    public static final int cmn_freetrial_dialog_desc = 2131887392;
    public static final int cmn_freetrial_dialog_desc_continue = 2131887393;
    public static final int cmn_freetrial_dialog_desc_upgrade = 2131887394;
    public static final int cmn_freetrial_dialog_title = 2131887395;
    public static final int cmn_new_update = 2131887396;
    public static final int cmn_ocr_upgrade_v2_desc = 2131887397;
    public static final int cmn_ocr_upgrade_v2_title = 2131887398;
    public static final int cmn_offer_upgrade = 2131887399;
    public static final int cmn_paywall_discount = 2131887400;
    public static final int cmn_start_download = 2131887401;
    public static final int cmn_tip = 2131887402;
    /**
     * Names are listed alphabetically and their values rise in the same order. No code here
     * depends on that ordering, which is only how the table is laid out. A new entry placed by
     * name between fab_transformation_sheet_behavior (2131887995) and go_to_settings (2131888113)
     * would keep the pattern only if its value fell between those two.
     */
    public static final int fab_transformation_scrim_behavior = 2131887994;
    public static final int fab_transformation_sheet_behavior = 2131887995;
    public static final int go_to_settings = 2131888113;
    public static final int hide_bottom_view_on_scroll_behavior = 2131888143;
    public static final int mtrl_chip_close_icon_content_description = 2131888499;
    /**
     * The ocr_ block has 93 names running from 2131888749 to 2131888842. That span covers 94
     * values, and the single one left unused is 2131888807, which falls between ocr_extract_text
     * (2131888806) and ocr_footer_btn_copy (2131888808).
     */
    public static final int ocr = 2131888749;
    public static final int ocr_account_basic = 2131888750;
    public static final int ocr_account_business = 2131888751;
    public static final int ocr_account_desc_free = 2131888752;
    public static final int ocr_account_desc_premium = 2131888753;
    public static final int ocr_account_plus = 2131888754;
    public static final int ocr_account_premium = 2131888755;
    public static final int ocr_account_pro = 2131888756;
    public static final int ocr_account_scanner_basic = 2131888757;
    public static final int ocr_account_scanner_premium = 2131888758;
    public static final int ocr_auto_save_note_summary = 2131888759;
    public static final int ocr_batch_toolbar_btn_cancel = 2131888760;
    public static final int ocr_batch_toolbar_btn_select_all = 2131888761;
    public static final int ocr_batch_toolbar_title = 2131888762;
    public static final int ocr_confirm_btn = 2131888763;
    public static final int ocr_copy = 2131888764;
    public static final int ocr_current_account_title = 2131888765;
    public static final int ocr_detail_title = 2131888766;
    public static final int ocr_dialog_basic_insufficient_message = 2131888767;
    public static final int ocr_dialog_basic_insufficient_title = 2131888768;
    public static final int ocr_dialog_basic_reached_message = 2131888769;
    public static final int ocr_dialog_basic_reached_title = 2131888770;
    public static final int ocr_dialog_bind_phone_btn_bind = 2131888771;
    public static final int ocr_dialog_bind_phone_btn_cancel = 2131888772;
    public static final int ocr_dialog_bind_phone_desc = 2131888773;
    public static final int ocr_dialog_biz_insufficient_message = 2131888774;
    public static final int ocr_dialog_biz_insufficient_title = 2131888775;
    public static final int ocr_dialog_biz_reached_message = 2131888776;
    public static final int ocr_dialog_biz_reached_title = 2131888777;
    public static final int ocr_dialog_btn_cancel = 2131888778;
    public static final int ocr_dialog_btn_confirm = 2131888779;
    public static final int ocr_dialog_btn_ok = 2131888780;
    public static final int ocr_dialog_btn_upgrade = 2131888781;
    public static final int ocr_dialog_capacity_limit_btn_cancel = 2131888782;
    /**
     * Field names are matched exactly as declared, so a caller must use this spelling. Renaming a
     * field changes the symbol that callers compile against, and any caller still using the old
     * name stops compiling.
     */
    public static final int ocr_dialog_capacity_limit_btn_upgrace = 2131888783;
    public static final int ocr_dialog_capacity_limit_msg = 2131888784;
    public static final int ocr_dialog_capacity_limit_msg_pro = 2131888785;
    /**
     * Digits inside names such as exceed_4M and max_9_per are part of the identifier only. The int
     * assigned beside each one is the resource id and carries neither a size nor a count.
     */
    public static final int ocr_dialog_exceed_4M_message = 2131888786;
    public static final int ocr_dialog_exceed_4M_title = 2131888787;
    public static final int ocr_dialog_exceed_note_size_max_msg = 2131888788;
    public static final int ocr_dialog_max_9_per_message = 2131888789;
    public static final int ocr_dialog_max_9_per_title = 2131888790;
    public static final int ocr_dialog_operation_confirm_message = 2131888791;
    public static final int ocr_dialog_operation_confirm_title = 2131888792;
    public static final int ocr_dialog_premium_insufficient_message = 2131888793;
    public static final int ocr_dialog_premium_insufficient_title = 2131888794;
    public static final int ocr_dialog_premium_reached_message = 2131888795;
    public static final int ocr_dialog_premium_reached_title = 2131888796;
    public static final int ocr_dialog_pro_insufficient_message = 2131888797;
    public static final int ocr_dialog_pro_insufficient_title = 2131888798;
    public static final int ocr_dialog_pro_reached_message = 2131888799;
    public static final int ocr_dialog_pro_reached_title = 2131888800;
    public static final int ocr_dialog_save_note_success_btn_back = 2131888801;
    public static final int ocr_dialog_save_note_success_btn_complete = 2131888802;
    public static final int ocr_dialog_save_note_success_desc = 2131888803;
    public static final int ocr_dialog_service_unavailable_title = 2131888804;
    public static final int ocr_edit_tips = 2131888805;
    public static final int ocr_extract_text = 2131888806;
    /**
     * ocr_footer_btn_copy and ocr_footer_btn_save hold consecutive values, 2131888808 and
     * 2131888809. The run then continues one apart up to ocr_view at 2131888842.
     */
    public static final int ocr_footer_btn_copy = 2131888808;
    public static final int ocr_footer_btn_save = 2131888809;
    public static final int ocr_insufficient_cancel = 2131888810;
    public static final int ocr_insufficient_desc = 2131888811;
    public static final int ocr_insufficient_tips = 2131888812;
    public static final int ocr_insufficient_upgrade = 2131888813;
    public static final int ocr_loading_tip = 2131888814;
    public static final int ocr_mobile_bind_dialog_message = 2131888815;
    public static final int ocr_new = 2131888816;
    public static final int ocr_no_left_advanced_level = 2131888817;
    public static final int ocr_note_title_default = 2131888818;
    public static final int ocr_open_with_yxbj = 2131888819;
    public static final int ocr_please_log_in = 2131888820;
    public static final int ocr_purchase_upgrade = 2131888821;
    public static final int ocr_recognition_the_entire_page = 2131888822;
    public static final int ocr_save_text_and_image = 2131888823;
    public static final int ocr_save_text_only = 2131888824;
    public static final int ocr_start_batch_ocr = 2131888825;
    public static final int ocr_start_batch_ocr_desc = 2131888826;
    public static final int ocr_text_identify_fail = 2131888827;
    public static final int ocr_text_identify_no_content_desc = 2131888828;
    public static final int ocr_text_identify_no_content_title = 2131888829;
    public static final int ocr_text_retry = 2131888830;
    public static final int ocr_tip = 2131888831;
    public static final int ocr_toast_copy_fail = 2131888832;
    public static final int ocr_toast_copy_success = 2131888833;
    public static final int ocr_toast_error = 2131888834;
    public static final int ocr_toast_export_fail = 2131888835;
    public static final int ocr_toast_image_invalid = 2131888836;
    public static final int ocr_toast_no_app_store = 2131888837;
    public static final int ocr_toast_please_select_one_item = 2131888838;
    public static final int ocr_toast_save_note_fail = 2131888839;
    public static final int ocr_toolbar_btn_select_all = 2131888840;
    public static final int ocr_toolbar_btn_unselect = 2131888841;
    public static final int ocr_view = 2131888842;
    /**
     * These five entries, password_toggle_content_description through
     * path_password_strike_through, are consecutive, 2131888911 to 2131888915, and sit apart from
     * the ocr_ run, which ends at 2131888842.
     */
    public static final int password_toggle_content_description = 2131888911;
    public static final int path_password_eye = 2131888912;
    public static final int path_password_eye_mask_strike_through = 2131888913;
    public static final int path_password_eye_mask_visible = 2131888914;
    public static final int path_password_strike_through = 2131888915;
    /**
     * The permission_ names are 26 entries spread over 28 values, 2131888972 to 2131888999. The
     * two values left unused are 2131888973 (between permission_cancel and
     * permission_denied_explanation_camera_message) and 2131888976 (between permission_deny and
     * permission_explain).
     */
    public static final int permission_cancel = 2131888972;
    public static final int permission_denied_explanation_camera_message = 2131888974;
    public static final int permission_deny = 2131888975;
    public static final int permission_explain = 2131888977;
    public static final int permission_explain_camera = 2131888978;
    public static final int permission_explain_camera_title = 2131888979;
    public static final int permission_explain_location = 2131888980;
    public static final int permission_explain_location_title = 2131888981;
    public static final int permission_explain_storage = 2131888982;
    public static final int permission_explain_storage_title = 2131888983;
    public static final int permission_explain_title = 2131888984;
    public static final int permission_explanation_camera_message = 2131888985;
    public static final int permission_explanation_contacts_card_scan_message = 2131888986;
    public static final int permission_explanation_contacts_card_scan_title = 2131888987;
    public static final int permission_explanation_contacts_work_chat_message = 2131888988;
    public static final int permission_explanation_contacts_work_chat_title = 2131888989;
    public static final int permission_explanation_location_calendar_new_note_message = 2131888990;
    public static final int permission_explanation_location_calendar_new_note_title = 2131888991;
    public static final int permission_explanation_location_refine_search_message = 2131888992;
    public static final int permission_explanation_location_refine_search_message_denied = 2131888993;
    public static final int permission_explanation_storage_attachment_message = 2131888994;
    public static final int permission_explanation_storage_attachment_title = 2131888995;
    public static final int permission_explanation_storage_export_resource_message = 2131888996;
    public static final int permission_explanation_storage_export_resource_message_denied = 2131888997;
    public static final int permission_request_again = 2131888998;
    public static final int permission_settings = 2131888999;
    /**
     * The roboto_ entries are six consecutive values, 2131889595 to 2131889600. Like every other
     * field here they are plain int ids and hold no data of their own.
     */
    public static final int roboto_black = 2131889595;
    public static final int roboto_condensed = 2131889596;
    public static final int roboto_light = 2131889597;
    public static final int roboto_medium = 2131889598;
    public static final int roboto_regular = 2131889599;
    public static final int roboto_thin = 2131889600;
    /**
     * The last two entries carry the highest values in the table, with
     * status_bar_notification_info_overflow at 2131890049 as the top value.
     */
    public static final int search_menu_title = 2131889769;
    public static final int status_bar_notification_info_overflow = 2131890049;

    /**
     * The empty private constructor blocks new R$string() from outside the class. Together with
     * the final modifier, this leaves the class as a holder for static constants only.
     */
    private R$string() {
    }
}
