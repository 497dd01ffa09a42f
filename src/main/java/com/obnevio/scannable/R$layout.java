/*
 * Maps 917 names to distinct int constants and holds nothing else: there are no methods, no
 * mutable state and no order of calls to keep. Every value shares the upper half 0x7f0d, and its
 * lower half equals the field's position in the list, counting from 0x0000 for the first
 * declaration to 0x0394 for the last. Other code reads a field by name and passes the int on. Each
 * field is a static final int set from a literal, so Java treats it as a constant variable, and a
 * reader gets the number itself rather than a lookup.
 */
package com.obnevio.scannable;

/**
 * The class is final and its only constructor is private, so it cannot be subclassed or
 * instantiated from another class. Every field is therefore reached statically, as R$layout.name.
 * Nothing in the class changes after it is loaded, so every reader sees the same values no matter
 * when or where it reads them.
 */
public final class R$layout {
  /**
   * First entry, with lower half 0x0000, so its value is exactly 0x7f0d0000. In decimal that is
   * 2131558400, because 0x7f0d is 32525 and 32525 times 65536 is 2131558400. Every later field
   * adds one, so subtracting this value from any other field gives that field's zero-based
   * position. For the last field, 0x7f0d0394 minus 0x7f0d0000 gives 916.
   */
  public static final int ab_nb_share_button = 0x7f0d0000;

  /**
   * The rule is value = 0x7f0d0000 + position, with positions counted from zero in declaration
   * order. Masking with 0xFFFF recovers the position, here 1, and shifting right by 16 recovers
   * 0x7f0d. The two halves never interfere, because no position in this class comes near 0x10000.
   */
  public static final int ab_save_button_green = 0x7f0d0001;

  public static final int ab_title = 0x7f0d0002;

  /**
   * Each field is a constant variable, so it can serve as a case label in a switch over an int. A
   * switch that held two labels with the same value would not compile. The one-step spacing means
   * no two fields here share a value, so any mix of them can appear as labels in the same switch.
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

  /**
   * Here the lower half carries for the first time: 0x000f (15) is followed by 0x0010 (16). Hex
   * digits run 0 to 9 and then a to f before carrying, which is why the fields just above read
   * 0x000a through 0x000f. The position still equals the number of fields declared above this one,
   * which is 16.
   */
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
   * The values are plain literals, so nothing renumbers itself. Inserting a new field here forces
   * one of two outcomes: the new field repeats a neighbour's value, or every later literal must
   * move up by one. For example, giving a new field 0x7f0d0020 would make it equal to
   * account_picker_item below, and code comparing ids could no longer tell the two apart.
   */
  public static final int account_picker = 0x7f0d001f;

  public static final int account_picker_item = 0x7f0d0020;

  public static final int account_picker_short = 0x7f0d0021;

  public static final int account_picker_short_item = 0x7f0d0022;

  public static final int account_spinner_item_business_dropdown = 0x7f0d0023;

  public static final int account_spinner_item_business_quick_note = 0x7f0d0024;

  public static final int account_spinner_item_personal_dropdown = 0x7f0d0025;

  public static final int account_spinner_item_personal_quick_note = 0x7f0d0026;

  public static final int actionmode_view_stub = 0x7f0d0027;

  public static final int activity_card_coupon_package = 0x7f0d0028;

  public static final int activity_card_coupon_usage_rules = 0x7f0d0029;

  public static final int activity_crop_idscan = 0x7f0d002a;

  public static final int activity_crop_magic = 0x7f0d002b;

  public static final int activity_crop_translate_ocr = 0x7f0d002c;

  public static final int activity_endisable_service = 0x7f0d002d;

  public static final int activity_evernote_banners_qa = 0x7f0d002e;

  public static final int activity_idscan_camera = 0x7f0d002f;

  public static final int activity_linkedin_auth = 0x7f0d0030;

  public static final int activity_login_wechat_create_account = 0x7f0d0031;

  /**
   * Position 50, since 0x32 = 3*16 + 2. Reading this field does not load or initialize R$layout.
   * Java lets code use a constant variable without triggering class initialization, because the
   * value 0x7f0d0032 is already written into the reader's own code.
   */
  public static final int activity_main = 0x7f0d0032;

  public static final int activity_more_equity_v2 = 0x7f0d0033;

  public static final int activity_notebook = 0x7f0d0034;

  public static final int activity_payment = 0x7f0d0035;

  public static final int activity_pdf = 0x7f0d0036;

  public static final int activity_permission_explanation = 0x7f0d0037;

  public static final int activity_preferences = 0x7f0d0038;

  public static final int activity_preview_aggregation = 0x7f0d0039;

  public static final int activity_preview_search = 0x7f0d003a;

  public static final int activity_privacy = 0x7f0d003b;

  public static final int activity_redesign_my_message = 0x7f0d003c;

  public static final int activity_renewal = 0x7f0d003d;

  public static final int activity_scanner_discount_offer = 0x7f0d003e;

  /**
   * Position 63 = 0x3f, the last value before the lower half reaches 0x40. To turn any id into its
   * position by hand, read its last four hex digits as a number: here 3*16 + 15 = 63, which
   * matches the 63 declarations above this one.
   */
  public static final int activity_tier_carousel_combined = 0x7f0d003f;

  public static final int activity_tier_carousel_landing = 0x7f0d0040;

  public static final int activity_tier_carousel_selection = 0x7f0d0041;

  public static final int activity_tool_page = 0x7f0d0042;

  public static final int activity_tool_page_camera = 0x7f0d0043;

  public static final int activity_tool_page_guideline = 0x7f0d0044;

  public static final int activity_toolbar_base = 0x7f0d0045;

  public static final int activity_translate_result = 0x7f0d0046;

  public static final int activity_uribroker = 0x7f0d0047;

  public static final int advanced_search_layout = 0x7f0d0048;

  public static final int advanced_search_list_header = 0x7f0d0049;

  public static final int advanced_search_list_item = 0x7f0d004a;

  public static final int album_activity = 0x7f0d004b;

  public static final int album_content_album = 0x7f0d004c;

  public static final int album_dialog_folder = 0x7f0d004d;

  public static final int album_dialog_folder_item = 0x7f0d004e;

  public static final int album_item_all_files = 0x7f0d004f;

  public static final int album_preview_activity = 0x7f0d0050;

  public static final int alert_dialog_holo = 0x7f0d0051;

  public static final int amsc_activity_about = 0x7f0d0052;

  public static final int amsc_activity_annotate = 0x7f0d0053;

  public static final int amsc_activity_annotate_bottom_tab = 0x7f0d0054;

  public static final int amsc_activity_certificate_result_edit = 0x7f0d0055;

  public static final int amsc_activity_convert_history = 0x7f0d0056;

  public static final int amsc_activity_convert_preview = 0x7f0d0057;

  public static final int amsc_activity_crop = 0x7f0d0058;

  /**
   * The trailing digit belongs to the identifier only and plays no part in the value, which still
   * comes from position 89 (0x59 = 5*16 + 9). Java identifiers may contain digits anywhere except
   * the first character. That is why this name and simple_list_item_1 are valid field names.
   */
  public static final int amsc_activity_crop_1 = 0x7f0d0059;

  public static final int amsc_activity_crop_bottom_tab = 0x7f0d005a;

  public static final int amsc_activity_crop_magic_bottom_tab = 0x7f0d005b;

  public static final int amsc_activity_crop_translate_bottom_tab = 0x7f0d005c;

  public static final int amsc_activity_detail_puzzle_image = 0x7f0d005d;

  public static final int amsc_activity_esignature = 0x7f0d005e;

  public static final int amsc_activity_export_pdf = 0x7f0d005f;

  public static final int amsc_activity_help = 0x7f0d0060;

  public static final int amsc_activity_home = 0x7f0d0061;

  public static final int amsc_activity_indicator_planb = 0x7f0d0062;

  public static final int amsc_activity_interval = 0x7f0d0063;

  public static final int amsc_activity_invoice = 0x7f0d0064;

  public static final int amsc_activity_legal = 0x7f0d0065;

  public static final int amsc_activity_log = 0x7f0d0066;

  public static final int amsc_activity_magic_camera = 0x7f0d0067;

  public static final int amsc_activity_magic_camera_simple = 0x7f0d0068;

  public static final int amsc_activity_magic_erase_write = 0x7f0d0069;

  public static final int amsc_activity_magic_erase_write_tab = 0x7f0d006a;

  public static final int amsc_activity_magic_extract = 0x7f0d006b;

  public static final int amsc_activity_magic_extract_bottom_tab = 0x7f0d006c;

  public static final int amsc_activity_magic_extract_result_bottom_tab = 0x7f0d006d;

  public static final int amsc_activity_magic_gallery = 0x7f0d006e;

