/*
 * Maps string names to fixed int identifiers in the same way as the layout table. Public static
 * final fields are assigned once in the static initializer and read by name elsewhere. They have
 * no constant initializers, so other classes load the values at run time when this class
 * initializes, rather than having them inlined at compile time.
 */
package com.obnevio.foundation;

public final class R$string
{
    /**
     * Each declared field needs exactly one assignment in the static block, or the class will not
     * compile.
     */
    public static final int abc_action_bar_home_description;
    public static final int abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description;
    public static final int abc_action_mode_done;
    public static final int abc_activity_chooser_view_see_all;
    public static final int abc_activitychooserview_choose_application;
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
    
    static {
        // These two names are assigned first and lie well above the others, at 2131889769 and
        // 2131890049, against the 2131886087 to 2131886113 run below.
        search_menu_title = 2131889769;
        status_bar_notification_info_overflow = 2131890049;
        // From this line on, the values rise by one per line in alphabetical order of name. For
        // example, abc_action_bar_home_description is 2131886087 and abc_action_bar_up_description
        // is 2131886088.
        abc_action_bar_home_description = 2131886087;
        abc_action_bar_up_description = 2131886088;
        abc_action_menu_overflow_description = 2131886089;
        abc_action_mode_done = 2131886090;
        abc_activity_chooser_view_see_all = 2131886091;
        abc_activitychooserview_choose_application = 2131886092;
        abc_capital_off = 2131886093;
        abc_capital_on = 2131886094;
        abc_menu_alt_shortcut_label = 2131886095;
        abc_menu_ctrl_shortcut_label = 2131886096;
        abc_menu_delete_shortcut_label = 2131886097;
        abc_menu_enter_shortcut_label = 2131886098;
        abc_menu_function_shortcut_label = 2131886099;
        abc_menu_meta_shortcut_label = 2131886100;
        abc_menu_shift_shortcut_label = 2131886101;
        abc_menu_space_shortcut_label = 2131886102;
        abc_menu_sym_shortcut_label = 2131886103;
        abc_prepend_shortcut_label = 2131886104;
        abc_search_hint = 2131886105;
        abc_searchview_description_clear = 2131886106;
        abc_searchview_description_query = 2131886107;
        abc_searchview_description_search = 2131886108;
        abc_searchview_description_submit = 2131886109;
        abc_searchview_description_voice = 2131886110;
        abc_shareactionprovider_share_with = 2131886111;
        abc_shareactionprovider_share_with_application = 2131886112;
        abc_toolbar_collapse_description = 2131886113;
    }
    
    /**
     * The private constructor keeps outside code from creating an instance, so the fields are read
     * only through the class.
     */
    private R$string() {
    }
}
