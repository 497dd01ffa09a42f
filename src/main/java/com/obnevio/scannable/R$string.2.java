package com.obnevio.scannable;

public final class R$string {
  /**
   * Worked example of the ID layout: 0x7f1202c9 splits into package 0x7f, type 0x12 and entry
   * 0x02c9, which is entry 713. The next field, 0x7f1202ca, is entry 714. The entries in this
   * class run consecutively with no gaps, and the names rise in sorted order alongside them. A
   * field's position can therefore be checked by hex subtraction from this first value.
   */
  public static final int amsc_puzzle_water_mark = 0x7f1202c9;

  public static final int amsc_puzzling_desc = 0x7f1202ca;

  public static final int amsc_puzzling_tip = 0x7f1202cb;

  public static final int amsc_recent_file_all_file = 0x7f1202cc;

  public static final int amsc_recent_file_cloud_exceed_tips = 0x7f1202cd;

  public static final int amsc_recent_file_count = 0x7f1202ce;

  public static final int amsc_recent_file_delete_file = 0x7f1202cf;

  public static final int amsc_recent_file_open_file = 0x7f1202d0;

  public static final int amsc_recent_file_recover_upgrade_desc = 0x7f1202d1;

  public static final int amsc_recent_file_reload_alert_message = 0x7f1202d2;

  public static final int amsc_recent_file_reload_alert_title = 0x7f1202d3;

  public static final int amsc_recent_file_reload_cancel = 0x7f1202d4;

  public static final int amsc_recent_file_reload_confirm = 0x7f1202d5;

  public static final int amsc_recent_file_restore = 0x7f1202d6;

  public static final int amsc_recent_file_retain_time = 0x7f1202d7;

  public static final int amsc_recent_file_retain_time_expired = 0x7f1202d8;

  public static final int amsc_recent_file_retain_time_format = 0x7f1202d9;

  public static final int amsc_recent_file_show = 0x7f1202da;

  public static final int amsc_recent_file_type = 0x7f1202db;

  public static final int amsc_recent_file_type_collage = 0x7f1202dc;

  public static final int amsc_recent_file_type_excel = 0x7f1202dd;

  public static final int amsc_recent_file_type_extract_text = 0x7f1202de;

  public static final int amsc_recent_file_type_id_scan = 0x7f1202df;

  public static final int amsc_recent_file_type_pdf = 0x7f1202e0;

  public static final int amsc_recent_file_type_scan_file = 0x7f1202e1;

  public static final int amsc_recent_ocr_tips = 0x7f1202e2;

  public static final int amsc_recent_seven_day = 0x7f1202e3;

  public static final int amsc_recent_seven_day_expire = 0x7f1202e4;

  public static final int amsc_recents = 0x7f1202e5;

  public static final int amsc_recognize_again = 0x7f1202e6;

  public static final int amsc_recover = 0x7f1202e7;

  public static final int amsc_recover_all = 0x7f1202e8;

  public static final int amsc_recover_selected = 0x7f1202e9;

  public static final int amsc_refresh = 0x7f1202ea;

  public static final int amsc_register_time = 0x7f1202eb;

  public static final int amsc_rename = 0x7f1202ec;

  public static final int amsc_reorder = 0x7f1202ed;

  public static final int amsc_request_again = 0x7f1202ee;

  public static final int amsc_retain_original_img = 0x7f1202ef;

  public static final int amsc_revoke_consent_cancel = 0x7f1202f0;

  public static final int amsc_revoke_consent_confirm = 0x7f1202f1;

  public static final int amsc_revoke_privacy_dialog_message = 0x7f1202f2;

  public static final int amsc_revoke_privacy_dialog_title = 0x7f1202f3;

  public static final int amsc_rotating_images = 0x7f1202f4;

  public static final int amsc_save = 0x7f1202f5;

  public static final int amsc_save_as = 0x7f1202f6;

  public static final int amsc_save_forever = 0x7f1202f7;

  public static final int amsc_save_on_sd_card = 0x7f1202f8;

  public static final int amsc_save_to_yx_bj = 0x7f1202f9;