  public static final int amsc_activity_magic_gallery_bottom_tab = 0x7f0d006f;

  public static final int amsc_activity_magic_pic_to_pdf = 0x7f0d0070;

  public static final int amsc_activity_magic_puzzle = 0x7f0d0071;

  public static final int amsc_activity_magic_puzzle_bottom_tab = 0x7f0d0072;

  public static final int amsc_activity_magic_translate_result_bottom_tab = 0x7f0d0073;

  public static final int amsc_activity_material_dialog = 0x7f0d0074;

  public static final int amsc_activity_mine = 0x7f0d0075;

  public static final int amsc_activity_passcode = 0x7f0d0076;

  public static final int amsc_activity_pdf_ai = 0x7f0d0077;

  public static final int amsc_activity_permission = 0x7f0d0078;

  public static final int amsc_activity_permission_detail = 0x7f0d0079;

  public static final int amsc_activity_profile = 0x7f0d007a;

  public static final int amsc_activity_rename = 0x7f0d007b;

  public static final int amsc_activity_scan_esignature = 0x7f0d007c;

  /**
   * Ids sort in the same order as the declarations, because the lower half grows by one per field
   * and the upper half is fixed. This one, at position 125, is greater than every field above it
   * and less than every field below it. Sorting any set of these ids in ascending order therefore
   * puts them back in declaration order.
   */
  public static final int amsc_activity_setting_account = 0x7f0d007d;

  public static final int amsc_activity_setting_pdf = 0x7f0d007e;

  public static final int amsc_activity_share = 0x7f0d007f;

  public static final int amsc_activity_sort = 0x7f0d0080;

  public static final int amsc_activity_table_ocr_result = 0x7f0d0081;

  public static final int amsc_activity_watermark = 0x7f0d0082;

  public static final int amsc_annotate_select = 0x7f0d0083;

  public static final int amsc_annotate_select_item = 0x7f0d0084;

  public static final int amsc_callback_expired_dialog = 0x7f0d0085;

  public static final int amsc_camera_permission_dialog = 0x7f0d0086;

  public static final int amsc_convert_fragment_export = 0x7f0d0087;

  public static final int amsc_dialog_convert_format = 0x7f0d0088;

  public static final int amsc_dialog_document_sort_order = 0x7f0d0089;

  public static final int amsc_dialog_export_success = 0x7f0d008a;

  public static final int amsc_dialog_file_type = 0x7f0d008b;

  public static final int amsc_dialog_import_pdf = 0x7f0d008c;

  public static final int amsc_dialog_logout = 0x7f0d008d;

  public static final int amsc_dialog_more_operation = 0x7f0d008e;

  public static final int amsc_dialog_puzzle_exit = 0x7f0d008f;

  public static final int amsc_dialog_puzzle_page_size = 0x7f0d0090;

  public static final int amsc_dialog_puzzle_page_template = 0x7f0d0091;

  public static final int amsc_dialog_tool_page_add_image = 0x7f0d0092;

  public static final int amsc_exceed_limit_dialog = 0x7f0d0093;

  public static final int amsc_file_type_item = 0x7f0d0094;

  public static final int amsc_fragment_auto_capture = 0x7f0d0095;

  public static final int amsc_fragment_camera_actions = 0x7f0d0096;

  public static final int amsc_fragment_camera_actions_simple = 0x7f0d0097;

  public static final int amsc_fragment_capture_hint = 0x7f0d0098;

  public static final int amsc_fragment_certificate_result_edit = 0x7f0d0099;

  public static final int amsc_fragment_change_image_mode = 0x7f0d009a;

  public static final int amsc_fragment_export = 0x7f0d009b;

  public static final int amsc_fragment_export_channel = 0x7f0d009c;

  public static final int amsc_fragment_export_pdf = 0x7f0d009d;

  /**
   * These values lie far outside the -128 to 127 range that Integer.valueOf is required to cache.
   * When one of these ids is boxed, for example as a map key, two boxed copies of 0x7f0d009e may
   * be different objects. Compare boxed ids with equals, or unbox them first; do not use ==.
   */
  public static final int amsc_fragment_export_test_b = 0x7f0d009e;

  public static final int amsc_fragment_gallery_cert_edit_toolbar = 0x7f0d009f;

  public static final int amsc_fragment_gallery_empty_state = 0x7f0d00a0;

  public static final int amsc_fragment_gallery_list = 0x7f0d00a1;

  public static final int amsc_fragment_gallery_toolbar = 0x7f0d00a2;

  public static final int amsc_fragment_home_table_ocr = 0x7f0d00a3;

  public static final int amsc_fragment_home_translate_ocr = 0x7f0d00a4;

  public static final int amsc_fragment_image_mode_picker = 0x7f0d00a5;

  public static final int amsc_fragment_image_mode_picker_item = 0x7f0d00a6;

  public static final int amsc_fragment_indicator_one_planb = 0x7f0d00a7;

  public static final int amsc_fragment_indicator_three_planb = 0x7f0d00a8;

  public static final int amsc_fragment_indicator_two_planb = 0x7f0d00a9;

  public static final int amsc_fragment_magic_share = 0x7f0d00aa;

  public static final int amsc_fragment_magic_tray = 0x7f0d00ab;

  public static final int amsc_fragment_pdf_ai = 0x7f0d00ac;

  public static final int amsc_fragment_pdf_convert = 0x7f0d00ad;

  public static final int amsc_fragment_preview_begin_ids = 0x7f0d00ae;

  public static final int amsc_fragment_preview_type = 0x7f0d00af;

  public static final int amsc_fragment_puzzle_image = 0x7f0d00b0;

  public static final int amsc_fragment_rotate_image = 0x7f0d00b1;

  public static final int amsc_fragment_select_notebook = 0x7f0d00b2;

  public static final int amsc_fragment_share_channel = 0x7f0d00b3;

  public static final int amsc_fragment_share_magic = 0x7f0d00b4;

  public static final int amsc_fragment_share_type = 0x7f0d00b5;

  public static final int amsc_fragment_sony = 0x7f0d00b6;

  public static final int amsc_fragment_table_ocr_preview_excel = 0x7f0d00b7;

  public static final int amsc_fragment_table_ocr_preview_image = 0x7f0d00b8;

  public static final int amsc_fragment_to_convert_list = 0x7f0d00b9;

  public static final int amsc_fragment_tray_simple = 0x7f0d00ba;

  public static final int amsc_free_trial_dialog = 0x7f0d00bb;

  public static final int amsc_guide_puzzle_image_operation = 0x7f0d00bc;

  public static final int amsc_guide_puzzle_page_template = 0x7f0d00bd;

  public static final int amsc_guide_step = 0x7f0d00be;

  public static final int amsc_help_network_error = 0x7f0d00bf;

  public static final int amsc_home_promotion_dialog = 0x7f0d00c0;

  public static final int amsc_idscan_flash_popup_window = 0x7f0d00c1;

  public static final int amsc_idscan_home_item = 0x7f0d00c2;

  public static final int amsc_insufficient_dialog = 0x7f0d00c3;

  public static final int amsc_item_arrow_right = 0x7f0d00c4;

  public static final int amsc_item_esignature_color = 0x7f0d00c5;

  public static final int amsc_item_esignature_image = 0x7f0d00c6;

  public static final int amsc_item_permission = 0x7f0d00c7;

  public static final int amsc_item_preview_ids = 0x7f0d00c8;

  public static final int amsc_item_preview_type = 0x7f0d00c9;

  public static final int amsc_item_puzzle_page_size = 0x7f0d00ca;

  public static final int amsc_item_puzzle_template = 0x7f0d00cb;

  public static final int amsc_item_switch_button = 0x7f0d00cc;

  /**
   * Position 205 = 0xcd (12*16 + 13), so the full value is 2131558400 + 205 = 2131558605. The top
   * bit of 0x7f0d0000 is clear, so every value in this class is a positive int. Signed comparisons
   * and sorting of these ids give the same result as unsigned ones.
   */
  public static final int amsc_landing_one_click_login = 0x7f0d00cd;

  public static final int amsc_layout_certificate_result_multi_page = 0x7f0d00ce;

  public static final int amsc_layout_certificate_result_one_page = 0x7f0d00cf;

  public static final int amsc_layout_document_list_empty = 0x7f0d00d0;

  public static final int amsc_layout_magic_share_qr_code = 0x7f0d00d1;

  public static final int amsc_layout_normal_empty = 0x7f0d00d2;

  public static final int amsc_list_item_erase_write_fail = 0x7f0d00d3;

  public static final int amsc_list_item_erase_write_free = 0x7f0d00d4;

  public static final int amsc_list_item_erase_write_loading = 0x7f0d00d5;

