/*
 * Maps names to fixed int values, grouped as constants in one holder class that cannot be
 * instantiated. The constants share no state and need no call order. Each is a compile-time
 * constant, so Java copies its value into any class that references it, and such a class keeps the
 * old value until it is recompiled.
 */
package com.evernote.android.theme;

/**
 * Being final with only a private constructor, the class cannot be subclassed or instantiated from
 * outside and serves only as a namespace for its static fields.
 */
public final class R$string {
    /**
     * Declaration order does not follow numeric order: sorted by value, the roboto_ entries run
     * alphabetically, from roboto_black at 2131889563 through condensed, light, medium and regular
     * to roboto_thin at 2131889568, each one higher than the last.
     */
    public static final int roboto_thin = 2131889568;
    /**
     * The abc_ group sorts the same way, for example abc_capital_off at 2131886093 and
     * abc_capital_on at 2131886094, so reordering these lines changes no value.
     */
    public static final int abc_capital_off = 2131886093;
    public static final int mtrl_chip_close_icon_content_description = 2131888480;
    public static final int path_password_eye_mask_strike_through = 2131888894;
    public static final int hide_bottom_view_on_scroll_behavior = 2131888124;
    public static final int roboto_medium = 2131889566;
    public static final int path_password_strike_through = 2131888896;
    public static final int abc_menu_alt_shortcut_label = 2131886095;
    public static final int abc_menu_meta_shortcut_label = 2131886100;
    public static final int abc_activitychooserview_choose_application = 2131886092;
    public static final int abc_searchview_description_submit = 2131886109;
    public static final int abc_activity_chooser_view_see_all = 2131886091;
    public static final int bottom_sheet_behavior = 2131887138;
    public static final int abc_menu_shift_shortcut_label = 2131886101;
    public static final int appbar_scrolling_view_behavior = 2131887059;
    public static final int abc_searchview_description_query = 2131886107;
    public static final int abc_shareactionprovider_share_with = 2131886111;
    public static final int roboto_regular = 2131889567;
    public static final int abc_action_mode_done = 2131886090;
    public static final int abc_capital_on = 2131886094;
    public static final int character_counter_pattern = 2131887339;
    public static final int status_bar_notification_info_overflow = 2131890017;
    public static final int abc_menu_sym_shortcut_label = 2131886103;
    public static final int fab_transformation_scrim_behavior = 2131887975;
    public static final int abc_menu_ctrl_shortcut_label = 2131886096;
    public static final int abc_search_hint = 2131886105;
    public static final int abc_toolbar_collapse_description = 2131886113;
    public static final int password_toggle_content_description = 2131888892;
    public static final int abc_action_bar_home_description = 2131886087;
    public static final int character_counter_content_description = 2131887338;
    public static final int roboto_black = 2131889563;
    public static final int abc_menu_enter_shortcut_label = 2131886098;
    public static final int abc_prepend_shortcut_label = 2131886104;
    public static final int abc_menu_delete_shortcut_label = 2131886097;
    public static final int abc_searchview_description_clear = 2131886106;
    public static final int abc_action_bar_up_description = 2131886088;
    public static final int fab_transformation_sheet_behavior = 2131887976;
    public static final int search_menu_title = 2131889737;
    public static final int abc_action_menu_overflow_description = 2131886089;
    public static final int abc_menu_space_shortcut_label = 2131886102;
    public static final int roboto_condensed = 2131889564;
    public static final int abc_menu_function_shortcut_label = 2131886099;
    public static final int path_password_eye = 2131888893;
    public static final int roboto_light = 2131889565;
    public static final int path_password_eye_mask_visible = 2131888895;
    public static final int abc_shareactionprovider_share_with_application = 2131886112;
    public static final int abc_searchview_description_search = 2131886108;
    public static final int abc_searchview_description_voice = 2131886110;

    /**
     * The empty private constructor blocks instantiation; no instance is needed because every
     * member is static.
     */
    private R$string() {
    }
}
