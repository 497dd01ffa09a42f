/*
 * Maps each layout resource name to the int ID that the Android resource compiler assigned it.
 * Code can then pass a field such as album_activity to setContentView or LayoutInflater.inflate
 * instead of a file name. The class holds only constants, so there are no methods, no mutable
 * state and no call order to respect. Resources resolves each ID against the compiled resource
 * table at run time, so a value here means something only alongside that table.
 */
package com.obnevio.selroria;

/**
 * Used only through its static fields: for example, R$layout.custom_dialog yields 2131558699,
 * which Resources maps to the matching layout file.
 */
public final class R$layout {
    /**
     * Every field is a static final int set from a literal, so javac copies the number into each
     * class that reads it; editing a value here without recompiling those readers leaves them
     * holding the old ID.
     */
    public static final int abc_action_bar_title_item = 2131558403;
    /**
     * Each number must equal the ID in the compiled resource table; if it drifts, inflation loads
     * a different layout or throws Resources.NotFoundException.
     */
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
     * Values rise in step with the alphabetical order of the names, and each one is distinct; if
     * two fields shared a value, both names would inflate the same layout file.
     */
    public static final int activity_permission_explanation = 2131558455;
    /**
     * The album_ entries cover activity, content, dialog, item and preview layouts; inflating the
     * same ID repeatedly, for example once per list row, builds a new view tree from the same file
     * on each call.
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
    public static final int design_menu_item_action_area = 2131558717;
    public static final int design_navigation_item = 2131558718;
    public static final int design_navigation_item_header = 2131558719;
    public static final int design_navigation_item_separator = 2131558720;
    public static final int design_navigation_item_subheader = 2131558721;
    public static final int design_navigation_menu = 2131558722;
    public static final int design_navigation_menu_item = 2131558723;
    public static final int design_text_input_password_icon = 2131558724;
    public static final int evernote_toolbar = 2131558775;
    public static final int expand_button = 2131558776;
    /**
     * The identity_ layouts are grouped by their common prefix only; nothing in this class links
     * them beyond naming, and their order here has no effect on inflation.
     */
    public static final int identity_activity_photo_camera = 2131558841;
    public static final int identity_activity_photo_confirm = 2131558842;
    public static final int identity_activity_saved_photo = 2131558843;
    public static final int identity_activity_share = 2131558844;
    public static final int identity_activity_web = 2131558845;
    public static final int identity_common_dialog = 2131558846;
    public static final int identity_dialog_privacy = 2131558847;
    public static final int identity_dialog_verifying = 2131558848;
    public static final int identity_fragment_id_photo_home = 2131558849;
    public static final int identity_free_trial_dialog = 2131558850;
    public static final int identity_item_normal_size = 2131558851;
    public static final int identity_item_saved_photo = 2131558852;
    public static final int identity_layout_empty = 2131558853;
    public static final int identity_tip_item = 2131558854;
    public static final int image_frame = 2131558857;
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
     * The ocr_ layouts follow the same rule as the rest: the int is only a key, and the view
     * structure it produces is defined entirely by the matching layout file.
     */
    public static final int ocr_activity_base = 2131559053;
    public static final int ocr_dialog_auto_save_note = 2131559054;
    public static final int ocr_dialog_bind_phone_number = 2131559055;
    public static final int ocr_dialog_loading = 2131559056;
    public static final int ocr_dialog_save_note_success = 2131559057;
    public static final int ocr_free_trial_dialog = 2131559063;
    public static final int ocr_insufficient_dialog = 2131559064;
    /**
     * Six IDs share the ocr_recg_list_item stem; this class only supplies a distinct key for each
     * and holds no logic for choosing which one a list row uses.
     */
    public static final int ocr_recg_list_item = 2131559068;
    public static final int ocr_recg_list_item_identified = 2131559069;
    public static final int ocr_recg_list_item_identify_failed = 2131559070;
    public static final int ocr_recg_list_item_identify_no_content = 2131559071;
    public static final int ocr_recg_list_item_identify_successful = 2131559072;
    public static final int ocr_recg_list_item_identifying = 2131559073;
    public static final int ocr_save_note_dialog = 2131559075;
    public static final int ocr_upgrade_dialog_v2 = 2131559076;
    public static final int preference = 2131559105;
    public static final int preference_category = 2131559106;
    public static final int preference_category_material = 2131559107;
    public static final int preference_dialog_edittext = 2131559108;
    public static final int preference_dropdown = 2131559109;
    public static final int preference_dropdown_material = 2131559110;
    public static final int preference_information = 2131559111;
    public static final int preference_information_material = 2131559112;
    public static final int preference_list_fragment = 2131559113;
    public static final int preference_material = 2131559114;
    public static final int preference_recyclerview = 2131559115;
    public static final int preference_widget_checkbox = 2131559118;
    public static final int preference_widget_seekbar = 2131559119;
    public static final int preference_widget_seekbar_material = 2131559120;
    public static final int preference_widget_switch = 2131559121;
    public static final int preference_widget_switch_compat = 2131559122;
    public static final int select_dialog_item_material = 2131559209;
    public static final int select_dialog_multichoice_material = 2131559210;
    public static final int select_dialog_singlechoice_material = 2131559211;
    /**
     * A new layout needs an ID that the resource table actually holds; a number chosen by hand
     * here would not make the resource exist.
     */
    public static final int support_simple_spinner_dropdown_item = 2131559249;

    /**
     * Private, so no instance can be created from outside; with no other constructor and a final
     * class, nothing can extend it either.
     */
    private R$layout() {
    }
}