  public static final int amsc_saved_file_to_album = 0x7f1202fa;

  public static final int amsc_saved_file_to_phone = 0x7f1202fb;

  public static final int amsc_scan_delete_all_cancel = 0x7f1202fc;

  public static final int amsc_scan_delete_all_confirm = 0x7f1202fd;

  public static final int amsc_scan_delete_all_message = 0x7f1202fe;

  public static final int amsc_scan_delete_all_title = 0x7f1202ff;

  public static final int amsc_scan_document = 0x7f120300;

  public static final int amsc_scan_esignature = 0x7f120301;

  public static final int amsc_scan_files = 0x7f120302;

  public static final int amsc_scan_files_home = 0x7f120303;

  public static final int amsc_scan_tip_step_one = 0x7f120304;

  public static final int amsc_scan_tip_step_three = 0x7f120305;

  public static final int amsc_scan_tip_step_two = 0x7f120306;

  public static final int amsc_scannable = 0x7f120307;

  public static final int amsc_scannable_document = 0x7f120308;

  public static final int amsc_scannable_document_finish = 0x7f120309;

  public static final int amsc_scannable_document_name = 0x7f12030a;

  public static final int amsc_scanner_file_upgrade = 0x7f12030b;

  public static final int amsc_scanner_recent_local = 0x7f12030c;

  public static final int amsc_scanner_recent_server = 0x7f12030d;

  public static final int amsc_search = 0x7f12030e;

  public static final int amsc_select_interval = 0x7f12030f;

  public static final int amsc_setting_add_location = 0x7f120310;

  public static final int amsc_setting_add_scannable_tag = 0x7f120311;

  public static final int amsc_setting_default_notebook = 0x7f120312;

  public static final int amsc_setting_logout_yx = 0x7f120313;

  public static final int amsc_setting_others = 0x7f120314;

  public static final int amsc_setting_pdf = 0x7f120315;

  public static final int amsc_setting_recommendation = 0x7f120316;

  public static final int amsc_setting_save_to_yx = 0x7f120317;

  public static final int amsc_setting_share = 0x7f120318;

  public static final int amsc_setting_sign_in = 0x7f120319;

  public static final int amsc_setting_sign_in_yx = 0x7f12031a;

  public static final int amsc_settings = 0x7f12031b;

  public static final int amsc_settings_activity_log = 0x7f12031c;

  public static final int amsc_settings_advanced = 0x7f12031d;

  public static final int amsc_settings_advanced_feedback = 0x7f12031e;

  public static final int amsc_settings_advanced_work_order = 0x7f12031f;

  public static final int amsc_settings_copyright_statement = 0x7f120320;

  public static final int amsc_settings_legal = 0x7f120321;

  public static final int amsc_settings_legal_agreeing = 0x7f120322;

  public static final int amsc_settings_legal_copyright = 0x7f120323;

  public static final int amsc_settings_legal_information = 0x7f120324;

  public static final int amsc_settings_permission_manage = 0x7f120325;

  public static final int amsc_settings_privacy_policy = 0x7f120326;

  public static final int amsc_settings_privacy_terms = 0x7f120327;

  public static final int amsc_settings_recents = 0x7f120328;

  public static final int amsc_settings_revoke_privacy_consent = 0x7f120329;

  public static final int amsc_settings_save_one_day = 0x7f12032a;

  public static final int amsc_settings_save_seven_day = 0x7f12032b;

  public static final int amsc_settings_service_terms = 0x7f12032c;

  public static final int amsc_settings_storage = 0x7f12032d;

  public static final int amsc_settings_string = 0x7f12032e;

  public static final int amsc_settings_troubleshooting = 0x7f12032f;

  public static final int amsc_settings_version_name = 0x7f120330;

  public static final int amsc_share_prompt_continue = 0x7f120331;

  public static final int amsc_share_prompt_remove = 0x7f120332;

  public static final int amsc_share_prompt_tip = 0x7f120333;

  public static final int amsc_share_selected_num = 0x7f120334;

  public static final int amsc_share_to = 0x7f120335;

