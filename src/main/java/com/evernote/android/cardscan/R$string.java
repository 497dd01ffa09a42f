/*
 * Defines integer resource identifiers for string entries, so code can refer to text resources by
 * name and pass the number to Android resource lookups. Every member is a static final int, and
 * the class cannot be instantiated. Most values are given at declaration, but the three cardscan
 * phone-type entries are assigned in a static initializer. That makes them differ at runtime from
 * the others, as noted below.
 */
package com.evernote.android.cardscan;

/**
 * Constant holder only. Callers read the fields directly and nothing here changes after class
 * initialization.
 */
public final class R$string {
    /**
     * Values in this block rise by exactly one per line, from 2131886087 here to 2131886113 at the
     * toolbar collapse entry. That is 27 consecutive identifiers.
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
     * Values from here on are no longer contiguous with the block above. Each identifier must stay
     * unique across the class, because a duplicate would make two names resolve to the same
     * resource.
     */
    public static final int appbar_scrolling_view_behavior = 2131887059;
    public static final int bottom_sheet_behavior = 2131887138;
    public static final int cardscan_action_settings = 2131887260;
    /**
     * This is a blank final with no initializer, so Java requires the static block to assign it
     * exactly once. If the assignment is removed, the class no longer compiles. Because it is not
     * a compile-time constant, code that reads it loads the value from this class at runtime
     * instead of having it copied in.
     */
    public static final int cardscan_fax;
    public static final int cardscan_mobile;
    public static final int cardscan_phone;
    public static final int cardscan_scanner_activity = 2131887285;
    public static final int character_counter_content_description = 2131887338;
    public static final int character_counter_pattern = 2131887339;
    public static final int cmn_cancel = 2131887370;
    public static final int cmn_confirm_btn = 2131887371;
    public static final int cmn_failed_to_install_app = 2131887372;
    public static final int cmn_freetrial_dialog_desc = 2131887373;
    public static final int cmn_freetrial_dialog_desc_continue = 2131887374;
    public static final int cmn_freetrial_dialog_desc_upgrade = 2131887375;
    public static final int cmn_freetrial_dialog_title = 2131887376;
    public static final int cmn_new_update = 2131887377;
    public static final int cmn_ocr_upgrade_v2_desc = 2131887378;
    public static final int cmn_ocr_upgrade_v2_title = 2131887379;
    public static final int cmn_offer_upgrade = 2131887380;
    public static final int cmn_paywall_discount = 2131887381;
    public static final int cmn_start_download = 2131887382;
    public static final int cmn_tip = 2131887383;
    public static final int fab_transformation_scrim_behavior = 2131887975;
    public static final int fab_transformation_sheet_behavior = 2131887976;
    public static final int hide_bottom_view_on_scroll_behavior = 2131888124;
    public static final int mtrl_chip_close_icon_content_description = 2131888480;
    public static final int password_toggle_content_description = 2131888892;
    public static final int path_password_eye = 2131888893;
    public static final int path_password_eye_mask_strike_through = 2131888894;
    public static final int path_password_eye_mask_visible = 2131888895;
    public static final int path_password_strike_through = 2131888896;
    public static final int roboto_black = 2131889563;
    public static final int roboto_condensed = 2131889564;
    public static final int roboto_light = 2131889565;
    public static final int roboto_medium = 2131889566;
    public static final int roboto_regular = 2131889567;
    public static final int roboto_thin = 2131889568;
    public static final int search_menu_title = 2131889737;
    public static final int status_bar_notification_info_overflow = 2131890017;

    /**
     * Private so no instance can be created; all access is through the static fields.
     */
    private R$string() {
    }

    static {
        // These assignments run once, when the class is first initialized. Any earlier read of
        // these three fields triggers that initialization, so callers always see the assigned
        // values, never zero.
        cardscan_fax = 2131887277;
        cardscan_mobile = 2131887283;
        cardscan_phone = 2131887284;
    }
}
