package com.example.tpns;

public final class R {
    public R() {

    }

    public static final class layout {

        private layout() {

        }

        public static final int abc_action_bar_title_item = 0x7F0D0003;
        public static final int abc_action_bar_up_container = 0x7F0D0004;
        public static final int abc_action_menu_item_layout = 0x7F0D0005;
        public static final int abc_action_menu_layout = 0x7F0D0006;
        public static final int abc_action_mode_bar = 0x7F0D0007;
        public static final int abc_action_mode_close_item_material = 0x7F0D0008;
        public static final int abc_activity_chooser_view = 0x7F0D0009;
        public static final int abc_activity_chooser_view_list_item = 0x7F0D000A;
        public static final int abc_alert_dialog_button_bar_material = 0x7F0D000B;
        public static final int abc_alert_dialog_material = 0x7F0D000C;
        public static final int abc_alert_dialog_title_material = 0x7F0D000D;
        public static final int abc_cascading_menu_item_layout = 0x7F0D000E;
        public static final int abc_dialog_title_material = 0x7F0D000F;
        public static final int abc_expanded_menu_layout = 0x7F0D0010;
        public static final int abc_list_menu_item_checkbox = 0x7F0D0011;
        public static final int abc_list_menu_item_icon = 0x7F0D0012;
        public static final int abc_list_menu_item_layout = 0x7F0D0013;
        public static final int abc_list_menu_item_radio = 0x7F0D0014;
        public static final int abc_popup_menu_header_item_layout = 0x7F0D0015;
        public static final int abc_popup_menu_item_layout = 0x7F0D0016;
        public static final int abc_screen_content_include = 0x7F0D0017;
        public static final int abc_screen_simple = 0x7F0D0018;
        public static final int abc_screen_simple_overlay_action_mode = 0x7F0D0019;
        public static final int abc_screen_toolbar = 0x7F0D001A;
        public static final int abc_search_dropdown_item_icons_2line = 0x7F0D001B;
        public static final int abc_search_view = 0x7F0D001C;
        public static final int abc_select_dialog_material = 0x7F0D001D;
        public static final int abc_tooltip = 0x7F0D001E;
        public static final int notification_action = 0x7F0D027C;
        public static final int notification_action_tombstone = 0x7F0D027D;
        public static final int notification_template_custom_big = 0x7F0D0284;
        public static final int notification_template_icon_group = 0x7F0D0285;
        public static final int notification_template_part_chronometer = 0x7F0D0289;
        public static final int notification_template_part_time = 0x7F0D028A;
        public static final int select_dialog_item_material = 0x7F0D0329;
        public static final int select_dialog_multichoice_material = 0x7F0D032A;
        public static final int select_dialog_singlechoice_material = 0x7F0D032B;
        public static final int support_simple_spinner_dropdown_item = 0x7F0D0351;
        public static final int custom_dialog = 0x7F0D012B; // 自定义dialog布局R.layout.custom_dialog
        public static final int custom_notification_layout = 0x7F0D012D; // 自定义通知栏布局
    }

    public static final class string {

        private string() {

        }

        public static final int abc_action_bar_home_description = 0x7F120007;
        public static final int abc_action_bar_up_description = 0x7F120008;
        public static final int abc_action_menu_overflow_description = 0x7F120009;
        public static final int abc_action_mode_done = 0x7F12000A;
        public static final int abc_activity_chooser_view_see_all = 0x7F12000B;
        public static final int abc_activitychooserview_choose_application = 0x7F12000C;
        public static final int abc_capital_off = 0x7F12000D;
        public static final int abc_capital_on = 0x7F12000E;
        public static final int abc_menu_alt_shortcut_label = 0x7F12000F;
        public static final int abc_menu_ctrl_shortcut_label = 0x7F120010;
        public static final int abc_menu_delete_shortcut_label = 0x7F120011;
        public static final int abc_menu_enter_shortcut_label = 0x7F120012;
        public static final int abc_menu_function_shortcut_label = 0x7F120013;
        public static final int abc_menu_meta_shortcut_label = 0x7F120014;
        public static final int abc_menu_shift_shortcut_label = 0x7F120015;
        public static final int abc_menu_space_shortcut_label = 0x7F120016;
        public static final int abc_menu_sym_shortcut_label = 0x7F120017;
        public static final int abc_prepend_shortcut_label = 0x7F120018;
        public static final int abc_search_hint = 0x7F120019;
        public static final int abc_searchview_description_clear = 0x7F12001A;
        public static final int abc_searchview_description_query = 0x7F12001B;
        public static final int abc_searchview_description_search = 0x7F12001C;
        public static final int abc_searchview_description_submit = 0x7F12001D;
        public static final int abc_searchview_description_voice = 0x7F12001E;
        public static final int abc_shareactionprovider_share_with = 0x7F12001F;
        public static final int abc_shareactionprovider_share_with_application = 0x7F120020;
        public static final int abc_toolbar_collapse_description = 0x7F120021;
        public static final int app_name = 0x7F1203E1;
        public static final int search_menu_title = 0x7F120E69;
        public static final int status_bar_notification_info_overflow = 0x7F120F81;
    }
}