  public static final int amsc_share_unselect_all = 0x7f120336;

  public static final int amsc_shared_file = 0x7f120337;

  public static final int amsc_sign = 0x7f120338;

  public static final int amsc_sign_in_go = 0x7f120339;

  public static final int amsc_sign_in_message = 0x7f12033a;

  public static final int amsc_sign_in_title = 0x7f12033b;

  public static final int amsc_sign_out = 0x7f12033c;

  public static final int amsc_skip = 0x7f12033d;

  public static final int amsc_smartnb_tag_action = 0x7f12033e;

  public static final int amsc_smartnb_tag_action_default = 0x7f12033f;

  public static final int amsc_smartnb_tag_approved = 0x7f120340;

  public static final int amsc_smartnb_tag_approved_default = 0x7f120341;

  public static final int amsc_smartnb_tag_home = 0x7f120342;

  public static final int amsc_smartnb_tag_home_default = 0x7f120343;

  public static final int amsc_smartnb_tag_rejected = 0x7f120344;

  public static final int amsc_smartnb_tag_rejected_default = 0x7f120345;

  public static final int amsc_smartnb_tag_travel = 0x7f120346;

  public static final int amsc_smartnb_tag_travel_default = 0x7f120347;

  public static final int amsc_smartnb_tag_work = 0x7f120348;

  public static final int amsc_smartnb_tag_work_default = 0x7f120349;

  public static final int amsc_sort_confirm_delete_tip = 0x7f12034a;

  public static final int amsc_sort_confirm_delete_title = 0x7f12034b;

  /**
   * This name and amsc_start_freetrial below differ only by an underscore but carry separate IDs,
   * 0x7f12034c and 0x7f12034d. Each caller gets whichever text belongs to the ID it names. Editing
   * one resource never changes what the other displays, so both must be updated if the wording is
   * meant to match.
   */
  public static final int amsc_start_free_trial = 0x7f12034c;

  public static final int amsc_start_freetrial = 0x7f12034d;

  public static final int amsc_start_freetrial_desc = 0x7f12034e;

  public static final int amsc_step_one_tip_bankcard = 0x7f12034f;

  public static final int amsc_step_one_tip_business = 0x7f120350;

  public static final int amsc_step_one_tip_deed = 0x7f120351;

  public static final int amsc_step_one_tip_diploma = 0x7f120352;

  public static final int amsc_step_one_tip_drivers = 0x7f120353;

  public static final int amsc_step_one_tip_general = 0x7f120354;

  public static final int amsc_step_one_tip_household = 0x7f120355;

  public static final int amsc_step_one_tip_id = 0x7f120356;

  public static final int amsc_step_one_tip_passport = 0x7f120357;

  public static final int amsc_step_one_tip_vehicle = 0x7f120358;

  public static final int amsc_step_one_title_bankcard = 0x7f120359;

  public static final int amsc_step_one_title_business = 0x7f12035a;

  public static final int amsc_step_one_title_deed = 0x7f12035b;

  public static final int amsc_step_one_title_diploma = 0x7f12035c;

  public static final int amsc_step_one_title_drivers = 0x7f12035d;

  public static final int amsc_step_one_title_general = 0x7f12035e;

  public static final int amsc_step_one_title_household = 0x7f12035f;

  public static final int amsc_step_one_title_id = 0x7f120360;

  public static final int amsc_step_one_title_passport = 0x7f120361;

  public static final int amsc_step_one_title_vehicle = 0x7f120362;

  public static final int amsc_step_three_tip_vehicle = 0x7f120363;

  public static final int amsc_step_three_title_vehicle = 0x7f120364;

  public static final int amsc_step_two_tip_bankcard = 0x7f120365;

  public static final int amsc_step_two_tip_drivers = 0x7f120366;

  public static final int amsc_step_two_tip_household = 0x7f120367;

  public static final int amsc_step_two_tip_id = 0x7f120368;

  public static final int amsc_step_two_tip_vehicle = 0x7f120369;

  public static final int amsc_step_two_title_bankcard = 0x7f12036a;

