/*
 * Holds the integer identifiers for layout resources under their resource names, as static fields
 * that Android code passes to layout-inflation and resource lookups. The fields are blank finals
 * filled by one static initializer when the class is first initialized. The private constructor
 * leaves no instances, so the class serves only as a namespace of constants.
 */
package com.evernote.android.arch.releasetype;

public final class R$layout
{

    /**
     * Declared final with no initializer, so Java treats these as blank finals rather than
     * compile-time constants: other classes read the value from this class at run time instead of
     * inlining it, and the fields cannot appear as switch case labels.
     */
    public static final int abc_action_bar_title_item;
    public static final int abc_action_bar_up_container;
    public static final int abc_action_menu_item_layout;
    public static final int abc_action_menu_layout;
    public static final int abc_action_mode_bar;
    public static final int abc_action_mode_close_item_material;
    public static final int abc_activity_chooser_view;
    public static final int abc_activity_chooser_view_list_item;
    public static final int abc_alert_dialog_button_bar_material;
    public static final int abc_alert_dialog_material;
    public static final int abc_alert_dialog_title_material;
    public static final int abc_cascading_menu_item_layout;
    public static final int abc_dialog_title_material;
    public static final int abc_expanded_menu_layout;
    public static final int abc_list_menu_item_checkbox;
    public static final int abc_list_menu_item_icon;
    public static final int abc_list_menu_item_layout;
    public static final int abc_list_menu_item_radio;
    public static final int abc_popup_menu_header_item_layout;
    public static final int abc_popup_menu_item_layout;
    public static final int abc_screen_content_include;
    public static final int abc_screen_simple;
    public static final int abc_screen_simple_overlay_action_mode;
    public static final int abc_screen_toolbar;
    public static final int abc_search_dropdown_item_icons_2line;
    public static final int abc_search_view;
    public static final int abc_select_dialog_material;
    public static final int abc_tooltip;
    public static final int custom_dialog;
    public static final int notification_action;
    public static final int notification_action_tombstone;
    public static final int notification_media_action;
    public static final int notification_media_cancel_action;
    public static final int notification_template_big_media;
    public static final int notification_template_big_media_custom;
    public static final int notification_template_big_media_narrow;
    public static final int notification_template_big_media_narrow_custom;
    public static final int notification_template_custom_big;
    public static final int notification_template_icon_group;
    public static final int notification_template_lines_media;
    public static final int notification_template_media;
    public static final int notification_template_media_custom;
    public static final int notification_template_part_chronometer;
    public static final int notification_template_part_time;
    public static final int select_dialog_item_material;
    public static final int select_dialog_multichoice_material;
    public static final int select_dialog_singlechoice_material;
    public static final int support_simple_spinner_dropdown_item;

    /**
     * Assigns every blank final exactly once, as Java requires; a field added above without an
     * assignment here, or assigned twice, fails to compile. The assignment order differs from the
     * declaration order and carries no meaning, since no statement reads another field.
     */
    static
    {
        support_simple_spinner_dropdown_item = 2131559249;
        select_dialog_singlechoice_material = 2131559211;
        select_dialog_multichoice_material = 2131559210;
        select_dialog_item_material = 2131559209;
        // The fifteen notification_ identifiers run without gaps from 2131559036 for
        // notification_action up to 2131559050 for notification_template_part_time, in
        // alphabetical order of their names.
        notification_template_part_time = 2131559050;
        notification_template_part_chronometer = 2131559049;
        notification_template_media_custom = 2131559048;
        notification_template_media = 2131559047;
        notification_template_lines_media = 2131559046;
        notification_template_icon_group = 2131559045;
        notification_template_custom_big = 2131559044;
        notification_template_big_media_narrow_custom = 2131559043;
        notification_template_big_media_narrow = 2131559042;
        notification_template_big_media_custom = 2131559041;
        notification_template_big_media = 2131559040;
        notification_media_cancel_action = 2131559039;
        notification_media_action = 2131559038;
        notification_action_tombstone = 2131559037;
        notification_action = 2131559036;
        // Within the abc_ group the identifiers also ascend in name order: abc_search_view is
        // 2131558428, abc_select_dialog_material 2131558429 and abc_tooltip 2131558430, even
        // though abc_select_dialog_material is assigned further down, below
        // abc_screen_content_include.
        abc_tooltip = 2131558430;
        abc_search_view = 2131558428;
        abc_search_dropdown_item_icons_2line = 2131558427;
        abc_screen_toolbar = 2131558426;
        abc_screen_simple_overlay_action_mode = 2131558425;
        abc_screen_simple = 2131558424;
        abc_screen_content_include = 2131558423;
        abc_select_dialog_material = 2131558429;
        abc_popup_menu_item_layout = 2131558422;
        abc_popup_menu_header_item_layout = 2131558421;
        abc_list_menu_item_radio = 2131558420;
        abc_list_menu_item_layout = 2131558419;
        abc_list_menu_item_icon = 2131558418;
        abc_list_menu_item_checkbox = 2131558417;
        abc_expanded_menu_layout = 2131558416;
        abc_dialog_title_material = 2131558415;
        abc_cascading_menu_item_layout = 2131558414;
        abc_alert_dialog_title_material = 2131558413;
        abc_alert_dialog_material = 2131558412;
        abc_alert_dialog_button_bar_material = 2131558411;
        abc_activity_chooser_view_list_item = 2131558410;
        abc_activity_chooser_view = 2131558409;
        abc_action_mode_close_item_material = 2131558408;
        abc_action_mode_bar = 2131558407;
        abc_action_menu_layout = 2131558406;
        abc_action_menu_item_layout = 2131558405;
        abc_action_bar_up_container = 2131558404;
        abc_action_bar_title_item = 2131558403;
        // custom_dialog sits apart from both the abc_ and notification_ ranges, so its identifier
        // cannot be inferred from its neighbours in either list.
        custom_dialog = 2131558699;
    }

    /**
     * Private and empty so no instance is ever created; all access goes through the static fields.
     */
    private R$layout()
    {
    }
}
