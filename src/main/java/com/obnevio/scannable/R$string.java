/*
 * Declares one holder class of named int constants and nothing else: no methods, no instance state
 * and no mutable fields. Each name maps to a distinct hexadecimal value. The values rise with the
 * ASCII order of the names, in two unbroken runs that each step by exactly one. Callers only read
 * these fields, so there is no shared state and no required order of calls. Every field is a
 * compile-time constant, so any class that names one receives the literal number when it is
 * compiled, not through a lookup at run time.
 */
package com.obnevio.scannable;

/**
 * The class is final and declares no constructor, so Java supplies a public no-argument one;
 * nothing here needs an instance, and each field is read through the class name, as in
 * R$string.ab_copy. The dollar sign is a legal identifier character, so referring source must
 * spell the class exactly this way. All 732 fields are public static final int with literal
 * initializers, which makes each a constant variable. Each can serve as a switch case label or
 * inside other constant expressions, and referring classes keep their own copy of the number until
 * they are compiled again.
 */
public final class R$string {
        /**
         * The first run starts here at 0x7f120000, and every following field up to
         * amsc_detail_rotate adds exactly one. A field's value is therefore 0x7f120000 plus the
         * count of fields before it in this run. For example, ab_formatting has two fields before
         * it and holds 0x7f120002; ab_selectall has four before it and holds 0x7f120004.
         */
        public static final int ab_copy=0x7f120000;
        public static final int ab_cut=0x7f120001;
        public static final int ab_formatting=0x7f120002;
        public static final int ab_paste=0x7f120003;
        public static final int ab_selectall=0x7f120004;
        public static final int ab_share=0x7f120005;
        /**
         * Names are ordered by raw character codes, not by dictionary rules. The underscore (0x5F)
         * sorts before every lowercase letter, so ab_share at 0x7f120005 comes before
         * abandon_markup at 0x7f120006. The same comparison then places all abc_ names after
         * abandon_markup, because their third characters compare 'a' against 'c'.
         */
        public static final int abandon_markup=0x7f120006;
        /**
         * The abc_ names form a contiguous block of 27 values, 0x7f120007 through 0x7f120021: 0x21
         * minus 0x07 is 26, plus one for the first entry. Inside the block the underscore rule
         * still decides ties. abc_activity_chooser_view_see_all (0x7f12000b) precedes
         * abc_activitychooserview_choose_application (0x7f12000c) because '_' sorts below 'c'.
         */
        public static final int abc_action_bar_home_description=0x7f120007;
        public static final int abc_action_bar_up_description=0x7f120008;
        public static final int abc_action_menu_overflow_description=0x7f120009;
        public static final int abc_action_mode_done=0x7f12000a;
        public static final int abc_activity_chooser_view_see_all=0x7f12000b;
        public static final int abc_activitychooserview_choose_application=0x7f12000c;
        /**
         * abc_capital_off and abc_capital_on share the prefix abc_capital_o and differ at the next
         * character. Since 'f' sorts below 'n', off takes 0x7f12000d and on takes 0x7f12000e.
         */
        public static final int abc_capital_off=0x7f12000d;
        public static final int abc_capital_on=0x7f12000e;
        /**
         * The nine abc_menu_*_shortcut_label fields take 0x7f12000f through 0x7f120017.
         * abc_prepend_shortcut_label follows at 0x7f120018, because "menu" sorts below "prepend"
         * at their first letters.
         */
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
         * above_max holds 0x7f120022, whose low part is 34, so exactly 34 fields precede it in
         * this run. They are the six ab_ names, abandon_markup and the 27 abc_ names: 6 plus 1
         * plus 27 is 34.
         */
        public static final int above_max=0x7f120022;
        /**
         * The acc_ block covers 15 values, 0x7f120023 to 0x7f120031. acc_stop_recording
         * (0x7f12002d) sits before acc_strikethrough because, after "acc_st", 'o' sorts below 'r'.
         * acc_subscript follows acc_strikethrough because 't' (0x74) is below 'u' (0x75).
         */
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
        /**
         * access_ names sort before account because "acce" is below "acco". When one name is a
         * prefix of another, the shorter name comes first, so access_offline (0x7f120033) precedes
         * access_offline_basic (0x7f120034) and access_offline_desc (0x7f120035).
         */
        public static final int access_notebooks_offline=0x7f120032;
        public static final int access_offline=0x7f120033;
        public static final int access_offline_basic=0x7f120034;
        public static final int access_offline_desc=0x7f120035;
        public static final int access_revoked_message=0x7f120036;
        public static final int access_revoked_title=0x7f120037;
        /**
         * account at 0x7f120038 comes first as the prefix of the account_ names that follow.
         * accounts comes after all of them at 0x7f12003f, since '_' sorts below 's'.
         */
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
        /**
         * add at 0x7f120047 opens the add_ block, which runs to add_to_task_success at 0x7f120057.
         * added_to_shortcuts lands after that whole block at 0x7f120058, because after "add" the
         * underscore sorts below 'e'.
         */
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
         * Digits in names compare by character, not by numeric value. after_15_minutes
         * (0x7f120059) precedes after_1_hour (0x7f12005a) because '5' (0x35) is below '_' (0x5F).
         * Both after_5_ names come after every after_1 name.
         */
        public static final int after_15_minutes=0x7f120059;
        public static final int after_1_hour=0x7f12005a;
        public static final int after_1_minute=0x7f12005b;
        public static final int after_5_hours=0x7f12005c;
        public static final int after_5_minutes=0x7f12005d;
        /**
         * The 41 agc_ fields take 0x7f12005e through 0x7f120086: 0x86 minus 0x5e is 0x28, which is
         * 40, plus one. They follow the same ordering on their uppercase suffixes, where digits
         * (0x30 to 0x39) sort below the letters A to F (0x41 to 0x46). The suffix starting 039 is
         * therefore first and the one starting F56 is last. Nothing in this class attaches any
         * further meaning to these suffixes, so code can reach these fields only by their exact
         * names.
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
        /**
         * Where two agc_ suffixes share leading characters, the first differing character decides.
         * Here 5B1E comes before 5B5A because '1' is below '5', giving values 0x7f12006c and
         * 0x7f12006d.
         */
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
        public static final int agc_F56D9E20C47154729D3F411FD73FA2BDDF0330EB0A9873ACC352CC371FC5A767=0x7f120086;
        /**
         * Lowercase names resume here at 0x7f120087. "agc" sorts below "agr" because 'c' is below
         * 'r', which is why every agc_ field sits between after_5_minutes and this field.
         */
        public static final int agree_and_continue=0x7f120087;
        public static final int agree_privacy_tips=0x7f120088;
        public static final int agree_privacy_tips_cmic=0x7f120089;
        public static final int agreement_tips=0x7f12008a;
        /**
         * The twelve album_ fields take 0x7f12008b through 0x7f120096. album_toast_above_limit,
         * album_toast_ocr_limit and album_toast_over_max are ordered by their first differing
         * letters: 'a', then 'o' followed by 'c', then 'o' followed by 'v'.
         */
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
        /**
         * all (0x7f120098) precedes every all_ name as their prefix. all_notes (0x7f12009b)
         * likewise precedes all_notes_in_stack (0x7f12009c), and all_set and all_transactions
         * follow by first letter.
         */
        public static final int all=0x7f120098;
        public static final int all_linked_notes=0x7f120099;
        public static final int all_notebooks=0x7f12009a;
        public static final int all_notes=0x7f12009b;
        public static final int all_notes_in_stack=0x7f12009c;
        public static final int all_set=0x7f12009d;
        public static final int all_transactions=0x7f12009e;
        /**
         * The seven already_ fields are contiguous, from 0x7f12009f to 0x7f1200a5, because no
         * other name sorts between them.
         */
        public static final int already_have_account=0x7f12009f;
        public static final int already_linked=0x7f1200a0;
        public static final int already_logged_in=0x7f1200a1;
        public static final int already_premium_text=0x7f1200a2;
        public static final int already_premium_title=0x7f1200a3;
        public static final int already_revoked_or_error=0x7f1200a4;
        public static final int already_setup=0x7f1200a5;
        public static final int amount=0x7f1200a6;
        /**
         * The amsc_ prefix begins at amsc_about, 0x7f1200a7. It continues to the end of the first
         * run and through much of the second. Names nest by prefix inside it, so
         * amsc_account_expires comes before amsc_account_expires_time, and amsc_account_info
         * before amsc_account_info_free.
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
        /**
         * amsc_am (0x7f1200be) sorts after amsc_album (0x7f1200bd) because the characters after
         * "amsc_a" compare as 'l' then 'm'.
         */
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
        /**
         * The three page-number fields are not adjacent. amsc_bc_page_number is 0x7f1200d3, and
         * the amsc_bind_mobile_ names fall between it and amsc_bl_page_number (0x7f1200d7) because
         * "bi" sorts below "bl". amsc_br_page_number follows at 0x7f1200d8.
         */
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
         * amsc_cantCrop and amsc_cantCrop_title contain an uppercase letter. Java names are
         * case-sensitive, so referring code must match that case exactly. amsc_cancel_renewal_desc
         * precedes them because "canc" sorts below "cant".
         */
        public static final int amsc_cantCrop=0x7f1200e6;
        public static final int amsc_cantCrop_title=0x7f1200e7;
        public static final int amsc_capturing=0x7f1200e8;
        public static final int amsc_cd_camera_business_image_holder=0x7f1200e9;
        public static final int amsc_cd_empty_image_for_camera=0x7f1200ea;
        public static final int amsc_cd_select_saving_method_image=0x7f1200eb;
        public static final int amsc_cert_undo_message=0x7f1200ec;
        public static final int amsc_cert_undo_title=0x7f1200ed;
        /**
         * The amsc_certificate_ kind names run alphabetically: bank_card, business, deed, diploma,
         * driers, general, house_hold, id, passport and vehicle. Between them come sub-names such
         * as the crop_and_remake, image_list_empty, mode_tip and result_ entries, each placed by
         * the same character comparison.
         */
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
         * amsc_certificate_result_waterMark (0x7f120107) and amsc_certificate_result_water_mark
         * (0x7f120108) are two distinct fields with different values. Uppercase 'M' (0x4D) sorts
         * below '_' (0x5F), which places the camel-case name first. A value taken from one never
         * equals the other.
         */
        public static final int amsc_certificate_result_waterMark=0x7f120107;
        public static final int amsc_certificate_result_water_mark=0x7f120108;
        public static final int amsc_certificate_start=0x7f120109;
        public static final int amsc_certificate_type=0x7f12010a;
        public static final int amsc_certificate_vehicle=0x7f12010b;
        public static final int amsc_certificate_water_mark_error=0x7f12010c;
        public static final int amsc_certificate_water_slogan=0x7f12010d;
        public static final int amsc_change_pass_code_title=0x7f12010e;
        public static final int amsc_clear_all_alert_message=0x7f12010f;
        public static final int amsc_clear_all_cancel=0x7f120110;
        /**
         * amsc_clear_all_confrim must be referenced with exactly this spelling. Among the
         * amsc_clear_all_ fields the order is alert_message, cancel, confrim, no_remind, at
         * 0x7f12010f through 0x7f120112.
         */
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
        /**
         * amsc_confirm (0x7f12011c) and amsc_confirm_btn (0x7f12011d) are separate constants; the
         * shorter name sorts first as a prefix. amsc_confirm_exit_message and
         * amsc_confirm_exit_title follow at 0x7f12011e and 0x7f12011f.
         */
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
        /**
         * Each convert target has a bare name and a _file name next to it. amsc_convert_to_excel
         * is 0x7f120131 and its _file form 0x7f120132; amsc_convert_to_word is 0x7f120133 and its
         * _file form 0x7f120134.
         */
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
        /**
         * The ten amsc_desc_certificate_ fields, 0x7f120148 to 0x7f120151, use the same ten
         * suffixes as the amsc_certificate_ kind names, including driers and house_hold. The
         * amsc_step_ fields further down spell those two kinds as drivers and household. Code that
         * picks a field per kind must use each group's own spelling.
         */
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
         * amsc_detail_rotate closes the first run at 0x7f120156, which is 342 above the start.
         * That matches the 343 fields from ab_copy to here, the first of which adds nothing.
         */
        public static final int amsc_detail_rotate=0x7f120156;

