/*
 * Holds a flat table of named int constants, each a fixed numeric id for a string resource, with
 * no behaviour of its own. Other code reads a field by name, and because every field is a static
 * final int with a constant initializer, Java copies the number into the reading class at compile
 * time, so a changed value here reaches a caller only after that caller is recompiled. Nothing is
 * computed, no state changes and no call order matters. Across the shown fields every value is
 * distinct, and the values rise with the alphabetical order of the names.
 */
package com.obnevio.selroria;

/**
 * Declared final so no subclass can add or shadow fields; members are reached only statically
 * through the class name, for example R$string.ocr_copy, and the constants can serve directly as
 * case labels in a switch because they are compile-time constants.
 */
public final class R$string {
    /**
     * Values in this prefix group run consecutively: this field is 2131886087, and each following
     * abc_ name adds 1, ending at 2131886113 for abc_toolbar_collapse_description, 27 fields in
     * all.
     */
    public static final int abc_action_bar_home_description = 2131886087;
    public static final int abc_action_bar_up_description = 2131886088;
    public static final int abc_action_menu_overflow_description = 2131886089;
    public static final int abc_action_mode_done = 2131886090;
    public static final int abc_activity_chooser_view_see_all = 2131886091;
    public static final int abc_activitychooserview_choose_application = 2131886092;
    /**
     * Shows the ordering rule at work: "off" sorts before "on" because 'f' precedes 'n', so
     * abc_capital_off takes 2131886093 and abc_capital_on the next number, 2131886094.
     */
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
     * This group is declared right after the abc_ group, yet its numbers, 2131888180 through
     * 2131888240 for 61 consecutive fields, sort after hide_bottom_view_on_scroll_behavior
     * (2131888143) and before mtrl_chip_close_icon_content_description (2131888499). Declaration
     * order in this file is therefore not numeric order, and moving a declaration changes nothing,
     * since each value is fixed by its own initializer.
     */
    public static final int identity_all_spec = 2131888180;
    public static final int identity_app_name = 2131888181;
    public static final int identity_camera_tip_bg = 2131888182;
    public static final int identity_camera_tip_dark_cloth = 2131888183;
    public static final int identity_camera_tip_glasses = 2131888184;
    public static final int identity_camera_tip_inside = 2131888185;
    public static final int identity_camera_tip_jewelry = 2131888186;
    public static final int identity_camera_tip_light = 2131888187;
    public static final int identity_camera_tip_solid_color = 2131888188;
    public static final int identity_confirm = 2131888189;
    public static final int identity_continue_export = 2131888190;
    public static final int identity_custom_photo_sub_title = 2131888191;
    public static final int identity_custom_photo_title = 2131888192;
    public static final int identity_custom_spec = 2131888193;
    public static final int identity_delete_all_history = 2131888194;
    public static final int identity_elect_size = 2131888195;
    public static final int identity_exceed_quota_desc = 2131888196;
    public static final int identity_free_trial_desc = 2131888197;
    public static final int identity_got = 2131888198;
    public static final int identity_hot_photo_sub_title = 2131888199;
    public static final int identity_hot_photo_title = 2131888200;
    public static final int identity_network_error = 2131888201;
    public static final int identity_normal_size_title = 2131888202;
    public static final int identity_photo_exit_edit_cancel = 2131888203;
    public static final int identity_photo_exit_edit_confirm = 2131888204;
    public static final int identity_photo_exit_edit_tips = 2131888205;
    public static final int identity_print_size = 2131888206;
    public static final int identity_privacy_dialog_agree = 2131888207;
    public static final int identity_privacy_dialog_content = 2131888208;
    public static final int identity_privacy_dialog_refuse = 2131888209;
    public static final int identity_privacy_refuse_tips = 2131888210;
    public static final int identity_privacy_start_symbol = 2131888211;
    public static final int identity_privacy_terms = 2131888212;
    public static final int identity_retake = 2131888213;
    public static final int identity_retake_photo = 2131888214;
    public static final int identity_save_album_success = 2131888215;
    public static final int identity_saved_photo_date_format = 2131888216;
    public static final int identity_saved_photo_empty = 2131888217;
    public static final int identity_saved_photo_go_shoot = 2131888218;
    public static final int identity_saved_photo_title = 2131888219;
    public static final int identity_search_hint = 2131888220;
    public static final int identity_search_title = 2131888221;
    public static final int identity_service_terms = 2131888222;
    public static final int identity_share_photo_delete = 2131888223;
    public static final int identity_share_photo_delete_cancel = 2131888224;
    public static final int identity_share_photo_delete_confirm = 2131888225;
    public static final int identity_share_photo_delete_success = 2131888226;
    public static final int identity_share_photo_delete_tips = 2131888227;
    public static final int identity_upgrade_v2_id_photo_desc = 2131888228;
    public static final int identity_upgrade_v2_id_photo_title = 2131888229;
    public static final int identity_user_finish_free_trial_desc = 2131888230;
    public static final int identity_user_finish_free_trial_title = 2131888231;
    public static final int identity_user_in_free_trial_desc = 2131888232;
    public static final int identity_user_in_free_trial_title = 2131888233;
    public static final int identity_verify_tip = 2131888234;
    /**
     * Names sort by spelling, not by the number word they contain: error_one is 2131888235,
     * error_three 2131888236 and error_two 2131888237, so "three" falls below "two"; the plain
     * verify_tip_one, _three and _two fields repeat the same pattern at 2131888238 to 2131888240.
     */
    public static final int identity_verify_tip_error_one = 2131888235;
    public static final int identity_verify_tip_error_three = 2131888236;
    public static final int identity_verify_tip_error_two = 2131888237;
    public static final int identity_verify_tip_one = 2131888238;
    public static final int identity_verify_tip_three = 2131888239;
    public static final int identity_verify_tip_two = 2131888240;
    /**
     * Numbering drops back here to 2131886219, below every identity_ value above, and climbs by 1
     * per field to 2131886230 for album_toolbar_sub_title, 12 fields.
     */
    public static final int album_all_images_videos = 2131886219;
    public static final int album_all_photos = 2131886220;
    public static final int album_all_videos = 2131886221;
    public static final int album_btn_right_choose_x = 2131886222;
    public static final int album_choose = 2131886223;
    public static final int album_done = 2131886224;
    public static final int album_title = 2131886225;
    public static final int album_toast_above_limit = 2131886226;
    public static final int album_toast_ocr_limit = 2131886227;
    public static final int album_toast_over_max = 2131886228;
    public static final int album_toast_please_select_one_item = 2131886229;
    public static final int album_toolbar_sub_title = 2131886230;
    /**
     * Neighbouring values outside a prefix group can be far apart: from album_toolbar_sub_title
     * (2131886230) to this field (2131887078) is a step of 848. Consecutive numbering therefore
     * holds only inside the groups, and a field's number can't be worked out from its neighbours
     * here.
     */
    public static final int appbar_scrolling_view_behavior = 2131887078;
    public static final int bottom_sheet_behavior = 2131887157;
    public static final int character_counter_content_description = 2131887357;
    public static final int character_counter_pattern = 2131887358;
    /**
     * The cmn_ group is consecutive again, 14 fields from 2131887389 to 2131887402.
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
     * A separate field from ocr_copy (2131888764) and ocr_footer_btn_copy (2131888808) despite the
     * similar meaning of the names; each name has its own number, so referring to one never yields
     * another's.
     */
    public static final int copy = 2131887558;
    public static final int expand_button_title = 2131887946;
    public static final int fab_transformation_scrim_behavior = 2131887994;
    public static final int fab_transformation_sheet_behavior = 2131887995;
    /**
     * Declared after the identity_ block but valued below it: 2131888113 is less than
     * identity_all_spec at 2131888180, matching the alphabetical rule, since "go" sorts before
     * "identity".
     */
    public static final int go_to_settings = 2131888113;
    public static final int hide_bottom_view_on_scroll_behavior = 2131888143;
    public static final int mtrl_chip_close_icon_content_description = 2131888499;
    public static final int not_set = 2131888619;
    /**
     * The bare name ocr comes first at 2131888749 because a name that is a prefix of another sorts
     * ahead of it. From here to ocr_view (2131888842), 93 fields span a range of 94 numbers and no
     * field holds 2131888807, so a field's value can't be found by counting its position from the
     * start of the group.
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
    public static final int ocr_dialog_capacity_limit_btn_upgrace = 2131888783;
    public static final int ocr_dialog_capacity_limit_msg = 2131888784;
    public static final int ocr_dialog_capacity_limit_msg_pro = 2131888785;
    /**
     * Digits sort before letters, so exceed_4M_message (2131888786) and exceed_4M_title
     * (2131888787) both come ahead of exceed_note_size_max_msg (2131888788); the uppercase M only
     * decides the order against other names that share the prefix exceed_4.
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
    /**
     * The step from this field (2131888806) to ocr_footer_btn_copy (2131888808) is 2, not 1; it is
     * the only break in the ocr_ run.
     */
    public static final int ocr_extract_text = 2131888806;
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
     * "password" sorts before "path" because 's' precedes 't', which puts this field at 2131888911
     * just ahead of the path_password_ group at 2131888912 to 2131888915.
     */
    public static final int password_toggle_content_description = 2131888911;
    public static final int path_password_eye = 2131888912;
    public static final int path_password_eye_mask_strike_through = 2131888913;
    public static final int path_password_eye_mask_visible = 2131888914;
    public static final int path_password_strike_through = 2131888915;
    /**
     * The permission_ group covers 26 fields across the range 2131888972 to 2131888999. No field
     * here holds 2131888973 or 2131888976, so this group is not contiguous either.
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
    /**
     * A name extended with a suffix directly follows its shorter form: the base
     * refine_search_message is 2131888992, and this _denied variant is the next number,
     * 2131888993. The storage export pair two lines below follows the same rule.
     */
    public static final int permission_explanation_location_refine_search_message_denied = 2131888993;
    public static final int permission_explanation_storage_attachment_message = 2131888994;
    public static final int permission_explanation_storage_attachment_title = 2131888995;
    public static final int permission_explanation_storage_export_resource_message = 2131888996;
    public static final int permission_explanation_storage_export_resource_message_denied = 2131888997;
    public static final int permission_request_again = 2131888998;
    public static final int permission_settings = 2131888999;
    /**
     * The value 2131889134 sits between permission_settings (2131888999) and roboto_black
     * (2131889595), so the alphabetical ordering carries across these single-field names, though
     * the gaps on either side differ.
     */
    public static final int preference_copied = 2131889134;
    /**
     * The six roboto_ fields are consecutive from 2131889595 to 2131889600, in alphabetical order:
     * black, condensed, light, medium, regular and thin.
     */
    public static final int roboto_black = 2131889595;
    public static final int roboto_condensed = 2131889596;
    public static final int roboto_light = 2131889597;
    public static final int roboto_medium = 2131889598;
    public static final int roboto_regular = 2131889599;
    public static final int roboto_thin = 2131889600;
    public static final int search_menu_title = 2131889769;
    /**
     * The three single fields status_bar_notification_info_overflow (2131890049),
     * summary_collapsed_preference_list (2131890084) and the v7_ pair below keep rising, but by
     * uneven steps of 35 and then 280.
     */
    public static final int status_bar_notification_info_overflow = 2131890049;
    public static final int summary_collapsed_preference_list = 2131890084;
    /**
     * The v7_ pair holds the two highest values in the class, 2131890364 and 2131890365. Even
     * these stay below Integer.MAX_VALUE (2147483647), so every constant here is a positive int
     * and none overflows into a negative value.
     */
    public static final int v7_preference_off = 2131890364;
    public static final int v7_preference_on = 2131890365;

    /**
     * An empty private constructor replaces the public no-argument constructor that Java would
     * otherwise supply, so other classes can't write new R$string(). The class carries only static
     * constants, so an instance would hold nothing.
     */
    private R$string() {
    }
}
