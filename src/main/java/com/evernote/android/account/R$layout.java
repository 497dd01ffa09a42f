/*
 * Maps names of layout resources to the integer identifiers that Android uses to find and inflate
 * them, as public constants that code passes where a layout resource id is expected. The entries
 * cover action bar, menu, search, dialog, tooltip, notification template and spinner layouts. The
 * class holds no state and has nothing to call.
 */
package com.evernote.android.account;

/**
 * Every field is a static final int set to a constant, so Java copies the value into each class
 * that reads it. A changed value here does not reach already compiled callers until they are
 * rebuilt.
 */
public final class R$layout {
    /**
     * All identifiers here share the high part 0x7f0d and rise with the alphabetical order of
     * their names, from 0x7f0d0003 here to 0x7f0d0351 at the end.
     */
    public static final int abc_action_bar_title_item = 0x7f0d0003;
    public static final int abc_action_bar_up_container = 0x7f0d0004;
    public static final int abc_action_menu_item_layout = 0x7f0d0005;
    public static final int abc_action_menu_layout = 0x7f0d0006;
    public static final int abc_action_mode_bar = 0x7f0d0007;
    public static final int abc_action_mode_close_item_material = 0x7f0d0008;
    public static final int abc_activity_chooser_view = 0x7f0d0009;
    public static final int abc_activity_chooser_view_list_item = 0x7f0d000a;
    public static final int abc_alert_dialog_button_bar_material = 0x7f0d000b;
    public static final int abc_alert_dialog_material = 0x7f0d000c;
    public static final int abc_alert_dialog_title_material = 0x7f0d000d;
    public static final int abc_cascading_menu_item_layout = 0x7f0d000e;
    public static final int abc_dialog_title_material = 0x7f0d000f;
    public static final int abc_expanded_menu_layout = 0x7f0d0010;
    public static final int abc_list_menu_item_checkbox = 0x7f0d0011;
    public static final int abc_list_menu_item_icon = 0x7f0d0012;
    public static final int abc_list_menu_item_layout = 0x7f0d0013;
    public static final int abc_list_menu_item_radio = 0x7f0d0014;
    public static final int abc_popup_menu_header_item_layout = 0x7f0d0015;
    public static final int abc_popup_menu_item_layout = 0x7f0d0016;
    public static final int abc_screen_content_include = 0x7f0d0017;
    public static final int abc_screen_simple = 0x7f0d0018;
    public static final int abc_screen_simple_overlay_action_mode = 0x7f0d0019;
    public static final int abc_screen_toolbar = 0x7f0d001a;
    public static final int abc_search_dropdown_item_icons_2line = 0x7f0d001b;
    public static final int abc_search_view = 0x7f0d001c;
    public static final int abc_select_dialog_material = 0x7f0d001d;
    public static final int abc_tooltip = 0x7f0d001e;
    /**
     * The values are not contiguous: the abc_ run stops at 0x7f0d001e and this one jumps to
     * 0x7f0d012b, so no identifier may be computed from another by adding an offset.
     */
    public static final int custom_dialog = 0x7f0d012b;
    public static final int notification_action = 0x7f0d027c;
    public static final int notification_action_tombstone = 0x7f0d027d;
    public static final int notification_media_action = 0x7f0d027e;
    public static final int notification_media_cancel_action = 0x7f0d027f;
    public static final int notification_template_big_media = 0x7f0d0280;
    public static final int notification_template_big_media_custom = 0x7f0d0281;
    public static final int notification_template_big_media_narrow = 0x7f0d0282;
    public static final int notification_template_big_media_narrow_custom = 0x7f0d0283;
    public static final int notification_template_custom_big = 0x7f0d0284;
    public static final int notification_template_icon_group = 0x7f0d0285;
    public static final int notification_template_lines_media = 0x7f0d0286;
    public static final int notification_template_media = 0x7f0d0287;
    public static final int notification_template_media_custom = 0x7f0d0288;
    public static final int notification_template_part_chronometer = 0x7f0d0289;
    public static final int notification_template_part_time = 0x7f0d028a;
    public static final int select_dialog_item_material = 0x7f0d0329;
    public static final int select_dialog_multichoice_material = 0x7f0d032a;
    public static final int select_dialog_singlechoice_material = 0x7f0d032b;
    public static final int support_simple_spinner_dropdown_item = 0x7f0d0351;

    /**
     * Private and empty so the class cannot be instantiated; it serves only as a namespace for the
     * constants.
     */
    private R$layout() {
    }
}