  /**
   * A second run starts at 0x7f1202c9, 371 above amsc_detail_rotate, so no field in this class
   * holds any of the 370 values in between. Name order still rises across that step, since after
   * "amsc_" 'd' sorts below 'p'. From here each field again adds exactly one, so a value equals
   * 0x7f1202c9 plus the count of fields before it in this run.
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

  /**
   * amsc_recent_file_retain_time (0x7f1202d7) comes before _expired (0x7f1202d8) and _format
   * (0x7f1202d9): the bare name sorts first as a prefix, then 'e' sorts below 'f'.
   */
  public static final int amsc_recent_file_retain_time = 0x7f1202d7;

  public static final int amsc_recent_file_retain_time_expired = 0x7f1202d8;

  public static final int amsc_recent_file_retain_time_format = 0x7f1202d9;

  public static final int amsc_recent_file_show = 0x7f1202da;

  public static final int amsc_recent_file_type = 0x7f1202db;

  /**
   * Six amsc_recent_file_type_ kinds follow amsc_recent_file_type and take 0x7f1202dc through
   * 0x7f1202e1. excel precedes extract_text because "exc" sorts below "ext".
   */
  public static final int amsc_recent_file_type_collage = 0x7f1202dc;

  public static final int amsc_recent_file_type_excel = 0x7f1202dd;

