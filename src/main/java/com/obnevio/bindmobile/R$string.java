/*
 * Supplies a fixed set of int constants, one per string name, gathered in a class that has no
 * behaviour of its own and cannot be instantiated; other code can only read its fields statically.
 * Every field is a static final int with a literal value, so Java inlines it into each reading
 * class at compile time. An edited value here reaches those classes only when they are rebuilt
 * too.
 */
package com.obnevio.bindmobile;

/**
 * Being final, together with the private constructor below, keeps this a pure holder of constants:
 * no subclass can add members and no object of it can exist.
 */
public final class R$string {
    /**
     * Unlike the layout table, every field here is in strictly ascending value order and no two
     * share a value, from 2131886087 on this field up to 2131890258 on the last; this first run of
     * 27 fields is also gap-free through 2131886113.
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
     * Here the run breaks, jumping from 2131886113 to 2131886694, and the next few fields are
     * isolated values, so neighbours in the source are not neighbours in number.
     */
    public static final int amsc_pdf_ai_experience_protocol = 2131886694;
    public static final int appbar_scrolling_view_behavior = 2131887078;
    public static final int bottom_sheet_behavior = 2131887157;
    public static final int character_counter_content_description = 2131887357;
    public static final int character_counter_pattern = 2131887358;
    /**
     * The next fourteen fields form a consecutive run, 2131887389 through 2131887402, each exactly
     * one greater than the field before it.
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
    public static final int fab_transformation_scrim_behavior = 2131887994;
    public static final int fab_transformation_sheet_behavior = 2131887995;
    public static final int format_tip_resend = 2131888061;
    public static final int hide_bottom_view_on_scroll_behavior = 2131888143;
    /**
     * Ten consecutive values follow, 2131888452 to 2131888461; the field after them, at
     * 2131888475, skips the thirteen numbers 2131888462 to 2131888474.
     */
    public static final int mobile_bind_add = 2131888452;
    public static final int mobile_bind_dialog_content = 2131888453;
    public static final int mobile_bind_dialog_positive = 2131888454;
    public static final int mobile_bind_dialog_text_note_share = 2131888455;
    public static final int mobile_bind_dialog_text_notebook_share = 2131888456;
    public static final int mobile_bind_dialog_text_work_chat = 2131888457;
    public static final int mobile_bind_item_title = 2131888458;
    public static final int mobile_bind_modify = 2131888459;
    public static final int mobile_bind_page_title = 2131888460;
    public static final int mobile_bind_success = 2131888461;
    public static final int mobile_opt_too_often = 2131888475;
    public static final int mtrl_chip_close_icon_content_description = 2131888499;
    public static final int password_toggle_content_description = 2131888911;
    public static final int path_password_eye = 2131888912;
    public static final int path_password_eye_mask_strike_through = 2131888913;
    public static final int path_password_eye_mask_visible = 2131888914;
    public static final int path_password_strike_through = 2131888915;
    /**
     * Six consecutive values, 2131889595 to 2131889600, are declared in this group.
     */
    public static final int roboto_black = 2131889595;
    public static final int roboto_condensed = 2131889596;
    public static final int roboto_light = 2131889597;
    public static final int roboto_medium = 2131889598;
    public static final int roboto_regular = 2131889599;
    public static final int roboto_thin = 2131889600;
    public static final int search_menu_title = 2131889769;
    public static final int status_bar_notification_info_overflow = 2131890049;
    /**
     * The final group of fifteen fields runs without gaps from 2131890244 to 2131890258, so the
     * last field holds the largest value in the class, still below Integer.MAX_VALUE of
     * 2147483647.
     */
    public static final int txt_agree_use = 2131890244;
    public static final int txt_request_verification_code = 2131890245;
    public static final int txt_start_ai_use = 2131890246;
    public static final int txt_tip_ai_use_agreement = 2131890247;
    public static final int txt_tip_bind_mobile = 2131890248;
    public static final int txt_tip_error_invalid_mobile = 2131890249;
    public static final int txt_tip_error_mobile_registed = 2131890250;
    public static final int txt_tip_error_require_verify_code = 2131890251;
    public static final int txt_tip_error_universal = 2131890252;
    public static final int txt_tip_error_wrong_sms_code = 2131890253;
    public static final int txt_tip_input_mobile = 2131890254;
    public static final int txt_tip_input_verification_code = 2131890255;
    public static final int txt_tip_invaild_phone_virtual = 2131890256;
    public static final int txt_tip_request_sms_exceed_limit = 2131890257;
    public static final int txt_tip_retry_error_network = 2131890258;

    /**
     * Private and empty, this constructor only prevents instantiation; no code in this class calls
     * it.
     */
    private R$string() {
    }
}
