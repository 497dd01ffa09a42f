package com.evernote.android.fonts;

public final class R {

    private R() {
    }

    public static final class layout {

        private layout() {
        }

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
        public static final int select_dialog_item_material = 2131559209;
        public static final int select_dialog_multichoice_material = 2131559210;
        public static final int select_dialog_singlechoice_material = 2131559211;
        public static final int support_simple_spinner_dropdown_item = 2131559249;
    }

    public static final class string {

        private string() {
        }

        public static final int roboto_black = 0x7f120dbb;

        public static final int roboto_condensed = 0x7f120dbc;

        public static final int roboto_light = 0x7f120dbd;

        public static final int roboto_medium = 0x7f120dbe;

        public static final int roboto_regular = 0x7f120dbf;

        public static final int roboto_thin = 0x7f120dc0;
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
        public static final int search_menu_title = 0x7f120e69;
        public static final int status_bar_notification_info_overflow = 0x7f120f81;
    }
}
