package com.obnevio.scannable;

/**
 * Each field holds the int handle that Android resource lookups such as getString(int) use for one
 * string entry. The class is final and exposes only constants. A handle is meaningful only against
 * the resource table packaged with the same build, so a number kept from another build can resolve
 * to a different string or fail to resolve at all.
 */
public final class R$string {
        /**
         * The Android resource ID layout is 0xPPTTEEEE: package byte, type byte, then a 16-bit
         * entry index. Here PP is 0x7f and TT is 0x12 on every line, and only the low 16 bits
         * change. This first entry has index 0. Because the field is a static final int
         * initialised with a literal, Java copies the value into every class that reads it. Those
         * classes must be rebuilt together with this one if any number here moves.
         */
        public static final int ab_copy=0x7f120000;
        public static final int ab_cut=0x7f120001;
        public static final int ab_formatting=0x7f120002;
        public static final int ab_paste=0x7f120003;
        public static final int ab_selectall=0x7f120004;
        public static final int ab_share=0x7f120005;
        public static final int abandon_markup=0x7f120006;
        /**
         * Entries are ordered by name in plain character-code order, and indices rise by exactly
         * one per line with no gaps. "abc_" sorts before "above_max" because 'c' comes before 'o'.
         * Inserting a name anywhere shifts the index of every entry after it, so no value below
         * the insertion point can be assumed stable.
         */
        public static final int abc_action_bar_home_description=0x7f120007;
        public static final int abc_action_bar_up_description=0x7f120008;
        public static final int abc_action_menu_overflow_description=0x7f120009;
        public static final int abc_action_mode_done=0x7f12000a;
        public static final int abc_activity_chooser_view_see_all=0x7f12000b;
        public static final int abc_activitychooserview_choose_application=0x7f12000c;
        public static final int abc_capital_off=0x7f12000d;
        public static final int abc_capital_on=0x7f12000e;
        public static final int abc_menu_alt_shortcut_label=0x7f12000f;
        public static final int abc_menu_ctrl_shortcut_label=0x7f120010;
        public static final int abc_menu_delete_shortcut_label=0x7f120011;
        public static final int abc_menu_enter_shortcut_label=0x7f120012;
        public static final int abc_menu_function_shortcut_label=0x7f120013;
        public static final int abc_menu_meta_shortcut_label=0x7f120014;
        public static final int abc_menu_shift_shortcut_label=0x7f120015;
        public static final int abc_menu_space_shortcut_label=0x7f120016;
        public static final int abc_menu_sym_shortcut_label=0x7f120017;
        public static final int abc_prepend_shortcut_label=0x7f120018;
        public static final int abc_search_hint=0x7f120019;
        public static final int abc_searchview_description_clear=0x7f12001a;
        public static final int abc_searchview_description_query=0x7f12001b;
        public static final int abc_searchview_description_search=0x7f12001c;
        public static final int abc_searchview_description_submit=0x7f12001d;
        public static final int abc_searchview_description_voice=0x7f12001e;
        public static final int abc_shareactionprovider_share_with=0x7f12001f;
        public static final int abc_shareactionprovider_share_with_application=0x7f120020;
        public static final int abc_toolbar_collapse_description=0x7f120021;
        /**
         * The index goes on from the "abc_" run without a break. 0x7f120021 is followed by
         * 0x7f120022, index 34, which means it is the 35th entry.
         */
        public static final int above_max=0x7f120022;
        public static final int acc_add_attachment=0x7f120023;
        public static final int acc_bold=0x7f120024;
        public static final int acc_bullet=0x7f120025;
        public static final int acc_checkbox=0x7f120026;
        public static final int acc_highlight=0x7f120027;
        public static final int acc_horizontal_rule=0x7f120028;
        public static final int acc_indent_left=0x7f120029;
        public static final int acc_indent_right=0x7f12002a;
        public static final int acc_italics=0x7f12002b;
        public static final int acc_numbullet=0x7f12002c;
        public static final int acc_stop_recording=0x7f12002d;
        public static final int acc_strikethrough=0x7f12002e;
        public static final int acc_subscript=0x7f12002f;
        public static final int acc_superscript=0x7f120030;
        public static final int acc_underline=0x7f120031;
        public static final int access_notebooks_offline=0x7f120032;
        public static final int access_offline=0x7f120033;
        public static final int access_offline_basic=0x7f120034;
        public static final int access_offline_desc=0x7f120035;
        public static final int access_revoked_message=0x7f120036;
        public static final int access_revoked_title=0x7f120037;
        public static final int account=0x7f120038;
        public static final int account_deactivated=0x7f120039;
        public static final int account_exists=0x7f12003a;
        public static final int account_info=0x7f12003b;
        public static final int account_settings=0x7f12003c;
        public static final int account_switch_tip_message=0x7f12003d;
        public static final int account_switch_tip_title=0x7f12003e;
        public static final int accounts=0x7f12003f;
        public static final int acquire_note_lock=0x7f120040;
        public static final int action_settings=0x7f120041;
        public static final int activate=0x7f120042;
        public static final int activate_code=0x7f120043;
        public static final int active_account_not_found=0x7f120044;
        public static final int activity_log=0x7f120045;
        public static final int activity_observer_warn_api_too_low=0x7f120046;
        public static final int add=0x7f120047;
        public static final int add_business_account=0x7f120048;
        public static final int add_business_account_issue=0x7f120049;
        public static final int add_handwriting=0x7f12004a;
        public static final int add_notebook=0x7f12004b;
        public static final int add_personal_account=0x7f12004c;
        public static final int add_personal_account_issue=0x7f12004d;
        public static final int add_res_btn=0x7f12004e;
        public static final int add_to_contacts=0x7f12004f;
        public static final int add_to_contacts_error=0x7f120050;
        public static final int add_to_homescreen=0x7f120051;
        public static final int add_to_homescreen_not_supported=0x7f120052;
        public static final int add_to_note=0x7f120053;
        public static final int add_to_shortcuts=0x7f120054;
        public static final int add_to_task=0x7f120055;
        public static final int add_to_task_failed=0x7f120056;
        public static final int add_to_task_success=0x7f120057;
        public static final int added_to_shortcuts=0x7f120058;
        /**
         * Sorting is by character code, not by numeric meaning. "after_15_minutes" comes before
         * "after_1_hour" because '5' (0x35) is below '_' (0x5F). "after_1_hour" comes before
         * "after_1_minute" because 'h' is below 'm'. The order of the numbers in the names
         * therefore says nothing about the order of the IDs.
         */
        public static final int after_15_minutes=0x7f120059;
        public static final int after_1_hour=0x7f12005a;
        public static final int after_1_minute=0x7f12005b;
        public static final int after_5_hours=0x7f12005c;
        public static final int after_5_minutes=0x7f12005d;
        /**
         * These names are used exactly as they stand. In this run they sort digits first and then
         * upper-case letters A to F, following the same character-code rule. This first one has
         * index 0x5e, which is 94. That matches its position 94 lines after the index-0 entry, so
         * the one-step-per-line rule still holds here.
         */
        public static final int agc_039385256A8E064A3FBA0E5DC382B8F03961789D7A12A9D0BB248FFEDD6D1470=0x7f12005e;
        public static final int agc_0DC3A56C1AC03D404A409264B0AED075A38F9EB082F5057704EA33D4B5B9B9C9=0x7f12005f;
        public static final int agc_109B7B0344C0EDE50A1F3332C0015C78281E801719F522B4F20FDF815A5BCC3F=0x7f120060;
        public static final int agc_1DAF2070F644F3B6CEA88178D5DA98CE4A7A380B545F415B1A228519B1E134C8=0x7f120061;
        public static final int agc_1F79ACBA9BD8A7666759524C3052C88689CBB5873811854517CBBE65DC268EAA=0x7f120062;
        public static final int agc_2CF9BE2236D08368B0649449A8546AA52B2038D467F630312C146F9EA821AC2E=0x7f120063;
        public static final int agc_3C5E7223FA10AEB1FFA081C86F85F3C23A0526877FBC6A3A77C4D36A7BA9AAB3=0x7f120064;
        public static final int agc_3D7A0A63AA0374539D58FF4B3034CF00D2353E3A780A0F85C35566E329358934=0x7f120065;
        public static final int agc_42CFA4FE0F87541B3B3F9793F5D829BE381703BB99853CCC25D018996F251536=0x7f120066;
        public static final int agc_432BA784B7D2E3A6C73AB69659D3300DC6258E318543A10B50EA4B770C67DAB3=0x7f120067;
        public static final int agc_4A1001369614B0D938752C6AB4967DE352A3ADD13CAE741A7DF78EE728F74136=0x7f120068;
        public static final int agc_4D79CE1E9E81D44FFC3CBFEC80D073F18409AAC96E2DAFB11951005E99B02EDB=0x7f120069;
        public static final int agc_4E59F3D37D339A997CACA4A0C457DAA94A1F044555D950F1F9835B0B6F600D38=0x7f12006a;
        public static final int agc_52C6C717F2BEA9936D7DEDC27E412B9E7AC9A6642A6D0AEE353B2B14737100F5=0x7f12006b;
        public static final int agc_5B1EF301F6E8D26793B9699E972C1FE3B4563543360C2A380F9C42CED9967B7B=0x7f12006c;
        public static final int agc_5B5AF298A58B98DB86A04DB0E3B1924F7EAC7A14CA781F042E5F999BD413CC9E=0x7f12006d;
        public static final int agc_63F3255D837430EC4C799B2B5A8091A554A101C6FAC114907463E723AF33B544=0x7f12006e;
        public static final int agc_66412D70318648FA3BDD00A3CB2E73EE439F788EBA8010232B3B145A1ADE18F4=0x7f12006f;
        public static final int agc_69589FA8E5257AA8E3C477503B5586F4B4981C77F69B612318E3FC7AF1B00890=0x7f120070;
        public static final int agc_6D239E4C2FF1354F6DBB62ED715B0B2A4058A2C1B368EB9F5FAF8B457ED28FA6=0x7f120071;
        public static final int agc_6DC2F1E7B3508CE97B8A34B184EAD19FADAAC83160422DE0BA2F78B0438C6A98=0x7f120072;
        public static final int agc_7946AE46AB6C7F8CBDCAF61B99109C7C5309E95125FEA7458FBF603EC34F79F0=0x7f120073;
        public static final int agc_836CE23119A6E21FA622B66B25341D1D32735FAA2839B33D60C4D59B7AD62151=0x7f120074;
        public static final int agc_840FE2348B9312C51373EFB2E2F030D10C43688DDE98467C8DD63AC7DC1855AB=0x7f120075;
        public static final int agc_864E57EAF6D5DB70BE861700AFF6C17A93A9D202732BCB4048B0CDBB6EBF578F=0x7f120076;
        public static final int agc_8CBEB54DD45F5D2D07C517A93D2C07AC37E088876F07FDDF2D74CEFF5500AE68=0x7f120077;
        public static final int agc_8EC943399EB9730C69A7B8E4E46D24911E8F900AC2F52A3DF251327694CD8EFA=0x7f120078;
        public static final int agc_943F28EFD067BBA193A2BABED8B2DCC2AB346B483A7A7FFE4EEF97B6A6E8E95B=0x7f120079;
        public static final int agc_B1D468BFE76734080F76B2B7AFCD4E74561AE0CB6D3E48BC35857EFB95EA0BA0=0x7f12007a;
        public static final int agc_B306EDA810E24A85B9E96B29457CBA22E7AB7624F9F2D241D325EAA1B74DAB4B=0x7f12007b;
        public static final int agc_B67855847386884DB0CC7F366F0BDBE5590016B80BB3F5DD82FCAB6DA71B308E=0x7f12007c;
        public static final int agc_B9EAB77AB7FDFB9A9577EEAC5B15C13D00CD198883FD8D2BCF6CD048B1DB8EAC=0x7f12007d;
        public static final int agc_BC901C8B36CDC03EBB04723478E129DF780D638FD72D54B370EA8D3B66E0F004=0x7f12007e;
        public static final int agc_C3DED0D7C90067F30C634C6CDEFFC61344FA2694CC52ECE824A3F70C8CDFA666=0x7f12007f;
        public static final int agc_C5B898FED8EB426373F5B7236223347292A472BFE8B3AF180298BA6A87272CB5=0x7f120080;
        public static final int agc_C614C7C98C4CAB19398311B2C2FE838A2E7F3C715B230710A5E58E3E578F45BB=0x7f120081;
        public static final int agc_C84FA3884427F8CBBA6C61F1A49F27195E388EEB48D06EBE4BF55B847BA24A19=0x7f120082;
        public static final int agc_D96112F0F656550C8068DE16CF313478D253DDAF4E18EEE01F6D94CA6DD5013F=0x7f120083;
        public static final int agc_E0F2A5F770721323CD9E494601CD2DD641D0544D4AD53BF2F693C48164005168=0x7f120084;
        public static final int agc_EB3381D0A0BF05A68A3A3BB3A0A5F32CA98503EC69D0CA217FC3A1403801B633=0x7f120085;
        /**
         * This is the last entry of the "agc_" run, at index 0x86 (134). The next name,
         * "agree_and_continue", sorts after every "agc_" name because 'r' is greater than 'c'.
         */
        public static final int agc_F56D9E20C47154729D3F411FD73FA2BDDF0330EB0A9873ACC352CC371FC5A767=0x7f120086;
        /**
         * Indices continue at 0x87 (135). Nothing separates one name prefix from the next, so a
         * prefix does not map to its own fixed range of IDs.
         */
        public static final int agree_and_continue=0x7f120087;
        public static final int agree_privacy_tips=0x7f120088;
        public static final int agree_privacy_tips_cmic=0x7f120089;
        public static final int agreement_tips=0x7f12008a;
        public static final int album_all_images_videos=0x7f12008b;
        public static final int album_all_photos=0x7f12008c;
        public static final int album_all_videos=0x7f12008d;
        public static final int album_btn_right_choose_x=0x7f12008e;
        public static final int album_choose=0x7f12008f;
        public static final int album_done=0x7f120090;
        public static final int album_title=0x7f120091;
        public static final int album_toast_above_limit=0x7f120092;
        public static final int album_toast_ocr_limit=0x7f120093;
        public static final int album_toast_over_max=0x7f120094;
        public static final int album_toast_please_select_one_item=0x7f120095;
        public static final int album_toolbar_sub_title=0x7f120096;
        public static final int alipay_not_installed=0x7f120097;
        public static final int all=0x7f120098;
        public static final int all_linked_notes=0x7f120099;
        public static final int all_notebooks=0x7f12009a;
        public static final int all_notes=0x7f12009b;
        public static final int all_notes_in_stack=0x7f12009c;
        public static final int all_set=0x7f12009d;
        public static final int all_transactions=0x7f12009e;
        public static final int already_have_account=0x7f12009f;
        public static final int already_linked=0x7f1200a0;
        public static final int already_logged_in=0x7f1200a1;
        public static final int already_premium_text=0x7f1200a2;
        public static final int already_premium_title=0x7f1200a3;
        public static final int already_revoked_or_error=0x7f1200a4;
        public static final int already_setup=0x7f1200a5;
        public static final int amount=0x7f1200a6;
        /**
         * The "amsc_" run starts at index 0xa7 (167) and runs to the end of the class. Its
         * position depends on every name that sorts before "amsc_", so adding any string with an
         * earlier name renumbers the whole run.
         */
        public static final int amsc_about=0x7f1200a7;
        public static final int amsc_account_expires=0x7f1200a8;
        public static final int amsc_account_expires_time=0x7f1200a9;
        public static final int amsc_account_free=0x7f1200aa;
        public static final int amsc_account_info=0x7f1200ab;
        public static final int amsc_account_info_free=0x7f1200ac;
        public static final int amsc_account_info_premium=0x7f1200ad;
        public static final int amsc_account_premium=0x7f1200ae;
        public static final int amsc_account_premium_desc=0x7f1200af;
        public static final int amsc_account_premium_expires_title=0x7f1200b0;
        public static final int amsc_account_premium_title=0x7f1200b1;
        public static final int amsc_account_type=0x7f1200b2;
        public static final int amsc_ad_skip=0x7f1200b3;
        public static final int amsc_add_esignature=0x7f1200b4;
        public static final int amsc_add_esignature_above_limit=0x7f1200b5;
        public static final int amsc_add_esignature_upgrade_desc=0x7f1200b6;
        public static final int amsc_add_image_filter_upgrade_desc=0x7f1200b7;
        public static final int amsc_add_pdf_prompt=0x7f1200b8;
        public static final int amsc_add_watermark_upgrade_desc=0x7f1200b9;
        public static final int amsc_adjust=0x7f1200ba;
        public static final int amsc_advanced_exceed_limit=0x7f1200bb;
        public static final int amsc_advanced_exceed_upload_flow=0x7f1200bc;
        public static final int amsc_album=0x7f1200bd;
        public static final int amsc_am=0x7f1200be;
        public static final int amsc_annotate_add_graphics=0x7f1200bf;
        public static final int amsc_annotate_add_text=0x7f1200c0;
        public static final int amsc_annotate_handwrite=0x7f1200c1;
        public static final int amsc_annotate_limit_tip=0x7f1200c2;
        public static final int amsc_annotate_mosaic=0x7f1200c3;
        public static final int amsc_annotate_pdf_max_limit=0x7f1200c4;
        public static final int amsc_audit_fail_back=0x7f1200c5;
        public static final int amsc_audit_fail_tip_desc=0x7f1200c6;
        public static final int amsc_audit_fail_tip_title=0x7f1200c7;
        public static final int amsc_auto=0x7f1200c8;
        public static final int amsc_auto_capture_magic_mode=0x7f1200c9;
        public static final int amsc_auto_capture_mode_off=0x7f1200ca;
        public static final int amsc_auto_capture_mode_on=0x7f1200cb;
        public static final int amsc_auto_orientation=0x7f1200cc;
        public static final int amsc_auto_page_size=0x7f1200cd;
        public static final int amsc_auto_renewal_terms=0x7f1200ce;
        public static final int amsc_automatic_mode=0x7f1200cf;
        public static final int amsc_back=0x7f1200d0;
        public static final int amsc_background=0x7f1200d1;
        public static final int amsc_background_close_tip=0x7f1200d2;
        public static final int amsc_bc_page_number=0x7f1200d3;
        public static final int amsc_bind_mobile_desc=0x7f1200d4;
        public static final int amsc_bind_mobile_positive_btn=0x7f1200d5;
        public static final int amsc_bind_mobile_tip=0x7f1200d6;
        public static final int amsc_bl_page_number=0x7f1200d7;
        public static final int amsc_br_page_number=0x7f1200d8;
        public static final int amsc_btn_canceling=0x7f1200d9;
        public static final int amsc_btn_converting=0x7f1200da;
        public static final int amsc_btn_download=0x7f1200db;
        public static final int amsc_btn_downloading=0x7f1200dc;
        public static final int amsc_btn_open=0x7f1200dd;
        public static final int amsc_btn_uploading=0x7f1200de;
        public static final int amsc_callback_recurring_tip=0x7f1200df;
        public static final int amsc_camera_error_title=0x7f1200e0;
        public static final int amsc_camera_permission=0x7f1200e1;
        public static final int amsc_camera_permission_allow=0x7f1200e2;
        public static final int amsc_camera_permission_desc=0x7f1200e3;
        public static final int amsc_cancel=0x7f1200e4;
        public static final int amsc_cancel_renewal_desc=0x7f1200e5;
        /**
         * A name that is a prefix of another sorts first. "amsc_cantCrop" (0xe6) comes before
         * "amsc_cantCrop_title" (0xe7), because the shorter string ends where the longer one goes
         * on. Mixed case is kept as written, and lookups must match it exactly.
         */
        public static final int amsc_cantCrop=0x7f1200e6;
        public static final int amsc_cantCrop_title=0x7f1200e7;
        public static final int amsc_capturing=0x7f1200e8;
        public static final int amsc_cd_camera_business_image_holder=0x7f1200e9;
        public static final int amsc_cd_empty_image_for_camera=0x7f1200ea;
        public static final int amsc_cd_select_saving_method_image=0x7f1200eb;
        public static final int amsc_cert_undo_message=0x7f1200ec;
        public static final int amsc_cert_undo_title=0x7f1200ed;
        public static final int amsc_certificate_bank_card=0x7f1200ee;
        public static final int amsc_certificate_business=0x7f1200ef;
        public static final int amsc_certificate_crop_and_remake_crop=0x7f1200f0;
        public static final int amsc_certificate_crop_and_remake_remake=0x7f1200f1;
        public static final int amsc_certificate_deed=0x7f1200f2;
        public static final int amsc_certificate_diploma=0x7f1200f3;
        public static final int amsc_certificate_document=0x7f1200f4;
        public static final int amsc_certificate_driers=0x7f1200f5;
        public static final int amsc_certificate_general=0x7f1200f6;
        public static final int amsc_certificate_house_hold=0x7f1200f7;
        public static final int amsc_certificate_id=0x7f1200f8;
        public static final int amsc_certificate_image_list_empty=0x7f1200f9;
        public static final int amsc_certificate_mode_tip=0x7f1200fa;
        public static final int amsc_certificate_passport=0x7f1200fb;
        public static final int amsc_certificate_result_annotate=0x7f1200fc;
        public static final int amsc_certificate_result_crop=0x7f1200fd;
        public static final int amsc_certificate_result_crop_title=0x7f1200fe;
        public static final int amsc_certificate_result_export=0x7f1200ff;
        public static final int amsc_certificate_result_export_edit=0x7f120100;
        public static final int amsc_certificate_result_filter=0x7f120101;
        public static final int amsc_certificate_result_markup=0x7f120102;
        public static final int amsc_certificate_result_page_multi=0x7f120103;
        public static final int amsc_certificate_result_page_one=0x7f120104;
        public static final int amsc_certificate_result_remove_watermark=0x7f120105;
        public static final int amsc_certificate_result_share=0x7f120106;
        /**
         * Upper-case letters sort before '_'. "amsc_certificate_result_waterMark" therefore takes
         * 0x107 and "amsc_certificate_result_water_mark" takes 0x108, because 'M' (0x4D) is below
         * '_' (0x5F). The two are separate fields with separate IDs, so code that reads one does
         * not see a value stored under the other.
         */
        public static final int amsc_certificate_result_waterMark=0x7f120107;
        /**
         * This entry differs from the one above only in case and underscores. The two IDs are
         * consecutive but not interchangeable, and swapping them in a call silently selects the
         * other string.
         */
        public static final int amsc_certificate_result_water_mark=0x7f120108;
        public static final int amsc_certificate_start=0x7f120109;
        public static final int amsc_certificate_type=0x7f12010a;
        public static final int amsc_certificate_vehicle=0x7f12010b;
        public static final int amsc_certificate_water_mark_error=0x7f12010c;
        public static final int amsc_certificate_water_slogan=0x7f12010d;
        public static final int amsc_change_pass_code_title=0x7f12010e;
        public static final int amsc_clear_all_alert_message=0x7f12010f;
        public static final int amsc_clear_all_cancel=0x7f120110;
        public static final int amsc_clear_all_confrim=0x7f120111;
        public static final int amsc_clear_all_no_remind=0x7f120112;
        public static final int amsc_close_pass_code_title=0x7f120113;
        public static final int amsc_close_recent_confirm=0x7f120114;
        public static final int amsc_close_recent_tip=0x7f120115;
        public static final int amsc_cloud_storage_upgrade_desc=0x7f120116;
        public static final int amsc_comment_invoice_content=0x7f120117;
        public static final int amsc_comment_invoice_function=0x7f120118;
        public static final int amsc_comment_invoice_job=0x7f120119;
        public static final int amsc_comment_invoice_name=0x7f12011a;
        public static final int amsc_commercial_terms=0x7f12011b;
        public static final int amsc_confirm=0x7f12011c;
        public static final int amsc_confirm_btn=0x7f12011d;
        public static final int amsc_confirm_exit_message=0x7f12011e;
        public static final int amsc_confirm_exit_title=0x7f12011f;
        public static final int amsc_continue_free_trial=0x7f120120;
        public static final int amsc_convert=0x7f120121;
        public static final int amsc_convert_audit_fail_tip_desc=0x7f120122;
        public static final int amsc_convert_btn=0x7f120123;
        public static final int amsc_convert_exception=0x7f120124;
        public static final int amsc_convert_export_limit=0x7f120125;
        public static final int amsc_convert_export_title=0x7f120126;
        public static final int amsc_convert_fail_code=0x7f120127;
        public static final int amsc_convert_fail_des=0x7f120128;
        public static final int amsc_convert_fail_tips=0x7f120129;
        public static final int amsc_convert_feedback_advice=0x7f12012a;
        public static final int amsc_convert_format_title=0x7f12012b;
        public static final int amsc_convert_history_title=0x7f12012c;
        public static final int amsc_convert_pay_desc=0x7f12012d;
        public static final int amsc_convert_pay_tip=0x7f12012e;
        public static final int amsc_convert_pdf_prompt=0x7f12012f;
        public static final int amsc_convert_re_choose=0x7f120130;
        public static final int amsc_convert_to_excel=0x7f120131;
        public static final int amsc_convert_to_excel_file=0x7f120132;
        public static final int amsc_convert_to_word=0x7f120133;
        public static final int amsc_convert_to_word_file=0x7f120134;
        public static final int amsc_converted=0x7f120135;
        public static final int amsc_converted_des=0x7f120136;
        public static final int amsc_converted_show_now=0x7f120137;
        public static final int amsc_converted_title=0x7f120138;
        public static final int amsc_copy_text=0x7f120139;
        public static final int amsc_copyright_notice=0x7f12013a;
        public static final int amsc_creating_pdf=0x7f12013b;
        public static final int amsc_crop=0x7f12013c;
        public static final int amsc_days_until_deletion=0x7f12013d;
        public static final int amsc_default_pdf_title=0x7f12013e;
        public static final int amsc_delete=0x7f12013f;
        public static final int amsc_delete_all=0x7f120140;
        public static final int amsc_delete_all_title=0x7f120141;
        public static final int amsc_delete_cannot_be_undone=0x7f120142;
        public static final int amsc_delete_cannot_be_undone_yx_cloud=0x7f120143;
        public static final int amsc_delete_esignature=0x7f120144;
        public static final int amsc_delete_original_img=0x7f120145;
        public static final int amsc_delete_selected=0x7f120146;
        public static final int amsc_deny=0x7f120147;
        public static final int amsc_desc_certificate_bank_card=0x7f120148;
        public static final int amsc_desc_certificate_business=0x7f120149;
        public static final int amsc_desc_certificate_deed=0x7f12014a;
        public static final int amsc_desc_certificate_diploma=0x7f12014b;
        public static final int amsc_desc_certificate_driers=0x7f12014c;
        public static final int amsc_desc_certificate_general=0x7f12014d;
        public static final int amsc_desc_certificate_house_hold=0x7f12014e;
        public static final int amsc_desc_certificate_id=0x7f12014f;
        public static final int amsc_desc_certificate_passport=0x7f120150;
        public static final int amsc_desc_certificate_vehicle=0x7f120151;
        public static final int amsc_detail_crop=0x7f120152;
        public static final int amsc_detail_delete=0x7f120153;
        public static final int amsc_detail_enhance=0x7f120154;
        public static final int amsc_detail_restore=0x7f120155;
        /**
         * This is the final entry, at index 0x156, which is 342, so the class lists 343 string IDs
         * from 0x7f120000 through 0x7f120156. The highest index stays far below the 16-bit limit
         * of 0xFFFF. Adding a name that sorts after "amsc_detail_rotate" appends 0x7f120157
         * without moving any existing value. Adding one that sorts earlier shifts this entry and
         * everything after the insertion point.
         */
        public static final int amsc_detail_rotate=0x7f120156;
    }