  public static final int amsc_step_two_title_drivers = 0x7f12036b;

  public static final int amsc_step_two_title_household = 0x7f12036c;

  public static final int amsc_step_two_title_id = 0x7f12036d;

  public static final int amsc_step_two_title_vehicle = 0x7f12036e;

  public static final int amsc_storage = 0x7f12036f;

  public static final int amsc_sure_give_up_modify = 0x7f120370;

  public static final int amsc_switch_export_upgrade_desc = 0x7f120371;

  public static final int amsc_table_ocr_excel_error_text = 0x7f120372;

  public static final int amsc_table_ocr_excel_export = 0x7f120373;

  public static final int amsc_table_ocr_excel_export_limit_free = 0x7f120374;

  public static final int amsc_table_ocr_excel_fail = 0x7f120375;

  public static final int amsc_table_ocr_excel_loading_text = 0x7f120376;

  public static final int amsc_table_ocr_excel_retry_text = 0x7f120377;

  public static final int amsc_table_ocr_excel_title = 0x7f120378;

  public static final int amsc_table_ocr_home_tips = 0x7f120379;

  public static final int amsc_table_ocr_image_title = 0x7f12037a;

  public static final int amsc_table_ocr_tips = 0x7f12037b;

  public static final int amsc_table_ocr_type = 0x7f12037c;

  public static final int amsc_take_photo_continue = 0x7f12037d;

  public static final int amsc_tbs_init_please_wait = 0x7f12037e;

  public static final int amsc_text = 0x7f12037f;

  public static final int amsc_thin_esignature = 0x7f120380;

  public static final int amsc_time_interval_summary = 0x7f120381;

  public static final int amsc_time_interval_title = 0x7f120382;

  public static final int amsc_tip = 0x7f120383;

  public static final int amsc_tip_file_type = 0x7f120384;

  public static final int amsc_tip_no_convert = 0x7f120385;

  public static final int amsc_tip_recent_description = 0x7f120386;

  public static final int amsc_tip_save_seven_day = 0x7f120387;

  public static final int amsc_to_text = 0x7f120388;

  public static final int amsc_to_text_all = 0x7f120389;

  public static final int amsc_toast_convert_fail = 0x7f12038a;

  public static final int amsc_toast_convert_success = 0x7f12038b;

  public static final int amsc_toast_generate_pdf_fail = 0x7f12038c;

  public static final int amsc_tool_annotation = 0x7f12038d;

  public static final int amsc_tool_convert_to_excel = 0x7f12038e;

  public static final int amsc_tool_convert_to_pdf = 0x7f12038f;

  public static final int amsc_tool_convert_to_word = 0x7f120390;

  public static final int amsc_tool_erase_file = 0x7f120391;

  public static final int amsc_tool_erase_paper = 0x7f120392;

  public static final int amsc_tool_erase_tip_desc = 0x7f120393;

  public static final int amsc_tool_erase_tip_title = 0x7f120394;

  public static final int amsc_tool_file_convert = 0x7f120395;

  public static final int amsc_tool_form_to_excel = 0x7f120396;

  public static final int amsc_tool_page = 0x7f120397;

  public static final int amsc_tool_page_all_scan = 0x7f120398;

  public static final int amsc_tool_page_title = 0x7f120399;

  public static final int amsc_tool_pdf_ai = 0x7f12039a;

  public static final int amsc_tool_privacy_lock = 0x7f12039b;

  public static final int amsc_tool_signature = 0x7f12039c;

  public static final int amsc_tool_study_feature = 0x7f12039d;

  public static final int amsc_touch_id_title = 0x7f12039e;

  public static final int amsc_translate_fail = 0x7f12039f;

  public static final int amsc_translate_ocr_auto = 0x7f1203a0;

  public static final int amsc_translate_ocr_copy = 0x7f1203a1;

  public static final int amsc_translate_ocr_crop_tips = 0x7f1203a2;

  public static final int amsc_translate_ocr_done = 0x7f1203a3;

  public static final int amsc_translate_ocr_en = 0x7f1203a4;