  public static final int amsc_recent_file_type_extract_text = 0x7f1202de;

  public static final int amsc_recent_file_type_id_scan = 0x7f1202df;

  public static final int amsc_recent_file_type_pdf = 0x7f1202e0;

  public static final int amsc_recent_file_type_scan_file = 0x7f1202e1;

  public static final int amsc_recent_ocr_tips = 0x7f1202e2;

  public static final int amsc_recent_seven_day = 0x7f1202e3;

  public static final int amsc_recent_seven_day_expire = 0x7f1202e4;

  /**
   * amsc_recents (0x7f1202e5) sorts after both amsc_recent_seven_day fields, because after
   * "amsc_recent" the underscore is below 's'.
   */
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

  /**
   * The four amsc_scan_delete_all_ fields end at amsc_scan_delete_all_title, which holds
   * 0x7f1202ff. amsc_scan_document then holds 0x7f120300: the step of one carries into the next
   * hex digit like any addition, so no value is skipped there.
   */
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

  /**
   * Every singular amsc_setting_ name, 0x7f120310 through 0x7f12031a, sorts before amsc_settings.
   * After "amsc_setting" the underscore is below 's', so amsc_settings itself lands at 0x7f12031b
   * and the amsc_settings_ names follow it.
   */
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

  /**
   * amsc_settings_save_one_day (0x7f12032a) and amsc_settings_save_seven_day (0x7f12032b) are
   * adjacent because 'o' sorts below 's' and no other name falls between them.
   */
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

