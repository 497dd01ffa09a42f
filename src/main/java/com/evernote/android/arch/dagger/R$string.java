/*
 * Holds integer constants that identify string resources, used wherever text is looked up by id
 * rather than written inline. As with the layout constants, each value is a compile-time constant
 * inlined into callers, and the values ascend in declaration order.
 */
package com.evernote.android.arch.dagger;

public final class R$string {
    /**
     * The abc_ entries run consecutively from 0x7f120007 to 0x7f120021, each one more than the
     * last.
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
     * After the abc_ group the values jump to 0x7f120e69 and then 0x7f120f81. The ids ascend but
     * are not contiguous, so none should be derived from another arithmetically.
     */
    public static final int search_menu_title = 0x7f120e69;
    public static final int status_bar_notification_info_overflow = 0x7f120f81;

    /**
     * The private constructor, together with final on the class, keeps this a holder of static
     * values that is never instantiated.
     */
    private R$string() {
    }
}