  public static final int amsc_list_item_export = 0x7f0d00d6;

  public static final int amsc_list_item_export_center = 0x7f0d00d7;

  public static final int amsc_list_item_gallery = 0x7f0d00d8;

  public static final int amsc_list_item_gallery_add = 0x7f0d00d9;

  public static final int amsc_list_item_preview = 0x7f0d00da;

  public static final int amsc_list_item_recent_file = 0x7f0d00db;

  public static final int amsc_list_item_share = 0x7f0d00dc;

  public static final int amsc_list_item_share_center = 0x7f0d00dd;

  public static final int amsc_list_item_sort = 0x7f0d00de;

  public static final int amsc_magic_export_format_choose = 0x7f0d00df;

  public static final int amsc_menu_esignature = 0x7f0d00e0;

  /**
   * Ids are compared as plain ints, so two fields have the same id only if they are the same
   * declaration. This one, at position 225, differs by exactly one from each neighbour:
   * amsc_menu_esignature is 224 and amsc_notebook_type is 226.
   */
  public static final int amsc_new_upgrade_dialog = 0x7f0d00e1;

  public static final int amsc_notebook_type = 0x7f0d00e2;

  public static final int amsc_pdf_exceed_advanced_dialog = 0x7f0d00e3;

  public static final int amsc_puzzle_item_page = 0x7f0d00e4;

  public static final int amsc_scanner_files_activity = 0x7f0d00e5;

  public static final int amsc_scanner_files_top = 0x7f0d00e6;

  public static final int amsc_select_nb_item = 0x7f0d00e7;

  public static final int amsc_select_nb_item_header = 0x7f0d00e8;

  public static final int amsc_select_notebook_toolbar = 0x7f0d00e9;

  public static final int amsc_splash_screen = 0x7f0d00ea;

  public static final int amsc_upgrade_dialog = 0x7f0d00eb;

  public static final int app_select_notebook_toolbar = 0x7f0d00ec;

  public static final int app_update_activity = 0x7f0d00ed;

  public static final int ask_sso_layout = 0x7f0d00ee;

  public static final int attachment_recipient_item = 0x7f0d00ef;

  public static final int audio_player = 0x7f0d00f0;

  public static final int bob_landing_layout = 0x7f0d00f1;

  public static final int bob_landing_visual_cleanup = 0x7f0d00f2;

  public static final int bottom_static_banner_layout = 0x7f0d00f3;

  public static final int browser_actions_context_menu_page = 0x7f0d00f4;

  public static final int browser_actions_context_menu_row = 0x7f0d00f5;

  public static final int bubble_field = 0x7f0d00f6;

  public static final int bubble_item = 0x7f0d00f7;

  public static final int bubble_item_add = 0x7f0d00f8;

  public static final int bubble_item_contact = 0x7f0d00f9;

  public static final int bubble_item_contact_new = 0x7f0d00fa;

  public static final int bullet_richtext_view = 0x7f0d00fb;

  public static final int business_cards_preference_fragment = 0x7f0d00fc;

  /**
   * Position 253, three fields before the lower half grows past one byte: 0x00fd, 0x00fe, 0x00ff,
   * then 0x0100. Code that kept only the low byte (value & 0xFF) would give this field and
   * landing_registration_fragment_v7 (0x1fd) the same number. The full 16-bit lower half is needed
   * to tell entries apart.
   */
  public static final int cam_activity_camera = 0x7f0d00fd;

  public static final int canvas_activity = 0x7f0d00fe;

  public static final int card_item_layout = 0x7f0d00ff;

  /**
   * Position 256, written 0x0100, is the first value whose lower half needs more than one byte.
   * The step from the previous field is still exactly one, since 0x00ff + 1 = 0x0100, so the
   * one-per-field rule holds across the carry.
   */
  public static final int cardscan_activity_card_scan = 0x7f0d0100;

  public static final int cardscan_editor = 0x7f0d0101;

  public static final int cardscan_editor_item = 0x7f0d0102;

  public static final int cardscan_fragment_card_scan = 0x7f0d0103;

  public static final int cardscan_fragment_linkedin_auth = 0x7f0d0104;

  public static final int cardscan_viewer_item = 0x7f0d0105;

  public static final int cardscan_viewer_item_linkedin = 0x7f0d0106;

  public static final int cardscan_viewer_item_name = 0x7f0d0107;

  public static final int ce_activity_save_as_template = 0x7f0d0108;

  public static final int ce_command_dialog = 0x7f0d0109;

  public static final int ce_form_dialog_text_input = 0x7f0d010a;

  public static final int ce_form_dialog_warning_text = 0x7f0d010b;

  public static final int ce_new_note_layout = 0x7f0d010c;

  public static final int ce_new_note_layout_tablet = 0x7f0d010d;

  public static final int ce_new_note_webview = 0x7f0d010e;

  public static final int claim_contact = 0x7f0d010f;

  public static final int claim_contact_tablet = 0x7f0d0110;

  public static final int claim_tablet_drawer_land = 0x7f0d0111;

  public static final int claim_tablet_drawer_port = 0x7f0d0112;

  public static final int cloud_downloading_dialog = 0x7f0d0113;

  public static final int collect_activity_gallery = 0x7f0d0114;

  public static final int collect_fragment_bottom_bar = 0x7f0d0115;

  public static final int collect_fragment_fle = 0x7f0d0116;

  public static final int collect_fragment_gallery = 0x7f0d0117;

  public static final int collect_fragment_title = 0x7f0d0118;

  public static final int collect_gallery_full_screen = 0x7f0d0119;

  public static final int collect_gallery_full_screen_item = 0x7f0d011a;

  public static final int collect_gallery_item = 0x7f0d011b;

  public static final int comm_engine_message_activity = 0x7f0d011c;

  public static final int comm_engine_message_banner_view = 0x7f0d011d;

  public static final int comm_engine_message_fragment = 0x7f0d011e;

  public static final int common_payment_layout = 0x7f0d011f;

  public static final int confirm_email_dialog_layout = 0x7f0d0120;

  public static final int context_card = 0x7f0d0121;

  public static final int context_education_card = 0x7f0d0122;

  public static final int context_education_dialog = 0x7f0d0123;

  public static final int context_preference_fragment = 0x7f0d0124;

  public static final int context_subscribe_for_more_view = 0x7f0d0125;

  public static final int context_upsell_view = 0x7f0d0126;

  public static final int crash_dialog = 0x7f0d0127;

  public static final int crop_done_bar = 0x7f0d0128;

  /**
   * The distance between two fields is the difference of their values. This one minus
   * cardscan_activity_card_scan gives 0x129 - 0x100 = 41. That is the number of declarations from
   * that field down to this one, counting this one but not the starting field.
   */
  public static final int crop_image_activity = 0x7f0d0129;

  public static final int crop_image_view = 0x7f0d012a;

  public static final int custom_dialog = 0x7f0d012b;

  public static final int custom_dialog_layout = 0x7f0d012c;

  public static final int custom_notification_layout = 0x7f0d012d;

  public static final int date_page_layout = 0x7f0d012e;

  public static final int date_picker_dialog_layout = 0x7f0d012f;

  public static final int date_time_picker_activity = 0x7f0d0130;

  public static final int days_left_flipper = 0x7f0d0131;

  public static final int decrypt_password_dialog = 0x7f0d0132;

  public static final int default_business_nb = 0x7f0d0133;

  public static final int delete_all_preview_dialog = 0x7f0d0134;

  public static final int delete_notebook_dialog_message = 0x7f0d0135;

  public static final int deprecated_toolbar = 0x7f0d0136;

  public static final int design_bottom_navigation_item = 0x7f0d0137;

  public static final int design_bottom_sheet_dialog = 0x7f0d0138;

  public static final int design_layout_snackbar = 0x7f0d0139;

  public static final int design_layout_snackbar_include = 0x7f0d013a;

  public static final int design_layout_tab_icon = 0x7f0d013b;

  public static final int design_layout_tab_text = 0x7f0d013c;

  public static final int design_menu_item_action_area = 0x7f0d013d;

  public static final int design_navigation_item = 0x7f0d013e;

  public static final int design_navigation_item_header = 0x7f0d013f;

  public static final int design_navigation_item_separator = 0x7f0d0140;

  public static final int design_navigation_item_subheader = 0x7f0d0141;

  public static final int design_navigation_menu = 0x7f0d0142;

  public static final int design_navigation_menu_item = 0x7f0d0143;

  public static final int design_text_input_password_icon = 0x7f0d0144;

  public static final int dialog_c2t_exporting = 0x7f0d0145;

  /**
   * A field is found only by its exact identifier. Renaming it breaks every reference that uses
   * the old name, but the value 0x7f0d0146 (position 326) stays with this declaration whatever it
   * is called. Changing the literal, not the name, is what changes the id other code receives.
   */
  public static final int dialog_loginbindmoblile = 0x7f0d0146;