  /**
   * Six smartnb tags each have a bare field and a _default field, twelve values from 0x7f12033e to
   * 0x7f120349. Each bare name immediately precedes its _default form, so for a given tag the
   * _default value is always the bare value plus one.
   */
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
   * amsc_start_free_trial (0x7f12034c), amsc_start_freetrial (0x7f12034d) and
   * amsc_start_freetrial_desc (0x7f12034e) are three distinct constants. The underscored name
   * comes first because '_' (0x5F) is below 't' (0x74).
   */
  public static final int amsc_start_free_trial = 0x7f12034c;

  public static final int amsc_start_freetrial = 0x7f12034d;

  public static final int amsc_start_freetrial_desc = 0x7f12034e;

  /**
   * The ten amsc_step_one_tip_ fields take 0x7f12034f to 0x7f120358, and the matching
   * amsc_step_one_title_ fields follow at 0x7f120359 to 0x7f120362, in the same kind order. A
   * step-one tip and title for the same kind are therefore always ten apart; for id they are
   * 0x7f120356 and 0x7f120360.
   */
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

  /**
   * Step-three names exist only for vehicle, and step-two names only for bankcard, drivers,
   * household, id and vehicle. A reference to any other kind at those steps names no field here
   * and will not compile. amsc_step_three_ sorts before amsc_step_two_ because 'h' is below 'w',
   * whatever the words mean.
   */
  public static final int amsc_step_three_tip_vehicle = 0x7f120363;

  public static final int amsc_step_three_title_vehicle = 0x7f120364;

  /**
   * The five amsc_step_two_tip_ fields take 0x7f120365 to 0x7f120369, and the titles follow at
   * 0x7f12036a to 0x7f12036e. As in step one, a tip and title for the same kind differ by the
   * group size, here five.
   */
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

  /**
   * The eleven amsc_table_ocr_ fields are contiguous, 0x7f120372 to 0x7f12037c. The excel_
   * sub-names come first because 'e' sorts below 'h' and 'i'.
   */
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

  /**
   * amsc_tip (0x7f120383) precedes its four amsc_tip_ extensions. amsc_to_text (0x7f120388)
   * follows them because 'o' sorts above 'i'.
   */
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

  /**
   * The amsc_toast_ fields sort before amsc_tool_ because "toa" is below "too". The seventeen
   * amsc_tool_ fields then take 0x7f12038d through 0x7f12039d, and amsc_touch_id_title follows as
   * "tou".
   */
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

  /**
   * amsc_translate_fail (0x7f12039f) sorts before the amsc_translate_ocr_ block because 'f' is
   * below 'o'. That block holds fifteen values, 0x7f1203a0 to 0x7f1203ae.
   */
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

  /**
   * The amsc_upgrade_v2_ fields span 0x7f1203b7 to 0x7f1203cc, 22 values. Where a desc and a title
   * share a stem, desc sorts first because 'd' is below 't', so the title is the desc value plus
   * one; for puzzle these are 0x7f1203c5 and 0x7f1203c6.
   */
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
   * amsc_watermark_tip_maxLength mixes case and must be matched exactly. It sorts before
   * amsc_watermark_tip_steal because 'm' is below 's'.
   */
  public static final int amsc_watermark_tip_maxLength = 0x7f1203d3;