  public static final int amsc_translate_ocr_fail = 0x7f1203a5;

  public static final int amsc_translate_ocr_loading_tips = 0x7f1203a6;

  public static final int amsc_translate_ocr_menu_title = 0x7f1203a7;

  public static final int amsc_translate_ocr_origin_text = 0x7f1203a8;

  public static final int amsc_translate_ocr_retry = 0x7f1203a9;

  public static final int amsc_translate_ocr_translate = 0x7f1203aa;

  public static final int amsc_translate_ocr_translate_loading = 0x7f1203ab;

  public static final int amsc_translate_ocr_translate_text = 0x7f1203ac;

  public static final int amsc_translate_ocr_type = 0x7f1203ad;

  public static final int amsc_translate_ocr_zh = 0x7f1203ae;

  public static final int amsc_translate_scan_type = 0x7f1203af;

  public static final int amsc_translate_share_top_title = 0x7f1203b0;

  public static final int amsc_txt = 0x7f1203b1;

  public static final int amsc_undo = 0x7f1203b2;

  public static final int amsc_undo_message = 0x7f1203b3;

  public static final int amsc_undo_title = 0x7f1203b4;

  public static final int amsc_upgrade_add_image_filter_title = 0x7f1203b5;

  public static final int amsc_upgrade_erase_write_export_title = 0x7f1203b6;

  public static final int amsc_upgrade_v2_add_signature_desc = 0x7f1203b7;

  public static final int amsc_upgrade_v2_cloud_storage_title = 0x7f1203b8;

  public static final int amsc_upgrade_v2_filesize_desc = 0x7f1203b9;

  public static final int amsc_upgrade_v2_filesize_title = 0x7f1203ba;

  public static final int amsc_upgrade_v2_image_annotate_desc = 0x7f1203bb;

  public static final int amsc_upgrade_v2_image_annotate_title = 0x7f1203bc;

  public static final int amsc_upgrade_v2_passcode_desc = 0x7f1203bd;

  public static final int amsc_upgrade_v2_passcode_title = 0x7f1203be;

  public static final int amsc_upgrade_v2_pdf_ai_analysis_desc = 0x7f1203bf;

  public static final int amsc_upgrade_v2_pdf_ai_analysis_title = 0x7f1203c0;

  public static final int amsc_upgrade_v2_pdf_edit_desc = 0x7f1203c1;

  public static final int amsc_upgrade_v2_pdf_edit_title = 0x7f1203c2;

  public static final int amsc_upgrade_v2_picture_to_excel_export_desc = 0x7f1203c3;

  public static final int amsc_upgrade_v2_picture_to_excel_export_title = 0x7f1203c4;

  public static final int amsc_upgrade_v2_puzzle_desc = 0x7f1203c5;

  public static final int amsc_upgrade_v2_puzzle_title = 0x7f1203c6;

  public static final int amsc_upgrade_v2_quota_desc = 0x7f1203c7;

  public static final int amsc_upgrade_v2_quota_title = 0x7f1203c8;

  public static final int amsc_upgrade_v2_recent_file_recover_desc = 0x7f1203c9;

  public static final int amsc_upgrade_v2_recent_file_recover_title = 0x7f1203ca;

  public static final int amsc_upgrade_v2_signature_desc = 0x7f1203cb;

  public static final int amsc_upgrade_v2_signature_title = 0x7f1203cc;

  public static final int amsc_upload_limit_msg_advanced_level = 0x7f1203cd;

  public static final int amsc_wallet_invoice_desc = 0x7f1203ce;

  public static final int amsc_wallet_invoice_title = 0x7f1203cf;

  public static final int amsc_warning = 0x7f1203d0;

  public static final int amsc_watermark_hint = 0x7f1203d1;

  public static final int amsc_watermark_tip = 0x7f1203d2;

  /**
   * The field name must match the resource name exactly, including the capital L, because Java
   * identifiers and resource lookups are both case-sensitive. Renaming the resource without this
   * field, or the reverse, leaves callers of R.string.amsc_watermark_tip_maxLength pointing at
   * nothing.
   */
  public static final int amsc_watermark_tip_maxLength = 0x7f1203d3;

