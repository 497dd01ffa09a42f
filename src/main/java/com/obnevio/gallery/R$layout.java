/*
 * Maps names to Android layout resource IDs, one public static final int per layout, each a key
 * that selects a layout in the resource table. Every value starts with 0x7F0D: the first,
 * 2131558403, is 0x7F0D0003, entry 3. As in R$id, the values rise with the byte-wise order of the
 * names, so each one is distinct within the class. The type byte keeps these IDs apart from the
 * IDs in the other resource classes.
 */
package com.obnevio.gallery;

/**
 * The class cannot be extended or instantiated. Its literal-initialised static final ints are
 * constant expressions that Java copies into the classes that read them, so callers see a changed
 * value only after they are recompiled.
 */
public final class R$layout {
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
    /**
     * abc_tooltip at 2131558430 is followed by 2131558455, a gap of 25 entries, so layout IDs
     * cannot be listed by counting up from the first field.
     */
    public static final int activity_permission_explanation = 2131558455;
    /**
     * The six album_ layouts occupy the consecutive values 2131558475 to 2131558480, entries
     * 0x004B to 0x0050.
     */
    public static final int album_activity = 2131558475;
    public static final int album_content_album = 2131558476;
    public static final int album_dialog_folder = 2131558477;
    public static final int album_dialog_folder_item = 2131558478;
    public static final int album_item_all_files = 2131558479;
    public static final int album_preview_activity = 2131558480;
    public static final int custom_dialog = 2131558699;
    public static final int design_bottom_navigation_item = 2131558711;
    public static final int design_bottom_sheet_dialog = 2131558712;
    public static final int design_layout_snackbar = 2131558713;
    public static final int design_layout_snackbar_include = 2131558714;
    public static final int design_layout_tab_icon = 2131558715;
    public static final int design_layout_tab_text = 2131558716;
    /**
     * design_menu_item_action_area also exists in R$id, as 2131362806, while here it is
     * 2131558717. The shared name does not make the two IDs interchangeable, because the type
     * bytes 0x0D and 0x0A differ. Passing the R$id value where a layout is expected does not
     * select this layout.
     */
    public static final int design_menu_item_action_area = 2131558717;
    public static final int design_navigation_item = 2131558718;
    public static final int design_navigation_item_header = 2131558719;
    public static final int design_navigation_item_separator = 2131558720;
    public static final int design_navigation_item_subheader = 2131558721;
    public static final int design_navigation_menu = 2131558722;
    public static final int design_navigation_menu_item = 2131558723;
    public static final int design_text_input_password_icon = 2131558724;
    public static final int evernote_toolbar = 2131558775;
    public static final int layout_permission_explain_layer = 2131558932;
    public static final int mtrl_layout_snackbar = 2131558962;
    public static final int mtrl_layout_snackbar_include = 2131558963;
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
     * The ocr_ layouts fall into two consecutive blocks: 2131559053 to 2131559057 and, after a
     * gap, 2131559063 to 2131559064.
     */
    public static final int ocr_activity_base = 2131559053;
    public static final int ocr_dialog_auto_save_note = 2131559054;
    public static final int ocr_dialog_bind_phone_number = 2131559055;
    public static final int ocr_dialog_loading = 2131559056;
    public static final int ocr_dialog_save_note_success = 2131559057;
    public static final int ocr_free_trial_dialog = 2131559063;
    public static final int ocr_insufficient_dialog = 2131559064;
    /**
     * The six ocr_recg_list_item layouts hold 2131559068 to 2131559073 in name order, so the bare
     * ocr_recg_list_item sorts first, ahead of every variant with a suffix.
     */
    public static final int ocr_recg_list_item = 2131559068;
    public static final int ocr_recg_list_item_identified = 2131559069;
    public static final int ocr_recg_list_item_identify_failed = 2131559070;
    public static final int ocr_recg_list_item_identify_no_content = 2131559071;
    public static final int ocr_recg_list_item_identify_successful = 2131559072;
    public static final int ocr_recg_list_item_identifying = 2131559073;
    public static final int ocr_save_note_dialog = 2131559075;
    public static final int ocr_upgrade_dialog_v2 = 2131559076;
    public static final int select_dialog_item_material = 2131559209;
    public static final int select_dialog_multichoice_material = 2131559210;
    public static final int select_dialog_singlechoice_material = 2131559211;
    /**
     * This is the last and highest value, 2131559249, or 0x7F0D0351, entry 849.
     */
    public static final int support_simple_spinner_dropdown_item = 2131559249;

    /**
     * The constructor is private and never called here, so the class has no instances.
     */
    private R$layout() {
    }
}
