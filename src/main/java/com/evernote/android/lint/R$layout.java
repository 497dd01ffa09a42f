/*
 * Holds int constants that map layout names to fixed numeric identifiers, with no methods and no
 * instance state, so callers read the fields statically and never create an object. Because every
 * field is a static final int set from a literal, Java treats each one as a compile-time constant
 * and copies its value into any class that reads it. Changing a number here therefore reaches
 * callers only after they are recompiled.
 */
package com.evernote.android.lint;

/**
 * Being final, with only a private constructor, the class cannot be subclassed or instantiated
 * from outside and serves only as a namespace for the constants below.
 */
public final class R$layout {
    /**
     * Private so that no instance is ever made, since nothing in the class needs one.
     */
    private R$layout() {
    }

    /**
     * Values rise in listed order and are consecutive within the abc_ group, 2131558403 through
     * 2131558430. They then jump between groups, for example from 2131558430 to 2131558699 at
     * custom_dialog, so no two fields share a value.
     */
    public static final int abc_action_bar_title_item = 2131558403;
    public static final int abc_action_bar_up_container = 2131558404;
    public static final int abc_action_menu_item_layout = 2131558405;
    public static final int abc_action_menu_layout = 2131558406;
    public static final int abc_action_mode_bar = 2131558407;
    public static final int abc_action_mode_close_item_material = 2131558408;
    public static final int abc_activity_chooser_view = 2131558409;
    public static final int abc_activity_chooser_view_list_item = 2131558410;
    public static final int abc_alert_dialog_button_bar_material = 2131558411;
    public static final int abc_alert_dialog_material = 2131558412;
    public static final int abc_alert_dialog_title_material = 2131558413;
    public static final int abc_cascading_menu_item_layout = 2131558414;
    public static final int abc_dialog_title_material = 2131558415;
    public static final int abc_expanded_menu_layout = 2131558416;
    public static final int abc_list_menu_item_checkbox = 2131558417;
    public static final int abc_list_menu_item_icon = 2131558418;
    public static final int abc_list_menu_item_layout = 2131558419;
    public static final int abc_list_menu_item_radio = 2131558420;
    public static final int abc_popup_menu_header_item_layout = 2131558421;
    public static final int abc_popup_menu_item_layout = 2131558422;
    public static final int abc_screen_content_include = 2131558423;
    public static final int abc_screen_simple = 2131558424;
    public static final int abc_screen_simple_overlay_action_mode = 2131558425;
    public static final int abc_screen_toolbar = 2131558426;
    public static final int abc_search_dropdown_item_icons_2line = 2131558427;
    public static final int abc_search_view = 2131558428;
    public static final int abc_select_dialog_material = 2131558429;
    public static final int abc_tooltip = 2131558430;
    public static final int custom_dialog = 2131558699;
    /**
     * The notification_ group runs consecutively from 2131559036 to 2131559050, fifteen entries
     * with no gaps.
     */
    public static final int notification_action = 2131559036;
    public static final int notification_action_tombstone = 2131559037;
    public static final int notification_media_action = 2131559038;
    public static final int notification_media_cancel_action = 2131559039;
    public static final int notification_template_big_media = 2131559040;
    public static final int notification_template_big_media_custom = 2131559041;
    public static final int notification_template_big_media_narrow = 2131559042;
    public static final int notification_template_big_media_narrow_custom = 2131559043;
    public static final int notification_template_custom_big = 2131559044;
    public static final int notification_template_icon_group = 2131559045;
    public static final int notification_template_lines_media = 2131559046;
    public static final int notification_template_media = 2131559047;
    public static final int notification_template_media_custom = 2131559048;
    public static final int notification_template_part_chronometer = 2131559049;
    public static final int notification_template_part_time = 2131559050;
    /**
     * The three select_dialog_ entries are consecutive from 2131559209, and the last field,
     * support_simple_spinner_dropdown_item, holds the largest value in the class.
     */
    public static final int select_dialog_item_material = 2131559209;
    public static final int select_dialog_multichoice_material = 2131559210;
    public static final int select_dialog_singlechoice_material = 2131559211;
    public static final int support_simple_spinner_dropdown_item = 2131559249;
}