  public static final int dialog_pdf_watermark = 0x7f0d0147;

  public static final int dialog_privacy = 0x7f0d0148;

  public static final int dialog_save_markup_image = 0x7f0d0149;

  public static final int dialog_share_note = 0x7f0d014a;

  public static final int dialog_sso_create = 0x7f0d014b;

  public static final int dimmed_loading_screen = 0x7f0d014c;

  public static final int doc_search_message_upsell = 0x7f0d014d;

  public static final int doc_search_upsell_layout = 0x7f0d014e;

  public static final int document_fling_animation = 0x7f0d014f;

  public static final int document_plus_arrow = 0x7f0d0150;

  public static final int drawer_frag_account_group_lyt = 0x7f0d0151;

  public static final int drawer_frag_account_switcher = 0x7f0d0152;

  public static final int drawer_frag_child = 0x7f0d0153;

  public static final int drawer_frag_child_tablet = 0x7f0d0154;

  public static final int drawer_frag_group_item = 0x7f0d0155;

  public static final int drawer_frag_group_item_business_notes = 0x7f0d0156;

  public static final int drawer_frag_group_lyt = 0x7f0d0157;

  public static final int drawer_frag_layout = 0x7f0d0158;

  public static final int drawer_frag_switch_item = 0x7f0d0159;

  public static final int drawer_frag_switch_item_tablet = 0x7f0d015a;

  public static final int dummy_padding_list_footer = 0x7f0d015b;

  public static final int edit_tag_dropdown_item = 0x7f0d015c;

  public static final int edit_tag_list_item = 0x7f0d015d;

  public static final int edit_text_container_view = 0x7f0d015e;

  public static final int email_layout = 0x7f0d015f;

  public static final int email_layout_tablet = 0x7f0d0160;

  public static final int email_list_dialog = 0x7f0d0161;

  public static final int email_picker_item = 0x7f0d0162;

  public static final int email_picker_layout = 0x7f0d0163;

  public static final int empty_list_deleted_layout = 0x7f0d0164;

  public static final int empty_list_enable_sso = 0x7f0d0165;

  public static final int empty_list_with_icon = 0x7f0d0166;

  public static final int en_banner = 0x7f0d0167;

  public static final int en_progress = 0x7f0d0168;

  public static final int enmlrepair_dialog = 0x7f0d0169;

  public static final int erase_write_exit_dialog = 0x7f0d016a;

  public static final int erase_write_home_tip_dialog = 0x7f0d016b;

  public static final int everhub_rec_tag_item_layout = 0x7f0d016c;

  /**
   * Position 365 = 0x16d. Because every value is unique, a HashSet<Integer> filled with all fields
   * of this class holds exactly 917 entries. A lookup of any value outside the list, such as
   * 0x7f0d0395 or 0, finds nothing.
   */
  public static final int everhub_tag_item_layout = 0x7f0d016d;

  public static final int everhub_tags = 0x7f0d016e;

  public static final int everhub_topic_list = 0x7f0d016f;

  public static final int everhub_user_survey_dialog = 0x7f0d0170;

  public static final int evernote_new_note_toolbar = 0x7f0d0171;

  public static final int evernote_preference = 0x7f0d0172;

  public static final int evernote_preference_category = 0x7f0d0173;

  public static final int evernote_preference_header_item = 0x7f0d0174;

  public static final int evernote_preference_header_top_item = 0x7f0d0175;

  public static final int evernote_simple_status_bar = 0x7f0d0176;

  public static final int evernote_toolbar = 0x7f0d0177;

  public static final int expand_button = 0x7f0d0178;

  public static final int export_pdf_progress_dialog = 0x7f0d0179;

  public static final int export_resources_item = 0x7f0d017a;

  public static final int expunge_user_verify_account = 0x7f0d017b;

  public static final int expunge_user_verify_binded_phone = 0x7f0d017c;

  public static final int expunge_user_verify_password = 0x7f0d017d;

  public static final int expunge_user_verify_user_info = 0x7f0d017e;

  /**
   * Position 383 = 0x17f (256 + 7*16 + 15). Each field is public, static and final, so any class
   * in any package can read it and none can assign it. An assignment written elsewhere is rejected
   * at compile time; it never changes the shared number.
   */
  public static final int fake_evernote_preferences = 0x7f0d017f;

  public static final int feature_highlight_layout = 0x7f0d0180;

  public static final int feeds_banner_item = 0x7f0d0181;

  public static final int filter_image_choose_filter_layout = 0x7f0d0182;

  public static final int filter_image_common_dialog = 0x7f0d0183;

  public static final int filter_image_filter_item = 0x7f0d0184;

  public static final int filter_image_item = 0x7f0d0185;

  public static final int filter_image_main_activity = 0x7f0d0186;

  public static final int filter_image_preview_item = 0x7f0d0187;

  public static final int filter_image_seekbar_layout = 0x7f0d0188;

  public static final int first_reminder_banner = 0x7f0d0189;

  public static final int first_reminder_custom_layout = 0x7f0d018a;

  public static final int fle_prompt_collect = 0x7f0d018b;

  public static final int formatting_bar_layout = 0x7f0d018c;

  public static final int fragment_context = 0x7f0d018d;

  public static final int fragment_converted_list = 0x7f0d018e;

  public static final int fragment_crop_idscan = 0x7f0d018f;

  public static final int fragment_crop_magic = 0x7f0d0190;

  public static final int fragment_dialog_pdf_saving = 0x7f0d0191;

  public static final int fragment_forgot_password = 0x7f0d0192;

  public static final int fragment_identity_photo_share_bottom = 0x7f0d0193;

  public static final int fragment_magic_rename = 0x7f0d0194;

  public static final int fragment_magic_share_channel = 0x7f0d0195;

  public static final int fragment_magic_share_file_type = 0x7f0d0196;

  public static final int fragment_magic_share_promo = 0x7f0d0197;

  public static final int fragment_magic_water_mark = 0x7f0d0198;

  public static final int fragment_markup_menu = 0x7f0d0199;

  public static final int fragment_pdf_ai_export = 0x7f0d019a;

  public static final int fragment_pdf_navi = 0x7f0d019b;

  public static final int fragment_pdf_render = 0x7f0d019c;

  public static final int fragment_preview_search_history = 0x7f0d019d;

  public static final int fragment_preview_search_result = 0x7f0d019e;

  public static final int fragment_redemption_code = 0x7f0d019f;

  public static final int fragment_search = 0x7f0d01a0;

  public static final int fragment_shell = 0x7f0d01a1;

  public static final int fragment_shell_drawer = 0x7f0d01a2;

  public static final int fragment_shell_drawer_multitab = 0x7f0d01a3;

  public static final int fragment_shell_drawer_tablet = 0x7f0d01a4;

  public static final int fragment_shell_gallery = 0x7f0d01a5;

  public static final int fragment_shell_tablet_gallery = 0x7f0d01a6;

  public static final int fragment_sign_menu = 0x7f0d01a7;

  public static final int fragment_sso_login = 0x7f0d01a8;

  /**
   * Position 425. Splitting the value: 0x7f0d01a9 >>> 16 gives 0x7f0d, and 0x7f0d01a9 & 0xFFFF
   * gives 0x01a9, which is 425. With the top bit clear, >> and >>> give the same result for every
   * field here.
   */
  public static final int free_trials_card = 0x7f0d01a9;

  public static final int free_trials_feature_item = 0x7f0d01aa;

  public static final int free_trials_modal_layout = 0x7f0d01ab;

  public static final int gallery_layout = 0x7f0d01ac;

  public static final int gnome_engine_web_view_activity = 0x7f0d01ad;

  public static final int google_sso_button = 0x7f0d01ae;

  public static final int google_sso_button_visual_cleanup = 0x7f0d01af;

  public static final int help_dialog_new = 0x7f0d01b0;

  public static final int help_dialog_text_only = 0x7f0d01b1;

  public static final int home_page = 0x7f0d01b2;

  public static final int home_page_header = 0x7f0d01b3;

  public static final int home_page_wallpaper_item = 0x7f0d01b4;

  public static final int hr_richtext_view = 0x7f0d01b5;

  public static final int hva_carousel_container = 0x7f0d01b6;

  public static final int hva_carousel_page_fragment = 0x7f0d01b7;

  public static final int hwpush_trans_activity = 0x7f0d01b8;

  public static final int identity_activity_photo_camera = 0x7f0d01b9;

  public static final int identity_activity_photo_confirm = 0x7f0d01ba;

  public static final int identity_activity_saved_photo = 0x7f0d01bb;

