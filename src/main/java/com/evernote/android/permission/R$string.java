/*
 * Names the string resources by int identifier, each a static final constant whose value is a
 * lookup key, not the text. Entries follow the character-code order of their names and their
 * values rise in that order. The permission_ entries form the densest group, pairing explanation
 * messages with titles and with _denied variants by adjacent numbers.
 */
package com.evernote.android.permission;

public final class R$string {
    /**
     * The 27 abc_ strings cover 2131886087 to 2131886113 with no gaps.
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
     * After the abc_ run the values jump by 965 (2131886113 to 2131887078), so closeness of names
     * says nothing about closeness of values.
     */
    public static final int appbar_scrolling_view_behavior = 2131887078;
    public static final int bottom_sheet_behavior = 2131887157;
    public static final int character_counter_content_description = 2131887357;
    public static final int character_counter_pattern = 2131887358;
    public static final int fab_transformation_scrim_behavior = 2131887994;
    public static final int fab_transformation_sheet_behavior = 2131887995;
    public static final int go_to_settings = 2131888113;
    public static final int hide_bottom_view_on_scroll_behavior = 2131888143;
    public static final int mtrl_chip_close_icon_content_description = 2131888499;
    public static final int password_toggle_content_description = 2131888911;
    /**
     * The four path_password_ entries are consecutive from 2131888912 to 2131888915, right after
     * password_toggle_content_description at 2131888911.
     */
    public static final int path_password_eye = 2131888912;
    public static final int path_password_eye_mask_strike_through = 2131888913;
    public static final int path_password_eye_mask_visible = 2131888914;
    public static final int path_password_strike_through = 2131888915;
    /**
     * Among the permission_ strings the values skip 2131888973 after permission_cancel and
     * 2131888976 after permission_deny, so these entries are not one unbroken range.
     */
    public static final int permission_cancel = 2131888972;
    public static final int permission_denied_explanation_camera_message = 2131888974;
    public static final int permission_deny = 2131888975;
    public static final int permission_explain = 2131888977;
    /**
     * Each permission_explain_ topic has a text entry with a _title entry one above it: camera
     * 2131888978 and 2131888979, location 2131888980 and 2131888981, storage 2131888982 and
     * 2131888983.
     */
    public static final int permission_explain_camera = 2131888978;
    public static final int permission_explain_camera_title = 2131888979;
    public static final int permission_explain_location = 2131888980;
    public static final int permission_explain_location_title = 2131888981;
    public static final int permission_explain_storage = 2131888982;
    public static final int permission_explain_storage_title = 2131888983;
    public static final int permission_explain_title = 2131888984;
    /**
     * In the permission_explanation_ entries, _message sorts before _title, so a message is one
     * below its title: contacts_card_scan_message is 2131888986 and its title 2131888987. The
     * camera, refine_search and export_resource messages have no _title constant here.
     */
    public static final int permission_explanation_camera_message = 2131888985;
    public static final int permission_explanation_contacts_card_scan_message = 2131888986;
    public static final int permission_explanation_contacts_card_scan_title = 2131888987;
    public static final int permission_explanation_contacts_work_chat_message = 2131888988;
    public static final int permission_explanation_contacts_work_chat_title = 2131888989;
    public static final int permission_explanation_location_calendar_new_note_message = 2131888990;
    public static final int permission_explanation_location_calendar_new_note_title = 2131888991;
    public static final int permission_explanation_location_refine_search_message = 2131888992;
    /**
     * A _denied variant sorts right after its base message and takes the next value, as 2131888992
     * and 2131888993 here, and 2131888996 and 2131888997 for the export pair.
     */
    public static final int permission_explanation_location_refine_search_message_denied = 2131888993;
    public static final int permission_explanation_storage_attachment_message = 2131888994;
    public static final int permission_explanation_storage_attachment_title = 2131888995;
    public static final int permission_explanation_storage_export_resource_message = 2131888996;
    public static final int permission_explanation_storage_export_resource_message_denied = 2131888997;
    public static final int permission_request_again = 2131888998;
    public static final int permission_settings = 2131888999;
    /**
     * The six roboto_ entries run 2131889595 to 2131889600 in name order.
     */
    public static final int roboto_black = 2131889595;
    public static final int roboto_condensed = 2131889596;
    public static final int roboto_light = 2131889597;
    public static final int roboto_medium = 2131889598;
    public static final int roboto_regular = 2131889599;
    public static final int roboto_thin = 2131889600;
    public static final int search_menu_title = 2131889769;
    /**
     * This entry holds the highest string value, 2131890049.
     */
    public static final int status_bar_notification_info_overflow = 2131890049;

    /**
     * The private constructor leaves the class with only its static constants, which are copied
     * into callers when those compile.
     */
    private R$string() {
    }
}
