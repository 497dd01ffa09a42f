/*
 * Holds named integer constants, one per string, for use wherever a string identifier is expected;
 * like the layout constants, it has no state, and each value is a compile-time constant that the
 * compiler inlines into the classes that read it. Names that share a prefix mostly fall in runs of
 * consecutive values. The final class with a private constructor means the type serves only as a
 * namespace for these fields.
 */
package com.evernote.android.pinlock;

public final class R$string {
    /**
     * From here to abc_toolbar_collapse_description the values rise by exactly one per field.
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
     * The pinlock fields mostly run by one, but the value skips from the title to the first
     * fingerprint field, so adjacent names need not have adjacent values.
     */
    public static final int pinlock_biometric_prompt_negative_button = 2131889009;
    public static final int pinlock_biometric_prompt_title = 2131889010;
    public static final int pinlock_fingerprint_error_failed_too_often = 2131889014;
    public static final int pinlock_fingerprint_error_invalidated = 2131889015;
    public static final int pinlock_fingerprint_error_permanently = 2131889016;
    public static final int pinlock_fingerprint_error_try_again = 2131889017;
    public static final int pinlock_fingerprint_error_unknown = 2131889018;
    /**
     * These last two stand alone, far from each other and from the groups above.
     */
    public static final int search_menu_title = 2131889769;
    public static final int status_bar_notification_info_overflow = 2131890049;

    /**
     * Prevents instantiation; there is nothing to construct, since every member is static.
     */
    private R$string() {
    }
}