  public static final int identity_activity_share = 0x7f0d01bc;

  public static final int identity_activity_web = 0x7f0d01bd;

  public static final int identity_common_dialog = 0x7f0d01be;

  public static final int identity_dialog_privacy = 0x7f0d01bf;

  public static final int identity_dialog_verifying = 0x7f0d01c0;

  public static final int identity_fragment_id_photo_home = 0x7f0d01c1;

  public static final int identity_free_trial_dialog = 0x7f0d01c2;

  public static final int identity_item_normal_size = 0x7f0d01c3;

  public static final int identity_item_saved_photo = 0x7f0d01c4;

  public static final int identity_layout_empty = 0x7f0d01c5;

  public static final int identity_tip_item = 0x7f0d01c6;

  public static final int idscan_camera_exit_dialog = 0x7f0d01c7;

  public static final int idscan_crop_exit_dialog = 0x7f0d01c8;

  public static final int image_frame = 0x7f0d01c9;

  public static final int image_puzzling_dialog = 0x7f0d01ca;

  public static final int include_free_trial_payment_quota = 0x7f0d01cb;

  public static final int include_nux_free_trial_payment_quota = 0x7f0d01cc;

  public static final int include_nux_payment_quota = 0x7f0d01cd;

  public static final int include_payment_quota = 0x7f0d01ce;

  public static final int include_payment_type = 0x7f0d01cf;

  public static final int information_layout = 0x7f0d01d0;

  /**
   * Position 465 = 0x1d1. Widening this id to a long keeps 2131558865 exactly. Narrowing it to a
   * short keeps only the lower half 0x01d1 and loses the shared 0x7f0d, so a short cannot hold
   * these ids.
   */
  public static final int ink_pen_selector_layout = 0x7f0d01d1;

  public static final int intro_card_dialog = 0x7f0d01d2;

  public static final int item_banner = 0x7f0d01d3;

  public static final int item_banner_new = 0x7f0d01d4;

  public static final int item_convert_fail = 0x7f0d01d5;

  public static final int item_converted = 0x7f0d01d6;

  public static final int item_equity_desc = 0x7f0d01d7;

  public static final int item_equity_detail_desc = 0x7f0d01d8;

  public static final int item_equity_six = 0x7f0d01d9;

  public static final int item_equity_six_v2 = 0x7f0d01da;

  public static final int item_gift = 0x7f0d01db;

  public static final int item_gift_sku = 0x7f0d01dc;

  public static final int item_gift_sku_icon = 0x7f0d01dd;

  public static final int item_home_menu = 0x7f0d01de;

  public static final int item_more_equity = 0x7f0d01df;

  public static final int item_more_equity_footer = 0x7f0d01e0;

  public static final int item_more_equity_header = 0x7f0d01e1;

  public static final int item_notebook = 0x7f0d01e2;

  public static final int item_payment_sku = 0x7f0d01e3;

  public static final int item_payment_sku_v2 = 0x7f0d01e4;

  public static final int item_pdf_ai_answer = 0x7f0d01e5;

  public static final int item_pdf_ai_question = 0x7f0d01e6;

  public static final int item_redemption_code_order = 0x7f0d01e7;

  public static final int item_redemption_code_order_footer = 0x7f0d01e8;

  public static final int item_renewal = 0x7f0d01e9;

  public static final int item_scanner_user_comment = 0x7f0d01ea;

  public static final int item_scanner_user_comment_v2 = 0x7f0d01eb;

  public static final int item_student_certify_sku = 0x7f0d01ec;

  public static final int item_to_convert_pdf_file = 0x7f0d01ed;

  public static final int item_to_convert_pdf_file_footer = 0x7f0d01ee;

  public static final int item_wallet_equity_empty = 0x7f0d01ef;

  public static final int item_wallet_equity_foot = 0x7f0d01f0;

  public static final int join_notebook_dialog = 0x7f0d01f1;

  /**
   * This field and the suffixed variant right after it are separate constants one apart, 0x1f2 and
   * 0x1f3. Nothing in the class links a name to its variants. Code that chooses between them must
   * name each field explicitly; it cannot derive one from the other.
   */
  public static final int landing_activity_v7_layout = 0x7f0d01f2;

  public static final int landing_activity_v7_layout_visual_cleanup = 0x7f0d01f3;

  public static final int landing_already_have_account = 0x7f0d01f4;

  public static final int landing_captcha_fragment = 0x7f0d01f5;

  public static final int landing_login_fragment_v7_visual_cleanup = 0x7f0d01f6;

  public static final int landing_login_fragment_wechat_binding = 0x7f0d01f7;

  public static final int landing_mobile_reset_verify_fragment = 0x7f0d01f8;

  public static final int landing_mobile_verify_fragment = 0x7f0d01f9;

  public static final int landing_or_splitter = 0x7f0d01fa;

  public static final int landing_password_help_fragment = 0x7f0d01fb;

  public static final int landing_registration_fragment_from_wechat = 0x7f0d01fc;

  public static final int landing_registration_fragment_v7 = 0x7f0d01fd;

  public static final int landing_registration_fragment_v7_visual_cleanup = 0x7f0d01fe;

  public static final int landing_reset_password_fragment = 0x7f0d01ff;

  /**
   * Position 512 = 0x200 = 2*256, directly after 0x1ff (511). This field must be the 513th
   * declaration. A round value like this makes a quick check after an edit: if it no longer
   * matches the count of lines above, a field was added or removed without renumbering.
   */
  public static final int landing_two_factor_fragment = 0x7f0d0200;

  public static final int landing_visual = 0x7f0d0201;

  public static final int landing_visual_cleanup = 0x7f0d0202;

  public static final int landing_wechat_create_with_mobile_fragment = 0x7f0d0203;

  public static final int landing_wechat_login = 0x7f0d0204;

  public static final int large_message_card_bottom_aligned = 0x7f0d0205;

  public static final int large_message_card_centered = 0x7f0d0206;

  public static final int large_message_card_centered_custom_dialog = 0x7f0d0207;

  public static final int large_message_card_centered_system_dialog = 0x7f0d0208;

  public static final int layout_activity_bind_sample = 0x7f0d0209;

  public static final int layout_cert_page_mode_select_page = 0x7f0d020a;

  public static final int layout_dialog_ai_start = 0x7f0d020b;

  public static final int layout_everhub_search_history_item = 0x7f0d020c;

  public static final int layout_fragment_mobile_bind = 0x7f0d020d;

  public static final int layout_magic_export_qr_code = 0x7f0d020e;

  public static final int layout_mine_banner_item = 0x7f0d020f;

  public static final int layout_mine_member_feature = 0x7f0d0210;

  public static final int layout_notebook_search = 0x7f0d0211;

  public static final int layout_payment_finish_fragment = 0x7f0d0212;

  public static final int layout_payment_fragment = 0x7f0d0213;

  public static final int layout_permission_explain_layer = 0x7f0d0214;

  public static final int layout_quick_note = 0x7f0d0215;

  public static final int layout_tool_page_item = 0x7f0d0216;

  public static final int layout_translate_language_menu = 0x7f0d0217;

  public static final int layout_webview_network_error = 0x7f0d0218;

  public static final int list_dialog_layout = 0x7f0d0219;

  public static final int list_header_note = 0x7f0d021a;

  public static final int list_header_sticky_note_list = 0x7f0d021b;

  public static final int list_preference_triangle = 0x7f0d021c;

  public static final int list_search_layout = 0x7f0d021d;

  public static final int listview_padding_footer = 0x7f0d021e;

  public static final int loading_layout = 0x7f0d021f;

  public static final int login_more_way_tips = 0x7f0d0220;

  public static final int login_or_tips = 0x7f0d0221;

  public static final int markup_pdf_actionbar_layout = 0x7f0d0222;

  public static final int markup_pdf_activity_layout = 0x7f0d0223;

  public static final int markup_save_edit_bar = 0x7f0d0224;

  public static final int material_dialog_layout = 0x7f0d0225;

  public static final int material_large_dialog_layout = 0x7f0d0226;

  public static final int material_large_dialog_layout_cover_layout = 0x7f0d0227;

  public static final int material_skittles_customize_dialog = 0x7f0d0228;

  public static final int menu_share_count = 0x7f0d0229;

  public static final int merge_adapter_header = 0x7f0d022a;

  public static final int message_recipient_field = 0x7f0d022b;

  public static final int message_recipient_field_modal = 0x7f0d022c;

  public static final int message_recipient_field_new_sharing = 0x7f0d022d;

  public static final int message_recipient_item = 0x7f0d022e;

  public static final int mine_features_dialog = 0x7f0d022f;

  public static final int mobile_create_input_fields = 0x7f0d0230;

  public static final int msg_card_dialog_card_holder = 0x7f0d0231;