  public static final int amsc_watermark_tip_steal = 0x7f1203d4;

  public static final int amsc_wide_esignature = 0x7f1203d5;

  /**
   * amsc_word, at 0x7f1203d6, is the last name with the amsc_ prefix. The names after it leave
   * that prefix and keep rising in the same character order.
   */
  public static final int amsc_word = 0x7f1203d6;

  public static final int amzn_purchase_fail_redirect_text = 0x7f1203d7;

  public static final int and = 0x7f1203d8;

  public static final int androidx_startup = 0x7f1203d9;

  public static final int annotate_pdf = 0x7f1203da;

  public static final int annotate_pdf_desc = 0x7f1203db;

  public static final int annotate_pdf_premium = 0x7f1203dc;

  public static final int annotating_your_pdf_this_may_take_a_moment = 0x7f1203dd;

  public static final int annotation_description = 0x7f1203de;

  public static final int annotation_feature = 0x7f1203df;

  public static final int app_desc = 0x7f1203e0;

  /**
   * app_desc, app_name, app_name_task, the two app_preferences_ names and app_update_message take
   * 0x7f1203e0 to 0x7f1203e5. appbar_scrolling_view_behavior follows at 0x7f1203e6 because "app_"
   * is below "appb", and apply at 0x7f1203e7 because 'b' is below 'l'.
   */
  public static final int app_name = 0x7f1203e1;

  public static final int app_name_task = 0x7f1203e2;

  public static final int app_preferences_summary = 0x7f1203e3;

  public static final int app_preferences_title = 0x7f1203e4;

  public static final int app_update_message = 0x7f1203e5;

  public static final int appbar_scrolling_view_behavior = 0x7f1203e6;

  public static final int apply = 0x7f1203e7;

  public static final int articles_category_header = 0x7f1203e8;

  public static final int attach = 0x7f1203e9;

  /**
   * attach_audio (0x7f1203ea) precedes attach_audio_file (0x7f1203eb) as its prefix, and
   * attach_audios (0x7f1203ec) comes after both because '_' is below 's'. attachment lands after
   * every attach_ name, at 0x7f1203f2, for the same reason.
   */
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

  /**
   * authenticating takes 0x7f120400 right after auth_yx_login_upgrade_msg at 0x7f1203ff. It
   * follows every auth_ name because '_' is below 'e', and the value carries into the next hex
   * digit without a skip.
   */
  public static final int authenticating = 0x7f120400;

  public static final int authorize_app = 0x7f120401;

  public static final int authorize_failure_linked_in = 0x7f120402;

  public static final int auto_link_phone_numbers = 0x7f120403;

  public static final int auto_link_phone_numbers_description = 0x7f120404;

  public static final int auto_sync_dialog_title = 0x7f120405;

  /**
   * The three auto_title_ fields nest by prefix: auto_title_from_meeting precedes
   * auto_title_from_meeting_at_location. autofill_password and autofill_username follow them
   * because "auto_" is below "autof".
   */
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

  /**
   * billed_annually (0x7f120420) and billed_monthly (0x7f120421) come before the billing_ names,
   * because "bille" sorts below "billi".
   */
  public static final int billed_annually = 0x7f120420;

  public static final int billed_monthly = 0x7f120421;

  public static final int billing_incomplete_msg = 0x7f120422;

  public static final int billing_incomplete_title = 0x7f120423;

  public static final int billing_tsp_setup_pending_msg = 0x7f120424;

  public static final int billing_tsp_setup_pending_title = 0x7f120425;

  /**
   * The eleven binding_ fields are contiguous, 0x7f120426 to 0x7f120430. Within the
   * binding_account_ names, already_exist precedes the duplicate_ pair, which precedes the
   * two_factor_ pair, each pair having desc one below title.
   */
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

  /**
   * The business_ fields run from business_notebooks at 0x7f120442 to business_user_disabled at
   * 0x7f120449. business_notebooks_capitalized directly follows business_notebooks as its
   * extension.
   */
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
   * camera_import_image_from_pdf closes the second run at 0x7f12044d, which is 388 above its
   * start. That matches 389 fields from amsc_puzzle_water_mark, and with 343 in the first run the
   * class holds 732. The highest value, 0x7f12044d, is below Integer.MAX_VALUE (0x7fffffff) and
   * has its top bit clear. Every value here is therefore a positive int, and the hex literals need
   * no cast or long suffix.
   */
  public static final int camera_import_image_from_pdf = 0x7f12044d;
    }
