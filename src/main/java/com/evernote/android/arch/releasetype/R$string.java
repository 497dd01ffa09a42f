/*
 * Holds integer identifiers for string resources under their resource names, for resource lookups
 * that turn an identifier into text. As in the layout table, the fields are blank finals set once
 * in a static initializer, and the class cannot be instantiated.
 */
package com.evernote.android.arch.releasetype;

public final class R$string
{

    /**
     * As blank finals these are not compile-time constants, so code elsewhere reads them through
     * this class at run time, and the first read triggers the static initializer below.
     */
    public static final int abc_action_bar_home_description;
    public static final int abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description;
    public static final int abc_action_mode_done;
    public static final int abc_activitychooserview_choose_application;
    public static final int abc_activity_chooser_view_see_all;
    public static final int abc_capital_off;
    public static final int abc_capital_on;
    public static final int abc_menu_alt_shortcut_label;
    public static final int abc_menu_ctrl_shortcut_label;
    public static final int abc_menu_delete_shortcut_label;
    public static final int abc_menu_enter_shortcut_label;
    public static final int abc_menu_function_shortcut_label;
    public static final int abc_menu_meta_shortcut_label;
    public static final int abc_menu_shift_shortcut_label;
    public static final int abc_menu_space_shortcut_label;
    public static final int abc_menu_sym_shortcut_label;
    public static final int abc_prepend_shortcut_label;
    public static final int abc_search_hint;
    public static final int abc_searchview_description_clear;
    public static final int abc_searchview_description_query;
    public static final int abc_searchview_description_search;
    public static final int abc_searchview_description_submit;
    public static final int abc_searchview_description_voice;
    public static final int abc_shareactionprovider_share_with;
    public static final int abc_shareactionprovider_share_with_application;
    public static final int abc_toolbar_collapse_description;
    public static final int search_menu_title;
    public static final int status_bar_notification_info_overflow;

    static
    {
        // Every field declared above is set exactly once in this block, and leaving one out is a
        // compile error. The statements run in the order listed here, which is not the declaration
        // order.
        status_bar_notification_info_overflow = 2131890049;
        search_menu_title = 2131889769;
        abc_toolbar_collapse_description = 2131886113;
        abc_shareactionprovider_share_with_application = 2131886112;
        abc_shareactionprovider_share_with = 2131886111;
        abc_searchview_description_voice = 2131886110;
        abc_searchview_description_submit = 2131886109;
        abc_searchview_description_search = 2131886108;
        abc_searchview_description_query = 2131886107;
        abc_searchview_description_clear = 2131886106;
        abc_search_hint = 2131886105;
        abc_prepend_shortcut_label = 2131886104;
        abc_menu_sym_shortcut_label = 2131886103;
        abc_menu_space_shortcut_label = 2131886102;
        abc_menu_shift_shortcut_label = 2131886101;
        abc_menu_meta_shortcut_label = 2131886100;
        abc_menu_function_shortcut_label = 2131886099;
        abc_menu_enter_shortcut_label = 2131886098;
        abc_menu_delete_shortcut_label = 2131886097;
        abc_menu_ctrl_shortcut_label = 2131886096;
        abc_menu_alt_shortcut_label = 2131886095;
        abc_capital_on = 2131886094;
        abc_capital_off = 2131886093;
        // The 27 abc_ identifiers run without gaps from 2131886087 to 2131886113 in character
        // order of their names. That is why abc_activity_chooser_view_see_all (091) precedes
        // abc_activitychooserview_choose_application (092): the underscore after activity sorts
        // before the letter c.
        abc_activity_chooser_view_see_all = 2131886091;
        abc_activitychooserview_choose_application = 2131886092;
        abc_action_mode_done = 2131886090;
        abc_action_menu_overflow_description = 2131886089;
        abc_action_bar_up_description = 2131886088;
        abc_action_bar_home_description = 2131886087;
    }

    /**
     * Private empty constructor keeps the class a pure holder of static identifiers.
     */
    private R$string()
    {
    }
}