  /**
   * The type is plain int, so passing one of these values where some other kind of int is expected
   * compiles without complaint. Only the value, 0x7f0d0232 here, tells it apart. Callers must pass
   * the right field, because no type check will catch a wrong one.
   */
  public static final int mtrl_layout_snackbar = 0x7f0d0232;

  public static final int mtrl_layout_snackbar_include = 0x7f0d0233;

  public static final int multi_tier_display_fragment = 0x7f0d0234;

  public static final int navigation_richtext_layout = 0x7f0d0235;

  public static final int nb_share_bubble_item = 0x7f0d0236;

  public static final int net_error_page = 0x7f0d0237;

  public static final int new_activity_tier_carousel_combined = 0x7f0d0238;

  public static final int new_activity_tier_carousel_landing = 0x7f0d0239;

  public static final int new_activity_tier_carousel_selection = 0x7f0d023a;

  public static final int new_note_activity_layout = 0x7f0d023b;

  public static final int new_note_layout = 0x7f0d023c;

  public static final int new_note_layout_tablet = 0x7f0d023d;

  public static final int new_pricing_tiers_map = 0x7f0d023e;

  public static final int new_profile_activity = 0x7f0d023f;

  public static final int new_settings_pricing_top_container = 0x7f0d0240;

  public static final int new_sharing_permissions_dropdown_row = 0x7f0d0241;

  public static final int new_sharing_permissions_row = 0x7f0d0242;

  public static final int new_stack_dialog = 0x7f0d0243;

  public static final int new_user_promo_activity = 0x7f0d0244;

  public static final int new_user_promo_free_no_buy = 0x7f0d0245;

  public static final int new_user_promo_free_with_buy = 0x7f0d0246;

  public static final int new_user_promo_reward = 0x7f0d0247;

  public static final int not_get_otp_dialog = 0x7f0d0248;

  public static final int note_ab_custom_view = 0x7f0d0249;

  public static final int note_aggregation_header_item = 0x7f0d024a;

  public static final int note_attach_list_header = 0x7f0d024b;

  public static final int note_attach_list_item = 0x7f0d024c;

  public static final int note_attachment_activity = 0x7f0d024d;

  public static final int note_editor_layout = 0x7f0d024e;

  public static final int note_feeds_btm_desc = 0x7f0d024f;

  public static final int note_feeds_detail_web_activity = 0x7f0d0250;

  public static final int note_feeds_dialog = 0x7f0d0251;

  public static final int note_header_layout = 0x7f0d0252;

  public static final int note_header_layout_tablet = 0x7f0d0253;

  public static final int note_info_divider = 0x7f0d0254;

  public static final int note_info_header_layout = 0x7f0d0255;

  public static final int note_info_layout = 0x7f0d0256;

  public static final int note_info_sharing_overflow_indicator = 0x7f0d0257;

  /**
   * Position 600 = 0x258 (2*256 + 5*16 + 8), the 601st declaration. Comparing a few such
   * checkpoints against their line counts is enough to confirm that the list still follows the
   * one-per-field rule.
   */
  public static final int note_info_sharing_person = 0x7f0d0258;

  public static final int note_info_tag = 0x7f0d0259;

  public static final int note_list_activity = 0x7f0d025a;

  public static final int note_list_child_card_snippets = 0x7f0d025b;

  public static final int note_list_child_card_snippets_reminder = 0x7f0d025c;

  public static final int note_list_layout = 0x7f0d025d;

  public static final int note_list_shortcut_banner = 0x7f0d025e;

  public static final int note_list_shortcut_dialog = 0x7f0d025f;

  public static final int note_list_view_options_dialog = 0x7f0d0260;

  public static final int note_list_view_options_item = 0x7f0d0261;

  public static final int note_share_count_view = 0x7f0d0262;

  public static final int note_tag_item = 0x7f0d0263;

  public static final int note_view_activity_tablet = 0x7f0d0264;

  public static final int note_view_layout = 0x7f0d0265;

  public static final int notebook_cover_layout = 0x7f0d0266;

  public static final int notebook_edit_dialog = 0x7f0d0267;

  public static final int notebook_list_item_footer_v6 = 0x7f0d0268;

  public static final int notebook_list_item_header_v6 = 0x7f0d0269;

  public static final int notebook_list_item_v6 = 0x7f0d026a;

  public static final int notebook_list_layout_frag = 0x7f0d026b;

  public static final int notebook_list_layout_v6 = 0x7f0d026c;

  public static final int notebook_list_offline_header_item = 0x7f0d026d;

  public static final int notebook_list_offline_item = 0x7f0d026e;

  public static final int notebook_list_reminder_header_item = 0x7f0d026f;

  public static final int notebook_list_reminder_item = 0x7f0d0270;

  public static final int notebook_list_stack_header = 0x7f0d0271;

  public static final int notebook_list_stack_header_offline = 0x7f0d0272;

  public static final int notebook_list_stack_header_reminder = 0x7f0d0273;

  public static final int notebook_list_stack_header_with_header = 0x7f0d0274;

  public static final int notebook_new_dialog = 0x7f0d0275;

  public static final int notebook_picker = 0x7f0d0276;

  public static final int notebook_picker_header = 0x7f0d0277;

  public static final int notebook_picker_row = 0x7f0d0278;

  public static final int notebook_publish_activity = 0x7f0d0279;

  public static final int notebook_share_activity = 0x7f0d027a;

  public static final int notebook_unpublish_dialog = 0x7f0d027b;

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

  /**
   * Despite its name, this field holds an ordinary nonzero id, 0x7f0d028b (position 651). No field
   * in this class is 0. Code that uses 0 to mean "no id" cannot confuse that marker with any entry
   * here.
   */
  public static final int null_item = 0x7f0d028b;

  public static final int numeric_keypad_layout = 0x7f0d028c;

  public static final int ocr_activity_base = 0x7f0d028d;

  public static final int ocr_dialog_auto_save_note = 0x7f0d028e;

  public static final int ocr_dialog_bind_phone_number = 0x7f0d028f;

  public static final int ocr_dialog_loading = 0x7f0d0290;

  public static final int ocr_dialog_save_note_success = 0x7f0d0291;

  public static final int ocr_extracting_dialog = 0x7f0d0292;

  public static final int ocr_fragment_pre_recg_batch = 0x7f0d0293;

  public static final int ocr_fragment_pre_recg_batch_item = 0x7f0d0294;

  public static final int ocr_fragment_recg_detail = 0x7f0d0295;

  public static final int ocr_fragment_recg_list = 0x7f0d0296;

  public static final int ocr_free_trial_dialog = 0x7f0d0297;

  public static final int ocr_insufficient_dialog = 0x7f0d0298;

  public static final int ocr_pre_recg_batch_bottom_bar = 0x7f0d0299;

  public static final int ocr_pre_recg_batch_toolbar = 0x7f0d029a;

  public static final int ocr_recg_footer = 0x7f0d029b;

  public static final int ocr_recg_list_item = 0x7f0d029c;

  public static final int ocr_recg_list_item_identified = 0x7f0d029d;

  public static final int ocr_recg_list_item_identify_failed = 0x7f0d029e;

  public static final int ocr_recg_list_item_identify_no_content = 0x7f0d029f;

  public static final int ocr_recg_list_item_identify_successful = 0x7f0d02a0;

  public static final int ocr_recg_list_item_identifying = 0x7f0d02a1;

  public static final int ocr_recg_toolbar = 0x7f0d02a2;

  public static final int ocr_save_note_dialog = 0x7f0d02a3;

  public static final int ocr_upgrade_dialog_v2 = 0x7f0d02a4;

  public static final int oem_engine_message_activity = 0x7f0d02a5;

  public static final int official_notebook_saving_dialog = 0x7f0d02a6;

  public static final int official_notebook_web_activity = 0x7f0d02a7;

  public static final int offline_notebook_dialog = 0x7f0d02a8;

  public static final int old_formatting_bar_layout = 0x7f0d02a9;

  public static final int one_click_login_yx_layout = 0x7f0d02aa;

  public static final int open_note_item = 0x7f0d02ab;

  public static final int page_navigate = 0x7f0d02ac;

  public static final int payment_equity_dialog_v2 = 0x7f0d02ad;

  public static final int payment_retain_item = 0x7f0d02ae;

  public static final int pdf_ai_trial_passed = 0x7f0d02af;

  public static final int pdf_converting_dialog = 0x7f0d02b0;

  public static final int pdf_importing_dialog = 0x7f0d02b1;

  public static final int pdf_markup_nav_drawer = 0x7f0d02b2;

  public static final int pin_layout = 0x7f0d02b3;

  public static final int pin_layout_header = 0x7f0d02b4;