  public static final int amsc_watermark_tip_steal = 0x7f1203d4;

  public static final int amsc_wide_esignature = 0x7f1203d5;

  public static final int amsc_word = 0x7f1203d6;

  /**
   * The sorted order continues across prefixes here, from the amsc_ names to amzn_ and then and,
   * androidx_ and so on. The entry index keeps counting up by one with no reset: 0x03d6 for
   * amsc_word is followed by 0x03d7.
   */
  public static final int amzn_purchase_fail_redirect_text = 0x7f1203d7;

  /**
   * A bare word like and is a legal Java identifier and a legal resource name, so it needs no
   * prefix. Code that searches for it by text will also match many unrelated uses of the word, so
   * search for R.string.and instead.
   */
  public static final int and = 0x7f1203d8;

  public static final int androidx_startup = 0x7f1203d9;

  public static final int annotate_pdf = 0x7f1203da;

  public static final int annotate_pdf_desc = 0x7f1203db;

  public static final int annotate_pdf_premium = 0x7f1203dc;

  public static final int annotating_your_pdf_this_may_take_a_moment = 0x7f1203dd;

  public static final int annotation_description = 0x7f1203de;

  public static final int annotation_feature = 0x7f1203df;

  public static final int app_desc = 0x7f1203e0;

  public static final int app_name = 0x7f1203e1;

  public static final int app_name_task = 0x7f1203e2;

  public static final int app_preferences_summary = 0x7f1203e3;

  public static final int app_preferences_title = 0x7f1203e4;

  public static final int app_update_message = 0x7f1203e5;

  public static final int appbar_scrolling_view_behavior = 0x7f1203e6;

  public static final int apply = 0x7f1203e7;

  public static final int articles_category_header = 0x7f1203e8;

  public static final int attach = 0x7f1203e9;

  public static final int attach_audio = 0x7f1203ea;

  public static final int attach_audio_file = 0x7f1203eb;

  public static final int attach_audios = 0x7f1203ec;

  public static final int attach_photo = 0x7f1203ed;

  public static final int attach_pictures = 0x7f1203ee;

  public static final int attach_video = 0x7f1203ef;

  public static final int attach_video_file = 0x7f1203f0;

  public static final int attach_videos = 0x7f1203f1;

  public static final int attachment = 0x7f1203f2;

  public static final int attachment_desc = 0x7f1203f3;

  public static final int attachments = 0x7f1203f4;

  public static final int audio_channel_title = 0x7f1203f5;

  public static final int audio_clip = 0x7f1203f6;

  public static final int audio_playback_error = 0x7f1203f7;

  public static final int audio_recording = 0x7f1203f8;

  public static final int audio_recordings = 0x7f1203f9;

  public static final int auth_error = 0x7f1203fa;

  public static final int auth_login_authorized_fail = 0x7f1203fb;

  public static final int auth_token_label = 0x7f1203fc;

  public static final int auth_yx_login = 0x7f1203fd;

  public static final int auth_yx_login_confirm = 0x7f1203fe;

  public static final int auth_yx_login_upgrade_msg = 0x7f1203ff;

  public static final int authenticating = 0x7f120400;

  public static final int authorize_app = 0x7f120401;

  public static final int authorize_failure_linked_in = 0x7f120402;

  public static final int auto_link_phone_numbers = 0x7f120403;

  public static final int auto_link_phone_numbers_description = 0x7f120404;

  public static final int auto_sync_dialog_title = 0x7f120405;

  public static final int auto_title_at_location = 0x7f120406;

  public static final int auto_title_from_meeting = 0x7f120407;

  public static final int auto_title_from_meeting_at_location = 0x7f120408;

  public static final int autofill_password = 0x7f120409;

  public static final int autofill_username = 0x7f12040a;

  public static final int available_offline = 0x7f12040b;

  public static final int available_offline_nb_header = 0x7f12040c;

  public static final int back = 0x7f12040d;

  public static final int back_to_work_chat_from_note_tooltip_title = 0x7f12040e;

