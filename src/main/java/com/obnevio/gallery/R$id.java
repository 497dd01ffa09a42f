/*
 * Maps names to Android resource IDs for views and view tags, with one public static final int per
 * name, so that code elsewhere can refer to an entry by a name such as toolbar instead of a bare
 * number. Each value packs three fields in the form 0xPPTTEEEE: a package byte, a type byte and a
 * 16-bit entry index. Every constant here begins with 0x7F0A. The values rise strictly along the
 * byte-wise order of the names, so no two fields share a value. The class keeps no state and does
 * no work; its numbers only act as keys into the resource table at run time.
 */
package com.obnevio.gallery;

/**
 * The class is final and has a private constructor, so it can be neither extended nor instantiated
 * and is used only through its static fields. Each field is a static final int set from a literal,
 * which Java treats as a constant expression and copies into every class that reads it. Changing a
 * number here therefore has no effect on those readers until they are recompiled as well.
 */
public final class R$id {
    /**
     * Worked split of this first value: 2131361808 is 0x7F0A0010, so the package byte is 0x7F, the
     * type byte is 0x0A and the entry is 0x0010, which is 16. The number is only a key, and the
     * resource table it is looked up in decides what it selects, so it has to agree with that
     * table.
     */
    public static final int accessibility_action_clickable_span = 2131361808;
    public static final int accessibility_custom_action_0 = 2131361809;
    public static final int accessibility_custom_action_1 = 2131361810;
    /**
     * The numeric suffixes sort as text, not as numbers: accessibility_custom_action_1 is
     * 2131361810, _10 follows it at 2131361811, and _2 comes only at 2131361821, after _19. Adding
     * n to the value of accessibility_custom_action_0 therefore does not give the field for suffix
     * n, so each value has to be read from its own field.
     */
    public static final int accessibility_custom_action_10 = 2131361811;
    public static final int accessibility_custom_action_11 = 2131361812;
    public static final int accessibility_custom_action_12 = 2131361813;
    public static final int accessibility_custom_action_13 = 2131361814;
    public static final int accessibility_custom_action_14 = 2131361815;
    public static final int accessibility_custom_action_15 = 2131361816;
    public static final int accessibility_custom_action_16 = 2131361817;
    public static final int accessibility_custom_action_17 = 2131361818;
    public static final int accessibility_custom_action_18 = 2131361819;
    public static final int accessibility_custom_action_19 = 2131361820;
    public static final int accessibility_custom_action_2 = 2131361821;
    public static final int accessibility_custom_action_20 = 2131361822;
    public static final int accessibility_custom_action_21 = 2131361823;
    public static final int accessibility_custom_action_22 = 2131361824;
    public static final int accessibility_custom_action_23 = 2131361825;
    public static final int accessibility_custom_action_24 = 2131361826;
    public static final int accessibility_custom_action_25 = 2131361827;
    public static final int accessibility_custom_action_26 = 2131361828;
    public static final int accessibility_custom_action_27 = 2131361829;
    public static final int accessibility_custom_action_28 = 2131361830;
    public static final int accessibility_custom_action_29 = 2131361831;
    public static final int accessibility_custom_action_3 = 2131361832;
    public static final int accessibility_custom_action_30 = 2131361833;
    public static final int accessibility_custom_action_31 = 2131361834;
    public static final int accessibility_custom_action_4 = 2131361835;
    public static final int accessibility_custom_action_5 = 2131361836;
    public static final int accessibility_custom_action_6 = 2131361837;
    public static final int accessibility_custom_action_7 = 2131361838;
    public static final int accessibility_custom_action_8 = 2131361839;
    /**
     * Suffixes 0 to 31 give thirty-two fields. Because of the text sort, the highest value among
     * them belongs to this one, suffix 9 at 2131361840 (entry 0x0030), not to suffix 31 at
     * 2131361834.
     */
    public static final int accessibility_custom_action_9 = 2131361840;
    /**
     * The values are not contiguous: 2131361840 is followed by 2131361849, which leaves entries
     * 0x0031 to 0x0038 without a field in this class. Code must not step from one ID to the next
     * by adding one.
     */
    public static final int action0 = 2131361849;
    public static final int action_bar = 2131361850;
    public static final int action_bar_activity_content = 2131361851;
    public static final int action_bar_container = 2131361852;
    public static final int action_bar_root = 2131361853;
    public static final int action_bar_spinner = 2131361854;
    public static final int action_bar_subtitle = 2131361855;
    public static final int action_bar_title = 2131361856;
    public static final int action_container = 2131361859;
    public static final int action_context_bar = 2131361860;
    public static final int action_divider = 2131361861;
    public static final int action_image = 2131361863;
    public static final int action_menu_divider = 2131361864;
    public static final int action_menu_presenter = 2131361865;
    public static final int action_mode_bar = 2131361866;
    public static final int action_mode_bar_stub = 2131361867;
    public static final int action_mode_close_button = 2131361868;
    public static final int action_text = 2131361873;
    public static final int actions = 2131361874;
    public static final int activity_chooser_view_content = 2131361877;
    public static final int add = 2131361886;
    /**
     * The album_ names from here to album_toolbar hold twelve consecutive values, 2131361905 to
     * 2131361916, entries 0x0071 to 0x007C. A misspelled reference to any of them is a compile
     * error, not a wrong ID.
     */
    public static final int album_folder_list = 2131361905;
    public static final int album_footer_btn_preview = 2131361906;
    public static final int album_footer_btn_switch = 2131361907;
    public static final int album_item_check_box = 2131361908;
    public static final int album_item_imge = 2131361909;
    public static final int album_item_layout = 2131361910;
    public static final int album_loading_layout = 2131361911;
    public static final int album_menu_finish = 2131361912;
    public static final int album_progress_bar = 2131361913;
    public static final int album_recycler_view = 2131361914;
    public static final int album_sheet_bottom = 2131361915;
    public static final int album_toolbar = 2131361916;
    /**
     * alertTitle follows album_toolbar because the order compares characters by their codes: the
     * 'b' in album comes before the 'e' in alert. Further down, the same rule puts uppercase
     * letters ahead of the underscore.
     */
    public static final int alertTitle = 2131361917;
    public static final int alignBounds = 2131361918;
    public static final int alignMargins = 2131361919;
    /**
     * Between alignMargins at 2131361919 and async at 2131362321 the values jump by 402, so the
     * distance between two IDs says nothing about how many names lie between them.
     */
    public static final int async = 2131362321;
    public static final int auto = 2131362330;
    public static final int base_layout = 2131362359;
    public static final int bg_permission_explain_layer = 2131362373;
    public static final int blocking = 2131362384;
    public static final int bottom = 2131362392;
    public static final int btn_open_with_yxbj = 2131362436;
    public static final int btn_save_text_and_image = 2131362442;
    public static final int btn_save_text_only = 2131362443;
    public static final int buttonPanel = 2131362469;
    public static final int cancel_action = 2131362503;
    public static final int center = 2131362545;
    public static final int checkbox = 2131362565;
    public static final int chronometer = 2131362571;
    public static final int container = 2131362664;
    public static final int content = 2131362676;
    public static final int contentPanel = 2131362678;
    public static final int coordinator = 2131362702;
    public static final int custom = 2131362748;
    public static final int customPanel = 2131362750;
    public static final int date_picker_dialog = 2131362778;
    public static final int decor_content_parent = 2131362781;
    public static final int default_activity_button = 2131362783;
    public static final int design_bottom_sheet = 2131362805;
    public static final int design_menu_item_action_area = 2131362806;
    public static final int design_menu_item_action_area_stub = 2131362807;
    public static final int design_menu_item_text = 2131362808;
    public static final int design_navigation_view = 2131362809;
    public static final int dialog_button = 2131362812;
    public static final int edit_query = 2131362875;
    public static final int end = 2131362921;
    public static final int end_padder = 2131362922;
    public static final int expand_activities_button = 2131362963;
    public static final int expanded_menu = 2131362965;
    public static final int fill = 2131362991;
    public static final int filled = 2131362997;
    public static final int fixed = 2131363017;
    public static final int forever = 2131363028;
    public static final int fragment_container = 2131363033;
    public static final int fragment_container_view_tag = 2131363034;
    public static final int free_trial_close = 2131363036;
    public static final int free_trial_continue = 2131363037;
    public static final int free_trial_desc = 2131363038;
    public static final int free_trial_icon = 2131363039;
    public static final int free_trial_tip = 2131363045;
    public static final int free_trial_upgrade = 2131363047;
    public static final int ghost_view = 2131363062;
    public static final int glide_custom_view_target_tag = 2131363063;
    public static final int gone = 2131363067;
    public static final int group_divider = 2131363075;
    public static final int home = 2131363112;
    public static final int horizontal = 2131363140;
    public static final int icon = 2131363147;
    public static final int icon_group = 2131363151;
    public static final int identify_failed_container = 2131363154;
    public static final int identify_no_content_container = 2131363155;
    public static final int image = 2131363171;
    public static final int info = 2131363190;
    public static final int insufficient_cancel = 2131363203;
    public static final int insufficient_desc = 2131363204;
    public static final int insufficient_tip = 2131363205;
    public static final int insufficient_upgrade = 2131363206;
    public static final int invisible = 2131363211;
    public static final int italic = 2131363214;
    public static final int item_touch_helper_previous_elevation = 2131363243;
    public static final int iv_gallery_preview_image = 2131363284;
    public static final int labeled = 2131363323;
    public static final int largeLabel = 2131363364;
    public static final int left = 2131363375;
    public static final int line1 = 2131363391;
    public static final int line3 = 2131363392;
    public static final int listMode = 2131363401;
    public static final int list_item = 2131363406;
    public static final int masked = 2131363476;
    public static final int media_actions = 2131363478;
    public static final int message = 2131363487;
    public static final int mini = 2131363496;
    public static final int mtrl_child_content_container = 2131363535;
    public static final int mtrl_internal_children_alpha_tag = 2131363536;
    public static final int multiply = 2131363538;
    public static final int navigation_header_container = 2131363556;
    public static final int negative_button = 2131363568;
    public static final int none = 2131363600;
    public static final int normal = 2131363601;
    public static final int notification_background = 2131363660;
    public static final int notification_main_column = 2131363661;
    public static final int notification_main_column_container = 2131363662;
    /**
     * The ocr_ fields run from 2131363682 to 2131363686 without a gap and then skip to 2131363694,
     * so names that share a prefix do not always have neighbouring values.
     */
    public static final int ocr_bind_phone_btn_bind = 2131363682;
    public static final int ocr_bind_phone_btn_cancel = 2131363683;
    public static final int ocr_bind_phone_toolbar = 2131363684;
    public static final int ocr_btn_retry = 2131363685;
    public static final int ocr_content_et = 2131363686;
    public static final int ocr_item_identifying_container = 2131363694;
    public static final int ocr_loading_img = 2131363697;
    public static final int ocr_num_text = 2131363698;
    public static final int ocr_save_note_success_btn_back = 2131363700;
    public static final int ocr_save_note_success_btn_complete = 2131363701;
    public static final int ocr_save_note_success_desc = 2131363702;
    public static final int ocr_save_note_success_toolbar = 2131363703;
    public static final int outline = 2131363751;
    public static final int packed = 2131363756;
    public static final int parallax = 2131363765;
    public static final int parent = 2131363766;
    public static final int parentPanel = 2131363767;
    public static final int parent_matrix = 2131363768;
    public static final int percent = 2131363852;
    public static final int pin = 2131363867;
    public static final int positive_button = 2131363892;
    public static final int preview_footer_btn_select = 2131363920;
    public static final int preview_sheet_bottom = 2131363922;
    public static final int preview_toolbar = 2131363923;
    public static final int preview_toolbar_btn_finish = 2131363924;
    public static final int preview_view_pager = 2131363925;
    public static final int progress_circular = 2131363958;
    public static final int progress_horizontal = 2131363960;
    public static final int radio = 2131364037;
    public static final int rb_gallery_preview_check = 2131364041;
    public static final int right = 2131364141;
    public static final int right_icon = 2131364143;
    public static final int right_side = 2131364149;
    public static final int save_image_matrix = 2131364206;
    public static final int save_non_transition_alpha = 2131364207;
    public static final int save_scale_type = 2131364208;
    public static final int saved_to_yxbj = 2131364213;
    public static final int screen = 2131364234;
    /**
     * scrollIndicatorDown, scrollIndicatorUp, scrollView and scroll_view hold 2131364237,
     * 2131364238, 2131364239 and 2131364241. Names that differ only in case or in an underscore
     * are separate IDs, so writing scroll_view where scrollView was meant selects a different
     * entry. scrollView sorts ahead of scroll_view because 'V' has a lower code than '_'.
     */
    public static final int scrollIndicatorDown = 2131364237;
    public static final int scrollIndicatorUp = 2131364238;
    public static final int scrollView = 2131364239;
    public static final int scroll_view = 2131364241;
    public static final int scrollable = 2131364244;
    public static final int search_badge = 2131364249;
    public static final int search_bar = 2131364250;
    public static final int search_button = 2131364252;
    public static final int search_close_btn = 2131364254;
    public static final int search_edit_frame = 2131364255;
    public static final int search_go_btn = 2131364257;
    public static final int search_mag_icon = 2131364264;
    public static final int search_plate = 2131364266;
    public static final int search_src_text = 2131364268;
    public static final int search_voice_btn = 2131364275;
    public static final int select_dialog_listview = 2131364288;
    public static final int selected = 2131364293;
    public static final int shortcut = 2131364321;
    public static final int smallLabel = 2131364377;
    public static final int snackbar_action = 2131364391;
    public static final int snackbar_text = 2131364392;
    public static final int spacer = 2131364404;
    public static final int split_action_bar = 2131364412;
    public static final int spread = 2131364416;
    public static final int spread_inside = 2131364417;
    public static final int src_atop = 2131364418;
    public static final int src_in = 2131364419;
    public static final int src_over = 2131364420;
    public static final int start = 2131364434;
    public static final int status_bar_latest_event_content = 2131364440;
    public static final int stretch = 2131364444;
    public static final int submenuarrow = 2131364457;
    public static final int submit_area = 2131364459;
    public static final int tabMode = 2131364499;
    /**
     * The four tag_accessibility_ fields take the consecutive values 2131364508 to 2131364511, and
     * the next tag_ field jumps to 2131364527.
     */
    public static final int tag_accessibility_actions = 2131364508;
    public static final int tag_accessibility_clickable_spans = 2131364509;
    public static final int tag_accessibility_heading = 2131364510;
    public static final int tag_accessibility_pane_title = 2131364511;
    public static final int tag_screen_reader_focusable = 2131364527;
    public static final int tag_transition_group = 2131364531;
    public static final int tag_unhandled_key_event_manager = 2131364532;
    public static final int tag_unhandled_key_listeners = 2131364533;
    public static final int text = 2131364543;
    public static final int text2 = 2131364544;
    public static final int textSpacerNoButtons = 2131364546;
    public static final int textSpacerNoTitle = 2131364547;
    public static final int text_input_password_toggle = 2131364559;
    public static final int textinput_counter = 2131364564;
    public static final int textinput_error = 2131364565;
    public static final int textinput_helper_text = 2131364566;
    public static final int time = 2131364583;
    public static final int title = 2131364599;
    public static final int titleDividerNoCustom = 2131364601;
    public static final int title_template = 2131364609;
    public static final int toolbar = 2131364619;
    public static final int top = 2131364628;
    public static final int topPanel = 2131364629;
    public static final int touch_outside = 2131364643;
    public static final int transition_current_scene = 2131364670;
    public static final int transition_layout_save = 2131364671;
    public static final int transition_position = 2131364672;
    public static final int transition_scene_layoutid_cache = 2131364673;
    public static final int transition_transform = 2131364674;
    /**
     * tv_gallery_preview_title is 2131364775, which is 101 above transition_transform at
     * 2131364674, another stretch of entries with no field in this class.
     */
    public static final int tv_gallery_preview_title = 2131364775;
    public static final int tv_ocr_fail_tips = 2131364806;
    public static final int tv_permission_explain = 2131364814;
    public static final int tv_permission_title = 2131364815;
    public static final int two_buttons = 2131364886;
    public static final int uniform = 2131364904;
    public static final int unlabeled = 2131364906;
    public static final int up = 2131364909;
    public static final int upgrade_close = 2131364915;
    public static final int upgrade_desc = 2131364916;
    public static final int upgrade_icon = 2131364917;
    public static final int upgrade_tip = 2131364919;
    public static final int upgrade_upgrade = 2131364920;
    public static final int vertical = 2131364938;
    public static final int view_offset_helper = 2131364944;
    public static final int visible = 2131364958;
    public static final int visible_removing_fragment_view_tag = 2131364959;
    public static final int wrap = 2131364998;
    /**
     * wrap_content has the highest value in the class, 2131364999, or 0x7F0A0C87, entry 3207. The
     * entries here therefore span 0x0010 to 0x0C87, well inside the 16 bits the format reserves.
     * Every value is a positive Java int, because a top byte of 0x7F leaves the sign bit clear.
     */
    public static final int wrap_content = 2131364999;

    /**
     * This is the only constructor, private and empty. Nothing in the class calls it, and outside
     * code cannot, so no R$id object exists.
     */
    private R$id() {
    }
}