  public static final int pin_layout_inner = 0x7f0d02b5;

  public static final int pin_layout_inner_land = 0x7f0d02b6;

  public static final int pin_layout_lock_out = 0x7f0d02b7;

  public static final int pin_layout_lock_out_land = 0x7f0d02b8;

  public static final int pinlock_blackout = 0x7f0d02b9;

  public static final int popup_translate_language = 0x7f0d02ba;

  public static final int popup_translate_language_item = 0x7f0d02bb;

  public static final int popup_window_camera_flash = 0x7f0d02bc;

  public static final int popup_window_import_image = 0x7f0d02bd;

  public static final int popup_window_more_setting = 0x7f0d02be;

  public static final int postit_screen = 0x7f0d02bf;

  public static final int postit_screen_tag = 0x7f0d02c0;

  /**
   * Position 705 = 0x2c1 (2*256 + 12*16 + 1). The value depends on where the line sits, not on the
   * name's length or content. Moving this declaration up or down without changing its literal
   * would break the position rule, even though nothing else changes.
   */
  public static final int preference = 0x7f0d02c1;

  public static final int preference_category = 0x7f0d02c2;

  public static final int preference_category_material = 0x7f0d02c3;

  public static final int preference_dialog_edittext = 0x7f0d02c4;

  public static final int preference_dropdown = 0x7f0d02c5;

  public static final int preference_dropdown_material = 0x7f0d02c6;

  public static final int preference_information = 0x7f0d02c7;

  public static final int preference_information_material = 0x7f0d02c8;

  public static final int preference_list_fragment = 0x7f0d02c9;

  public static final int preference_material = 0x7f0d02ca;

  public static final int preference_recyclerview = 0x7f0d02cb;

  public static final int preference_seekbar = 0x7f0d02cc;

  public static final int preference_upgrade_badge = 0x7f0d02cd;

  public static final int preference_widget_checkbox = 0x7f0d02ce;

  public static final int preference_widget_seekbar = 0x7f0d02cf;

  public static final int preference_widget_seekbar_material = 0x7f0d02d0;

  public static final int preference_widget_switch = 0x7f0d02d1;

  public static final int preference_widget_switch_compat = 0x7f0d02d2;

  public static final int premium_badge = 0x7f0d02d3;

  public static final int preview_note_web_activity = 0x7f0d02d4;

  public static final int pricing_tiers_map = 0x7f0d02d5;

  public static final int profile_activity = 0x7f0d02d6;

  public static final int profile_empty_row = 0x7f0d02d7;

  public static final int profile_my_message_list_fragment = 0x7f0d02d8;

  public static final int profile_my_message_row = 0x7f0d02d9;

  public static final int profile_recent_footer = 0x7f0d02da;

  public static final int profile_sharing_spinner_dropdown_row = 0x7f0d02db;

  public static final int promo_education_buttons = 0x7f0d02dc;

  public static final int promo_education_layout = 0x7f0d02dd;

  public static final int promotion_card_layout = 0x7f0d02de;

  public static final int promotion_list_card = 0x7f0d02df;

  public static final int promotion_list_layout = 0x7f0d02e0;

  public static final int puck_image_button = 0x7f0d02e1;

  public static final int quick_note_dialog_layout = 0x7f0d02e2;

  public static final int quick_reminder_layout = 0x7f0d02e3;

  public static final int qzone_permission_item = 0x7f0d02e4;

  public static final int qzone_share_dialog = 0x7f0d02e5;

  /**
   * Position 742 = 0x2e6. The hex digits in these literals are lowercase, but Java reads 0x2E6 and
   * 0x2e6 as the same number. Letter case carries no meaning when values are compared or edited.
   */
  public static final int qzone_share_dialog_progress = 0x7f0d02e6;

  public static final int qzone_share_dialog_result = 0x7f0d02e7;

  public static final int radio_button_view = 0x7f0d02e8;

  public static final int radio_button_view_v7 = 0x7f0d02e9;

  public static final int recharge_product_item = 0x7f0d02ea;

  public static final int record_timer = 0x7f0d02eb;

  public static final int recyclerview_header_row = 0x7f0d02ec;

  public static final int redesign_activity_notebook_stack = 0x7f0d02ed;

  public static final int redesign_material_skittles_vert_base = 0x7f0d02ee;

  public static final int redesign_middle_tab_dialog_container = 0x7f0d02ef;

  public static final int redesign_middle_tab_dialog_layout = 0x7f0d02f0;

  public static final int redesign_preference = 0x7f0d02f1;

  public static final int redesign_pricing_tiers_map = 0x7f0d02f2;

  public static final int refine_search = 0x7f0d02f3;

  public static final int refine_search_base_query_item_view = 0x7f0d02f4;

  public static final int refine_search_image_query_item = 0x7f0d02f5;

  public static final int reminder_bar = 0x7f0d02f6;

  public static final int reminder_order_popup_window_item = 0x7f0d02f7;

  public static final int remove_from_space = 0x7f0d02f8;

  public static final int renew_expired = 0x7f0d02f9;

  public static final int renew_expiring = 0x7f0d02fa;

  public static final int res_richtext_view = 0x7f0d02fb;

  public static final int reset_password = 0x7f0d02fc;

  public static final int reset_password_final = 0x7f0d02fd;

  public static final int reset_password_input = 0x7f0d02fe;

  public static final int reset_password_verify = 0x7f0d02ff;

  /**
   * Position 768 = 3*256, where the lower half carries into its third hex digit (0x2ff to 0x300).
   * The three fields that start with this name take 0x300, 0x301 and 0x302, in declaration order.
   */
  public static final int right_drawer_ce_menu = 0x7f0d0300;

  public static final int right_drawer_ce_menu_contents = 0x7f0d0301;

  public static final int right_drawer_ce_menu_inner = 0x7f0d0302;

  public static final int right_drawer_note_info = 0x7f0d0303;

  public static final int right_drawer_popup_activity_base = 0x7f0d0304;

  public static final int save_discard_dialog_fragment = 0x7f0d0305;

  public static final int save_on_left_actionbar = 0x7f0d0306;

  public static final int scanner_discount_banner_item = 0x7f0d0307;

  public static final int scanner_free_trial_payment_dialog = 0x7f0d0308;

  public static final int scanner_home_tip_dialog = 0x7f0d0309;

  public static final int scanner_nux_free_trial_payment_dialog = 0x7f0d030a;

  public static final int scanner_nux_payment_dialog = 0x7f0d030b;

  public static final int scanner_payment_dialog = 0x7f0d030c;

  public static final int scanner_payment_new_v2 = 0x7f0d030d;

  public static final int scanner_payment_retain_dialog = 0x7f0d030e;

  public static final int scanner_payment_retain_discount_dialog = 0x7f0d030f;

  public static final int scanner_purchase_tip_dialog = 0x7f0d0310;

  public static final int scanner_redesign_home_camera_top = 0x7f0d0311;

  public static final int scanner_upgrade_failed = 0x7f0d0312;

  public static final int scanner_upgrade_success = 0x7f0d0313;

  /**
   * Position 788 = 0x314. The lower half can go up to 0xFFFF, so 65536 - 917 = 64619 more
   * positions fit before a value would need an upper half other than 0x7f0d.
   */
  public static final int scannner_discount_unsuport_dialog = 0x7f0d0314;

  public static final int sdcard_changed_layout = 0x7f0d0315;

  public static final int search_ab_custom_view = 0x7f0d0316;

  public static final int search_actionbar_layout = 0x7f0d0317;

  public static final int search_activity = 0x7f0d0318;

  public static final int search_base_query_item_view = 0x7f0d0319;

  public static final int search_button_layout = 0x7f0d031a;

  public static final int search_dialog_spinner_item = 0x7f0d031b;

  public static final int search_image_query_item = 0x7f0d031c;

  public static final int search_in_note = 0x7f0d031d;

  public static final int search_item_header = 0x7f0d031e;

  public static final int search_item_root = 0x7f0d031f;

  public static final int search_list_fragment = 0x7f0d0320;

  public static final int search_list_fragment_list_header = 0x7f0d0321;

  public static final int search_list_fragment_list_header_padding = 0x7f0d0322;

  public static final int search_list_header_note = 0x7f0d0323;

  public static final int search_results_list_fragment = 0x7f0d0324;

  public static final int search_suggestion_list_item = 0x7f0d0325;

  public static final int search_typeahead_list_cell = 0x7f0d0326;

  public static final int search_upsell_layout = 0x7f0d0327;

  public static final int security_verification_layout = 0x7f0d0328;

  public static final int select_dialog_item_material = 0x7f0d0329;

  public static final int select_dialog_multichoice_material = 0x7f0d032a;

  public static final int select_dialog_singlechoice_material = 0x7f0d032b;