  public static final int back_to_work_chat_from_notebook_tooltip_title = 0x7f12040f;

  public static final int balance = 0x7f120410;

  public static final int banner_not_now_text = 0x7f120411;

  public static final int banner_note_not_synced = 0x7f120412;

  public static final int banner_unsynced_notes = 0x7f120413;

  public static final int basic = 0x7f120414;

  public static final int basic_description = 0x7f120415;

  public static final int basic_ocr = 0x7f120416;

  public static final int basic_ocr_description = 0x7f120417;

  public static final int basic_quota = 0x7f120418;

  public static final int basic_quota_description = 0x7f120419;

  public static final int basic_quota_upsell = 0x7f12041a;

  public static final int be_online_to_extend = 0x7f12041b;

  public static final int be_online_to_upgrade = 0x7f12041c;

  public static final int before_export_bind_et_reminder = 0x7f12041d;

  public static final int below_min = 0x7f12041e;

  public static final int best_value = 0x7f12041f;

  public static final int billed_annually = 0x7f120420;

  public static final int billed_monthly = 0x7f120421;

  public static final int billing_incomplete_msg = 0x7f120422;

  public static final int billing_incomplete_title = 0x7f120423;

  public static final int billing_tsp_setup_pending_msg = 0x7f120424;

  public static final int billing_tsp_setup_pending_title = 0x7f120425;

  public static final int binding_account_already_exist = 0x7f120426;

  public static final int binding_account_duplicate_desc = 0x7f120427;

  public static final int binding_account_duplicate_title = 0x7f120428;

  public static final int binding_account_two_factor_desc = 0x7f120429;

  public static final int binding_account_two_factor_title = 0x7f12042a;

  public static final int binding_create_account = 0x7f12042b;

  public static final int binding_create_new_account = 0x7f12042c;

  public static final int binding_existing_account = 0x7f12042d;

  public static final int binding_input_mobile = 0x7f12042e;

  public static final int binding_login_to_bind_wechat = 0x7f12042f;

  public static final int binding_reg_with_email = 0x7f120430;

  public static final int biz = 0x7f120431;

  public static final int blank_captcha = 0x7f120432;

  public static final int blank_nb_msg = 0x7f120433;

  public static final int bob_sso_invite_pending = 0x7f120434;

  public static final int bottom_sheet_behavior = 0x7f120435;

  public static final int boutique_book_reading_description = 0x7f120436;

  public static final int boutique_book_reading_feature = 0x7f120437;

  public static final int bracketed = 0x7f120438;

  public static final int brand = 0x7f120439;

  public static final int btn_apply_filter = 0x7f12043a;

  public static final int btn_clear_filters = 0x7f12043b;

  public static final int btn_continue = 0x7f12043c;

  public static final int btn_ink_redo = 0x7f12043d;

  public static final int build = 0x7f12043e;

  public static final int business_card_pref_message = 0x7f12043f;

  public static final int business_card_pref_title = 0x7f120440;

  public static final int business_card_pref_upsell_heading = 0x7f120441;

  public static final int business_notebooks = 0x7f120442;

  public static final int business_notebooks_capitalized = 0x7f120443;

  public static final int business_reminders = 0x7f120444;

  public static final int business_reminders_desc = 0x7f120445;

  public static final int business_sync_status = 0x7f120446;

  public static final int business_tab = 0x7f120447;

  public static final int business_trash = 0x7f120448;

  public static final int business_user_disabled = 0x7f120449;

  public static final int calculating = 0x7f12044a;

  public static final int camera = 0x7f12044b;

  public static final int camera_import_image_from_album = 0x7f12044c;

  /**
   * Last entry in this class, at index 0x044d. 0x044d minus 0x02c9 is 0x184, which is 388, so
   * together with the first field this class holds 389 string IDs, one per field and none
   * repeated. Any nonzero value here is a real resource. 0 is never a valid resource ID on
   * Android, so a 0 passed where one of these is expected means no string was chosen.
   */
  public static final int camera_import_image_from_pdf = 0x7f12044d;
}