  public static final int set_a_password = 0x7f0d032c;

  public static final int set_password_dialog = 0x7f0d032d;

  public static final int setup_user = 0x7f0d032e;

  public static final int share_chooser_item = 0x7f0d032f;

  public static final int share_permission_dialog = 0x7f0d0330;

  public static final int share_prompt_dialog = 0x7f0d0331;

  /**
   * Position 818 = 0x332. The name lives only in this class's namespace. References qualify it as
   * R$layout.simple_list_item_1 or use a static import, so a field with the same simple name
   * declared in another class does not clash with it.
   */
  public static final int simple_list_item_1 = 0x7f0d0332;

  public static final int skchk_color_canvas_config_view = 0x7f0d0333;

  public static final int skchk_contextual_stamp_window = 0x7f0d0334;

  public static final int skchk_contextual_text_window = 0x7f0d0335;

  public static final int skchk_pdf_doc_page_preview = 0x7f0d0336;

  public static final int skchk_pdf_page_preview = 0x7f0d0337;

  public static final int skchk_pen_tool_canvas_config = 0x7f0d0338;

  public static final int skchk_shape_tool_canvas_config = 0x7f0d0339;

  public static final int skchk_size_tool_canvas_config = 0x7f0d033a;

  public static final int skchk_spinner_layout = 0x7f0d033b;

  public static final int skchk_stamp_tool_canvas_config = 0x7f0d033c;

  public static final int skchk_tool_canvas_config_view = 0x7f0d033d;

  /**
   * The value follows position, not name order. 830 fields come before this one, which gives
   * 0x33e, even though its name would sort much earlier. Sorting the names alphabetically does not
   * determine any value here; only the count of declarations above does.
   */
  public static final int daltetro_image_activity = 0x7f0d033e;

  public static final int skittle_edit = 0x7f0d033f;

  public static final int skittle_tutorial_prompt = 0x7f0d0340;

  public static final int skittles_locked = 0x7f0d0341;

  public static final int small_message_card = 0x7f0d0342;

  public static final int smart_notebook_screen = 0x7f0d0343;

  public static final int smart_notebook_screen_tag = 0x7f0d0344;

  public static final int snackbar_context_layout = 0x7f0d0345;

  public static final int sort_option_list_dialog = 0x7f0d0346;

  public static final int sort_option_list_item = 0x7f0d0347;

  public static final int stack_message_card = 0x7f0d0348;

  public static final int stacked_small_card_layout = 0x7f0d0349;

  public static final int star_rating_layout = 0x7f0d034a;

  public static final int state_fragment_layout = 0x7f0d034b;

  public static final int status_bar_multi_progress = 0x7f0d034c;

  public static final int status_bar_multi_progress_subtask = 0x7f0d034d;

  public static final int student_certify_activity_student_certify = 0x7f0d034e;

  public static final int student_certify_activity_web = 0x7f0d034f;

  /**
   * Position 848 = 0x350. Integer.toHexString on this field returns 7f0d0350, without the 0x
   * prefix. Because the leading hex digit of every value here is 7, each one prints as exactly
   * eight digits, so the strings sort in the same order as the ints.
   */
  public static final int subscription_picker_dialog = 0x7f0d0350;

  public static final int support_simple_spinner_dropdown_item = 0x7f0d0351;

  public static final int sync_preferences_dialog = 0x7f0d0352;

  public static final int table_richtext_view = 0x7f0d0353;

  public static final int tag_edit_layout = 0x7f0d0354;

  public static final int tag_item = 0x7f0d0355;

  public static final int tag_rename_dialog = 0x7f0d0356;

  public static final int test_override_pref_dlg = 0x7f0d0357;

  public static final int text_done_actionbar = 0x7f0d0358;

  public static final int text_richtext_view = 0x7f0d0359;

  public static final int tier_carousel_viewpager = 0x7f0d035a;

  public static final int tier_explanation_fragment = 0x7f0d035b;

  public static final int tier_explanation_fragment_tablet = 0x7f0d035c;

  public static final int tier_feature_new_list_item = 0x7f0d035d;

  public static final int tier_list_item_upsells_clean = 0x7f0d035e;

  public static final int tier_selection_button_view = 0x7f0d035f;

  public static final int tier_success_confirmation_activity = 0x7f0d0360;

  public static final int tier_summary_list_item = 0x7f0d0361;

  public static final int time_page_layout = 0x7f0d0362;

  /**
   * Position 867 = 0x363 (3*256 + 6*16 + 3). This is a compile-time constant, so code compiled
   * earlier keeps the number 0x7f0d0363 even if this literal is edited later. Such callers see a
   * new value only after they are compiled again.
   */
  public static final int toast = 0x7f0d0363;

  public static final int todo_richtext_view = 0x7f0d0364;

  public static final int tool_page_camera_exit_dialog = 0x7f0d0365;

  public static final int tool_tip_dialog = 0x7f0d0366;

  public static final int toolbar_placeholder = 0x7f0d0367;

  public static final int toolbar_registration_cleanup = 0x7f0d0368;

  public static final int top_banner = 0x7f0d0369;

  public static final int top_static_banner_layout = 0x7f0d036a;

  public static final int topic_header_layout = 0x7f0d036b;

  public static final int trade_history_title = 0x7f0d036c;

  public static final int trans_dur_item = 0x7f0d036d;

  public static final int trans_history_item = 0x7f0d036e;

  public static final int transcription_detail_layout = 0x7f0d036f;

  public static final int transcription_history = 0x7f0d0370;

  public static final int transcriptions_payment = 0x7f0d0371;

  public static final int transcrption_product_item = 0x7f0d0372;

  public static final int transparent_banner_activity = 0x7f0d0373;

  public static final int tutorial_make_checklist_icons = 0x7f0d0374;

  public static final int undo_redo_delete_control = 0x7f0d0375;

  /**
   * The distance to the first field, 0x7f0d0376 - 0x7f0d0000 = 886, equals this field's position.
   * The distance to the last field, 0x394 - 0x376 = 30, counts the fields below it. Together, 886
   * + 30 + 1 = 917, which accounts for every field in the class.
   */
  public static final int upsell = 0x7f0d0376;

  public static final int upsell_shell = 0x7f0d0377;

  public static final int upsell_shell_phone_landscape = 0x7f0d0378;

  public static final int upsell_shell_tablet = 0x7f0d0379;

  public static final int view_all_trade_history_entrance = 0x7f0d037a;

  public static final int view_create_note = 0x7f0d037b;

  public static final int view_notelist_footer = 0x7f0d037c;

  public static final int view_presence_avatar = 0x7f0d037d;

  public static final int view_presence_avatar_nb = 0x7f0d037e;

  public static final int view_presence_avatar_notelist = 0x7f0d037f;

  public static final int view_presence_avatar_toolbar = 0x7f0d0380;

  public static final int view_presence_avatar_toolbar_tablet = 0x7f0d0381;

  public static final int view_presence_collapsed = 0x7f0d0382;

  public static final int view_presence_collapsed_nb = 0x7f0d0383;

  public static final int view_presence_collapsed_notelist = 0x7f0d0384;

  public static final int view_presence_collapsed_toolbar = 0x7f0d0385;

  public static final int view_presence_collapsed_toolbar_tablet = 0x7f0d0386;

  public static final int viewer_list_item = 0x7f0d0387;

  /**
   * Position 904. The full decimal value is 2131558400 + 904 = 2131559304, about 16 million below
   * Integer.MAX_VALUE (2147483647). Adding a small offset to any id here cannot overflow an int.
   */
  public static final int wallet_activity = 0x7f0d0388;

  public static final int wallet_order_detail_activity = 0x7f0d0389;

  public static final int wallet_order_equity_item = 0x7f0d038a;

  public static final int wallet_order_history = 0x7f0d038b;

  public static final int wallet_order_item = 0x7f0d038c;

  public static final int wallet_password_verification_layout = 0x7f0d038d;

  public static final int wallet_recharge_activity = 0x7f0d038e;

  public static final int wallet_security_setting_layout = 0x7f0d038f;

  public static final int wallet_trade_code_layout = 0x7f0d0390;

  public static final int web_ab_custom_view = 0x7f0d0391;

  public static final int web_activity = 0x7f0d0392;

  public static final int wechat_qrcode_activity = 0x7f0d0393;

  /**
   * Last and largest value, at position 916 (0x394), so the class has 917 fields. Its decimal form
   * is 2131559316. If a field were appended under the same rule, it would take 0x7f0d0395.
   */
  public static final int white_dialog = 0x7f0d0394;

  /**
   * Private and empty. It only keeps other classes from creating instances, and nothing in this
   * class calls it. All access goes through the static fields above.
   */
  private R$layout() {}
}
