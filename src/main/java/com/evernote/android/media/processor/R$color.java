/*
 * Maps color resource names to fixed int IDs, so callers can name a color with a compile-time
 * constant instead of a literal number. Each field is an independent public static final int, and
 * no method reads or writes them, so nothing changes at run time. Every value shares the high half
 * 0x7f06 and differs only in its low 16 bits. The private constructor and the final modifier leave
 * the class as a holder of constants only.
 */
package com.evernote.android.media.processor;

/**
 * Each field is a primitive constant with a constant initializer, so javac copies its value into
 * every class that reads it. After changing a number here, recompile every caller, or it keeps
 * using the old value. Each number must equal the entry that the packaged resource table gives the
 * same name. Android lookups such as Resources.getColor throw Resources.NotFoundException for an
 * ID that the table lacks.
 */
public final class R$color {

    /**
     * Android packs a resource ID as 0xPPTTEEEE: a package byte, a type byte, then a 16-bit entry
     * index. Tracing this first value, 0x7f060000 splits into package 0x7f, type 0x06 and entry
     * 0x0000, so it is entry 0 of the type. The next field, 0x7f060001, is entry 1 of the same
     * type.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 0x7f060000;
    public static final int abc_background_cache_hint_selector_material_light = 0x7f060001;
    public static final int abc_btn_colored_borderless_text_material = 0x7f060002;
    public static final int abc_btn_colored_text_material = 0x7f060003;
    public static final int abc_color_highlight_material = 0x7f060004;
    public static final int abc_hint_foreground_material_dark = 0x7f060005;
    public static final int abc_hint_foreground_material_light = 0x7f060006;
    public static final int abc_input_method_navigation_guard = 0x7f060007;
    public static final int abc_primary_text_disable_only_material_dark = 0x7f060008;
    public static final int abc_primary_text_disable_only_material_light = 0x7f060009;
    public static final int abc_primary_text_material_dark = 0x7f06000a;
    public static final int abc_primary_text_material_light = 0x7f06000b;
    /**
     * The four names that begin with abc_search_url_text take the four consecutive entries 0x0c to
     * 0x0f. The shortest name comes first, then _normal, _pressed and _selected. This matches
     * plain text order of the names.
     */
    public static final int abc_search_url_text = 0x7f06000c;
    public static final int abc_search_url_text_normal = 0x7f06000d;
    public static final int abc_search_url_text_pressed = 0x7f06000e;
    public static final int abc_search_url_text_selected = 0x7f06000f;
    public static final int abc_secondary_text_material_dark = 0x7f060010;
    public static final int abc_secondary_text_material_light = 0x7f060011;
    public static final int abc_tint_btn_checkable = 0x7f060012;
    public static final int abc_tint_default = 0x7f060013;
    public static final int abc_tint_edittext = 0x7f060014;
    public static final int abc_tint_seek_thumb = 0x7f060015;
    public static final int abc_tint_spinner = 0x7f060016;
    public static final int abc_tint_switch_track = 0x7f060017;
    /**
     * These eight names take entries 0x18 to 0x1f in text order. That order puts accent_green_dark
     * at 0x18 but accent_green_light at 0x1b, because the two _disabled_ names sort between "dark"
     * and "light". A _dark ID plus one is therefore not its _light partner.
     */
    public static final int accent_green_dark = 0x7f060018;
    public static final int accent_green_disabled_dark = 0x7f060019;
    public static final int accent_green_disabled_light = 0x7f06001a;
    public static final int accent_green_light = 0x7f06001b;
    public static final int accent_green_pressed_dark = 0x7f06001c;
    public static final int accent_green_pressed_light = 0x7f06001d;
    public static final int accent_green_state_dark = 0x7f06001e;
    public static final int accent_green_state_light = 0x7f06001f;
    public static final int accent_material_dark = 0x7f060020;
    public static final int accent_material_light = 0x7f060021;
    /**
     * Entry numbers of neighbouring fields need not be consecutive. accent_material_light is
     * 0x7f060021, yet the next field here is 0x7f060061. Never derive an ID by adding an offset to
     * another field; always use the named constant.
     */
    public static final int androidx_core_ripple_material_light = 0x7f060061;
    public static final int androidx_core_secondary_text_default_material_light = 0x7f060062;
    public static final int app_bar_dark = 0x7f060063;
    public static final int app_bar_disabled_dark = 0x7f060064;
    public static final int app_bar_disabled_light = 0x7f060065;
    public static final int app_bar_light = 0x7f060066;
    public static final int app_bar_pressed_dark = 0x7f060067;
    public static final int app_bar_pressed_light = 0x7f060068;
    public static final int background_floating_material_dark = 0x7f06006a;
    public static final int background_floating_material_light = 0x7f06006b;
    public static final int background_material_dark = 0x7f06006c;
    public static final int background_material_light = 0x7f06006d;
    /**
     * The bg_ names group by a middle word (icons, messaging, primary, secondary,
     * semi_transparent). Within each group the entries follow the same text order as the
     * accent_green set, so bg_primary_dark is 0x81 and bg_primary_light is 0x84.
     */
    public static final int bg_icons_dark = 0x7f060079;
    public static final int bg_icons_light = 0x7f06007a;
    public static final int bg_messaging_dark = 0x7f06007b;
    public static final int bg_messaging_disabled_dark = 0x7f06007c;
    public static final int bg_messaging_disabled_light = 0x7f06007d;
    public static final int bg_messaging_light = 0x7f06007e;
    public static final int bg_messaging_pressed_dark = 0x7f06007f;
    public static final int bg_messaging_pressed_light = 0x7f060080;
    public static final int bg_primary_dark = 0x7f060081;
    public static final int bg_primary_disabled_dark = 0x7f060082;
    public static final int bg_primary_disabled_light = 0x7f060083;
    public static final int bg_primary_light = 0x7f060084;
    public static final int bg_primary_pressed_dark = 0x7f060085;
    public static final int bg_primary_pressed_light = 0x7f060086;
    public static final int bg_secondary_dark = 0x7f060087;
    public static final int bg_secondary_disabled_dark = 0x7f060088;
    public static final int bg_secondary_disabled_light = 0x7f060089;
    public static final int bg_secondary_light = 0x7f06008a;
    public static final int bg_secondary_pressed_dark = 0x7f06008b;
    public static final int bg_secondary_pressed_light = 0x7f06008c;
    public static final int bg_semi_transparent_dark = 0x7f06008d;
    public static final int bg_semi_transparent_light = 0x7f06008e;
    /**
     * This field is declared beside the bg_ group, but its value 0x7f060117 lies between
     * design_tint_password_toggle at 0x115 and dialog_box_background_light at 0x118. Declaration
     * order has no effect on any value, so where a field sits in this file says nothing about its
     * ID; read the number itself.
     */
    public static final int dialog_box_background_dark = 0x7f060117;

    /**
     * The bright_foreground names take 0x97 to 0x9c. The _disabled_ and _inverse_ variants come
     * before the plain bright_foreground_material pair, because "disabled" and "inverse" sort
     * before "material".
     */
    public static final int bright_foreground_disabled_material_dark = 0x7f060097;
    public static final int bright_foreground_disabled_material_light = 0x7f060098;
    public static final int bright_foreground_inverse_material_dark = 0x7f060099;
    public static final int bright_foreground_inverse_material_light = 0x7f06009a;
    public static final int bright_foreground_material_dark = 0x7f06009b;
    public static final int bright_foreground_material_light = 0x7f06009c;
    public static final int button_material_dark = 0x7f0600a3;
    public static final int button_material_light = 0x7f0600a4;
    public static final int cardview_dark_background = 0x7f0600b6;
    public static final int cardview_light_background = 0x7f0600b7;
    public static final int cardview_shadow_end_color = 0x7f0600b8;
    public static final int cardview_shadow_start_color = 0x7f0600b9;

    //DESIGN
    public static final int design_bottom_navigation_shadow_color = 0x7f060109;
    /**
     * The entries run on from design_bottom_navigation_shadow_color at 0x109 through 0x115, one
     * per name, in text order.
     */
    public static final int design_default_color_primary = 0x7f06010a;
    public static final int design_default_color_primary_dark = 0x7f06010b;
    public static final int design_error = 0x7f06010c;
    public static final int design_fab_shadow_end_color = 0x7f06010d;
    public static final int design_fab_shadow_mid_color = 0x7f06010e;
    public static final int design_fab_shadow_start_color = 0x7f06010f;
    public static final int design_fab_stroke_end_inner_color = 0x7f060110;
    public static final int design_fab_stroke_end_outer_color = 0x7f060111;
    public static final int design_fab_stroke_top_inner_color = 0x7f060112;
    public static final int design_fab_stroke_top_outer_color = 0x7f060113;
    public static final int design_snackbar_background_color = 0x7f060114;
    public static final int design_tint_password_toggle = 0x7f060115;



    public static final int dialog_box_background_light = 0x7f060118;
    public static final int dialog_box_button_dark = 0x7f060119;
    public static final int dialog_box_button_light = 0x7f06011a;
    public static final int dialog_box_header_dark = 0x7f06011b;
    public static final int dialog_box_header_light = 0x7f06011c;
    public static final int dialog_box_type_dark = 0x7f06011d;
    public static final int dialog_box_type_light = 0x7f06011e;
    /**
     * dialog_button_state has no _dark or _light twin here, unlike the other dialog_box names, so
     * a caller that picks a theme suffix has no variant to switch to.
     */
    public static final int dialog_button_state = 0x7f06011f;

    public static final int dim_foreground_disabled_material_dark = 0x7f060120;
    public static final int dim_foreground_disabled_material_light = 0x7f060121;
    public static final int dim_foreground_material_dark = 0x7f060122;
    public static final int dim_foreground_material_light = 0x7f060123;

    /**
     * The sixteen divider entries run 0x126 to 0x135, first the primary set and then the secondary
     * set. Each set has the same eight-step layout as accent_green: dark, disabled_dark,
     * disabled_light, light, pressed_dark, pressed_light, state_dark, state_light.
     */
    public static final int divider_primary_dark = 0x7f060126;
    public static final int divider_primary_disabled_dark = 0x7f060127;
    public static final int divider_primary_disabled_light = 0x7f060128;
    public static final int divider_primary_light = 0x7f060129;
    public static final int divider_primary_pressed_dark = 0x7f06012a;
    public static final int divider_primary_pressed_light = 0x7f06012b;
    public static final int divider_primary_state_dark = 0x7f06012c;
    public static final int divider_primary_state_light = 0x7f06012d;
    public static final int divider_secondary_dark = 0x7f06012e;
    public static final int divider_secondary_disabled_dark = 0x7f06012f;
    public static final int divider_secondary_disabled_light = 0x7f060130;
    public static final int divider_secondary_light = 0x7f060131;
    public static final int divider_secondary_pressed_dark = 0x7f060132;
    public static final int divider_secondary_pressed_light = 0x7f060133;
    public static final int divider_secondary_state_dark = 0x7f060134;
    public static final int divider_secondary_state_light = 0x7f060135;

    public static final int editor_cursor_dark = 0x7f060136;
    public static final int editor_cursor_light = 0x7f060137;
    public static final int error_color_material_dark = 0x7f06015a;
    public static final int error_color_material_light = 0x7f06015b;

    /**
     * The text after filter_image_color_ is only part of the name. Each field holds a resource ID;
     * filter_image_color_189CD4, for example, holds 0x7f060167, not the digits in its name.
     * Resolve it through a resource lookup before using it as a color.
     */
    public static final int filter_image_black = 0x7f060166;
    public static final int filter_image_color_189CD4 = 0x7f060167;
    /**
     * Java names are case-sensitive, so filter_image_color_1A000000 and
     * filter_image_color_1a000000 are two separate fields with separate IDs, 0x168 and 0x169.
     * Uppercase letters sort before lowercase in ASCII, which puts the uppercase name first.
     * Renaming either one to match the other's case would not compile.
     */
    public static final int filter_image_color_1A000000 = 0x7f060168;
    public static final int filter_image_color_1a000000 = 0x7f060169;
    public static final int filter_image_color_232324 = 0x7f06016a;
    public static final int filter_image_color_26A7C7 = 0x7f06016b;
    public static final int filter_image_color_2BBDE2 = 0x7f06016c;
    public static final int filter_image_color_31A6C7 = 0x7f06016d;
    public static final int filter_image_color_323232 = 0x7f06016e;
    public static final int filter_image_color_333333 = 0x7f06016f;
    public static final int filter_image_color_3F3F3F = 0x7f060170;
    public static final int filter_image_color_6A6A6A = 0x7f060171;
    public static final int filter_image_color_7fd9ff = 0x7f060172;
    public static final int filter_image_color_9A9A9A = 0x7f060173;
    public static final int filter_image_color_A3A3A3 = 0x7f060174;
    public static final int filter_image_color_A6A6A6 = 0x7f060175;
    public static final int filter_image_color_B8B8B8 = 0x7f060176;
    public static final int filter_image_color_F3F3F3 = 0x7f060177;
    public static final int filter_image_color_F7F8F9 = 0x7f060178;
    public static final int filter_image_color_F8F8F8 = 0x7f060179;
    public static final int filter_image_color_FF232324 = 0x7f06017a;
    public static final int filter_image_color_FF6161 = 0x7f06017b;
    public static final int filter_image_color_ff42c4e5 = 0x7f06017c;
    public static final int filter_image_color_ffff2e008 = 0x7f06017d;
    public static final int filter_image_item_text_selector = 0x7f06017e;
    public static final int filter_image_purple_200 = 0x7f06017f;
    public static final int filter_image_purple_500 = 0x7f060180;
    public static final int filter_image_purple_700 = 0x7f060181;
    public static final int filter_image_teal_200 = 0x7f060182;
    public static final int filter_image_teal_700 = 0x7f060183;
    public static final int filter_image_white = 0x7f060184;
    public static final int foreground_material_dark = 0x7f060185;
    public static final int foreground_material_light = 0x7f060186;

    /**
     * The four gallery_ names take the consecutive entries 0x189 to 0x18c.
     */
    public static final int gallery_bg_transparent_gray = 0x7f060189;
    public static final int gallery_btn_save_gray = 0x7f06018a;
    public static final int gallery_color_green =  0x7f06018b;
    public static final int gallery_pb_color_gray = 0x7f06018c;

    /**
     * green_primary has six variants and no _state_ pair, so it spans only 0x1d4 to 0x1d9.
     */
    public static final int green_primary_dark = 0x7f0601d4;
    public static final int green_primary_disabled_dark = 0x7f0601d5;
    public static final int green_primary_disabled_light = 0x7f0601d6;
    public static final int green_primary_light = 0x7f0601d7;
    public static final int green_primary_pressed_dark = 0x7f0601d8;
    public static final int green_primary_pressed_light = 0x7f0601d9;
    public static final int highlighted_text_material_dark = 0x7f0601dc;
    public static final int highlighted_text_material_light = 0x7f0601dd;

    /**
     * These thirteen icons_primary entries, 0x1e3 to 0x1ef, include _green_ and _state_disabled_
     * variants. In text order icons_primary_light (0x1e9) comes after the three _green_ names, and
     * icons_primary_state_light (0x1ef) comes after both _state_disabled_ names.
     */
    public static final int icons_primary_dark = 0x7f0601e3;
    public static final int icons_primary_disabled_dark = 0x7f0601e4;
    public static final int icons_primary_disabled_light = 0x7f0601e5;
    public static final int icons_primary_green_pressed_dark = 0x7f0601e6;
    public static final int icons_primary_green_state_dark = 0x7f0601e7;
    public static final int icons_primary_green_state_light = 0x7f0601e8;
    public static final int icons_primary_light = 0x7f0601e9;
    public static final int icons_primary_pressed_dark = 0x7f0601ea;
    public static final int icons_primary_pressed_light = 0x7f0601eb;
    public static final int icons_primary_state_dark = 0x7f0601ec;
    public static final int icons_primary_state_disabled_dark = 0x7f0601ed;
    public static final int icons_primary_state_disabled_light = 0x7f0601ee;
    public static final int icons_primary_state_light = 0x7f0601ef;
    public static final int icons_secondary_dark = 0x7f0601f0;
    public static final int icons_secondary_disabled_dark = 0x7f0601f1;
    public static final int icons_secondary_disabled_light = 0x7f0601f2;
    public static final int icons_secondary_light = 0x7f0601f3;
    public static final int icons_secondary_pressed_dark = 0x7f0601f4;
    public static final int icons_secondary_pressed_light = 0x7f0601f5;
    public static final int icons_secondary_state_dark = 0x7f0601f6;
    public static final int icons_secondary_state_light = 0x7f0601f7;
    public static final int icons_tertiary_dark = 0x7f0601f8;
    public static final int icons_tertiary_disabled_dark = 0x7f0601f9;
    public static final int icons_tertiary_disabled_light = 0x7f0601fa;
    public static final int icons_tertiary_light = 0x7f0601fb;
    public static final int icons_tertiary_pressed_dark = 0x7f0601fc;
    public static final int icons_tertiary_pressed_light = 0x7f0601fd;
    public static final int icons_tertiary_state_dark = 0x7f0601fe;
    public static final int icons_tertiary_state_light = 0x7f0601ff;
    /**
     * The numbers in these names are compared as text, not as values. So material_grey_50 gets
     * 0x237, above material_grey_300 at 0x236, because '5' sorts after '3'. material_grey_100 at
     * 0x235 comes first.
     */
    public static final int material_blue_grey_800 = 0x7f060230;
    public static final int material_blue_grey_900 = 0x7f060231;
    public static final int material_blue_grey_950 = 0x7f060232;
    public static final int material_deep_teal_200 = 0x7f060233;
    public static final int material_deep_teal_500 = 0x7f060234;
    public static final int material_grey_100 = 0x7f060235;
    public static final int material_grey_300 = 0x7f060236;
    public static final int material_grey_50 = 0x7f060237;
    public static final int material_grey_600 = 0x7f060238;
    public static final int material_grey_800 = 0x7f060239;
    public static final int material_grey_850 = 0x7f06023a;
    public static final int material_grey_900 = 0x7f06023b;
    /**
     * msg_default and msg_error each use the same eight-variant layout as accent_green, giving
     * sixteen consecutive entries from 0x23e to 0x24d.
     */
    public static final int msg_default_dark = 0x7f06023e;
    public static final int msg_default_disabled_dark = 0x7f06023f;
    public static final int msg_default_disabled_light = 0x7f060240;
    public static final int msg_default_light = 0x7f060241;
    public static final int msg_default_pressed_dark = 0x7f060242;
    public static final int msg_default_pressed_light = 0x7f060243;
    public static final int msg_default_state_dark = 0x7f060244;
    public static final int msg_default_state_light = 0x7f060245;
    public static final int msg_error_dark = 0x7f060246;
    public static final int msg_error_disabled_dark = 0x7f060247;
    public static final int msg_error_disabled_light = 0x7f060248;
    public static final int msg_error_light = 0x7f060249;
    public static final int msg_error_pressed_dark = 0x7f06024a;
    public static final int msg_error_pressed_light = 0x7f06024b;
    public static final int msg_error_state_dark = 0x7f06024c;
    public static final int msg_error_state_light = 0x7f06024d;

    //MATERIAL DESIGN
    public static final int mtrl_bottom_nav_colored_item_tint = 0x7f06024f;
    /**
     * The mtrl_ entries continue one by one from 0x24f up to 0x268, in name order. The
     * notification_ names that follow resume at 0x275.
     */
    public static final int mtrl_bottom_nav_item_tint = 0x7f060250;
    public static final int mtrl_btn_bg_color_disabled = 0x7f060251;
    public static final int mtrl_btn_bg_color_selector = 0x7f060252;
    public static final int mtrl_btn_ripple_color = 0x7f060253;
    public static final int mtrl_btn_stroke_color_selector = 0x7f060254;
    public static final int mtrl_btn_text_btn_ripple_color = 0x7f060255;
    public static final int mtrl_btn_text_color_disabled = 0x7f060256;
    public static final int mtrl_btn_text_color_selector = 0x7f060257;
    public static final int mtrl_btn_transparent_bg_color = 0x7f060258;
    public static final int mtrl_chip_background_color = 0x7f060259;
    public static final int mtrl_chip_close_icon_tint = 0x7f06025a;
    public static final int mtrl_chip_ripple_color = 0x7f06025b;
    public static final int mtrl_chip_text_color = 0x7f06025c;
    public static final int mtrl_fab_ripple_color = 0x7f06025d;
    public static final int mtrl_scrim_color = 0x7f06025e;
    public static final int mtrl_tabs_colored_ripple_color = 0x7f06025f;
    public static final int mtrl_tabs_icon_color_selector = 0x7f060260;
    public static final int mtrl_tabs_icon_color_selector_colored = 0x7f060261;
    public static final int mtrl_tabs_legacy_text_color_selector = 0x7f060262;
    public static final int mtrl_tabs_ripple_color = 0x7f060263;
    public static final int mtrl_text_btn_text_color_selector = 0x7f060264;
    public static final int mtrl_textinput_default_box_stroke_color = 0x7f060265;
    public static final int mtrl_textinput_disabled_color = 0x7f060266;
    public static final int mtrl_textinput_filled_box_default_background_color = 0x7f060267;
    public static final int mtrl_textinput_hovered_box_stroke_color = 0x7f060268;
    public static final int notification_action_color_filter = 0x7f060275;
    public static final int notification_icon_bg_color = 0x7f060276;
    public static final int notification_material_background_media_default_color = 0x7f060277;

    //OCR
    public static final int ocr_btn_color_blue_selector = 0x7f060278;
    /**
     * The six ocr_ entries 0x278 to 0x27d are consecutive. The two _selector names sort ahead of
     * the ocr_color_ names because "btn" comes before "color".
     */
    public static final int ocr_btn_color_white_selector = 0x7f060279;
    public static final int ocr_color_blue = 0x7f06027a;
    public static final int ocr_color_blue_pressed = 0x7f06027b;
    public static final int ocr_color_gray = 0x7f06027c;
    public static final int ocr_color_green = 0x7f06027d;

    public static final int on_accent_dark = 0x7f06027e;
    public static final int on_accent_light = 0x7f06027f;

    public static final int permission_bg_explain_layer = 0x7f06028b;
    public static final int permission_explain_text = 0x7f06028c;

    public static final int preference_fallback_accent_color = 0x7f060298;
    public static final int primary_dark_material_dark = 0x7f06029e;
    public static final int primary_dark_material_light = 0x7f06029f;
    public static final int primary_material_dark = 0x7f0602a0;
    public static final int primary_material_light = 0x7f0602a1;
    public static final int primary_text_default_material_dark = 0x7f0602a4;
    public static final int primary_text_default_material_light = 0x7f0602a5;
    public static final int primary_text_disabled_material_dark = 0x7f0602a6;
    public static final int primary_text_disabled_material_light = 0x7f0602a7;

    /**
     * This name mixes cases. Both Java fields and resource names are case-sensitive, so
     * profile_tabIndicator_color must be spelled exactly this way wherever it is referenced.
     */
    public static final int profile_tabIndicator_color = 0x7f0602b4;

    //COMMON
    public static final int redesign_color_bg = 0x7f0602c2;
    public static final int redesign_color_gray = 0x7f0602c3;

    //REMINDER
    public static final int reminder_border_dark = 0x7f0602c8;
    /**
     * The reminder names have no pressed or disabled variants, so each _dark field sits directly
     * before its _light partner: border at 0x2c8 and 0x2c9, check at 0x2ca and 0x2cb, fill at
     * 0x2cc and 0x2cd.
     */
    public static final int reminder_border_light = 0x7f0602c9;
    public static final int reminder_check_dark = 0x7f0602ca;
    public static final int reminder_check_light = 0x7f0602cb;
    public static final int reminder_fill_dark = 0x7f0602cc;
    public static final int reminder_fill_light = 0x7f0602cd;
    public static final int ripple_material_dark = 0x7f0602cf;
    public static final int ripple_material_light = 0x7f0602d0;
    public static final int secondary_text_default_material_dark = 0x7f0602d6;
    public static final int secondary_text_default_material_light = 0x7f0602d7;
    public static final int secondary_text_disabled_material_dark = 0x7f0602d8;
    public static final int secondary_text_disabled_material_light = 0x7f0602d9;
    public static final int switch_thumb_disabled_material_dark = 0x7f0602f4;
    public static final int switch_thumb_disabled_material_light = 0x7f0602f5;
    public static final int switch_thumb_material_dark = 0x7f0602f6;
    public static final int switch_thumb_material_light = 0x7f0602f7;
    public static final int switch_thumb_normal_material_dark = 0x7f0602f8;
    public static final int switch_thumb_normal_material_light = 0x7f0602f9;
    /**
     * tooltip_background_* (0x304, 0x305) and tooltip_bg_* (0x306, 0x307) are separate resources
     * with separate IDs. Choosing one pair over the other changes which entry is looked up.
     */
    public static final int tooltip_background_dark = 0x7f060304;
    public static final int tooltip_background_light = 0x7f060305;
    public static final int tooltip_bg_dark = 0x7f060306;
    public static final int tooltip_bg_light = 0x7f060307;
    public static final int tooltip_type_dark = 0x7f060309;
    public static final int tooltip_type_light = 0x7f06030a;

    /**
     * The thirty-one type_ entries run without a break from 0x311 to 0x32f. The primary, secondary
     * and tertiary sets follow the same text-order layout as icons_primary, icons_secondary and
     * icons_tertiary.
     */
    public static final int type_primary_dark = 0x7f060311;
    public static final int type_primary_disabled_dark = 0x7f060312;
    public static final int type_primary_disabled_light = 0x7f060313;
    public static final int type_primary_green_pressed_dark = 0x7f060314;
    public static final int type_primary_green_state_dark = 0x7f060315;
    public static final int type_primary_green_state_light = 0x7f060316;
    public static final int type_primary_light = 0x7f060317;
    public static final int type_primary_pressed_dark = 0x7f060318;
    public static final int type_primary_pressed_light = 0x7f060319;
    public static final int type_primary_state_dark = 0x7f06031a;
    public static final int type_primary_state_disabled_dark = 0x7f06031b;
    public static final int type_primary_state_disabled_light = 0x7f06031c;
    public static final int type_primary_state_light = 0x7f06031d;
    public static final int type_secondary_dark = 0x7f06031e;
    public static final int type_secondary_disabled_dark = 0x7f06031f;
    public static final int type_secondary_disabled_light = 0x7f060320;
    public static final int type_secondary_light = 0x7f060321;
    public static final int type_secondary_pressed_dark = 0x7f060322;
    public static final int type_secondary_pressed_light = 0x7f060323;
    public static final int type_secondary_state_dark = 0x7f060324;
    public static final int type_secondary_state_disabled_dark = 0x7f060325;
    public static final int type_secondary_state_disabled_light = 0x7f060326;
    public static final int type_secondary_state_light = 0x7f060327;
    public static final int type_tertiary_dark = 0x7f060328;
    public static final int type_tertiary_disabled_dark = 0x7f060329;
    public static final int type_tertiary_disabled_light = 0x7f06032a;
    public static final int type_tertiary_light = 0x7f06032b;
    public static final int type_tertiary_pressed_dark = 0x7f06032c;
    public static final int type_tertiary_pressed_light = 0x7f06032d;
    public static final int type_tertiary_state_dark = 0x7f06032e;
    public static final int type_tertiary_state_light = 0x7f06032f;
    public static final int white = 0x7f060337;

    public static final int white_30 = 0x7f060339;
    public static final int white_pressed = 0x7f06033e;
    /**
     * As with filter_image_color_, the suffixes here are part of the names only. The values are
     * resource IDs, and they skip entries between one field and the next.
     */
    public static final int yxcommon_day_ff31A6C7 = 0x7f060357;
    public static final int yxcommon_day_ff4D4D4D = 0x7f06035e;
    public static final int yxcommon_day_ff59B6CD = 0x7f060363;
    public static final int yxcommon_day_ffACACAC = 0x7f060374;
    public static final int yxcommon_day_ffEBF6FA = 0x7f060380;
    /**
     * The amsc_ fields are declared in no particular order, but their values follow the names.
     * amsc_blue, declared further down, has the lowest entry, 0x24, and amsc_blue_polygon has
     * 0x25. The whole range, 0x24 to 0x5e, lies between accent_material_light at 0x21 and
     * androidx_core_ripple_material_light at 0x61, because "amsc" sorts between "accent" and
     * "androidx".
     */
    public static final int amsc_magic_background = 0x7f060046;
    public static final int amsc_magic_blue_markup = 0x7f060049;
    public static final int amsc_magic_green = 0x7f06004a;
    public static final int amsc_magic_light_blue = 0x7f06004c;
    public static final int amsc_color_8EE8FF = 0x7f06002a;
    public static final int amsc_color_2BBDE2 = 0x7f060027;
    public static final int amsc_orange = 0x7f06004e;
    public static final int amsc_color_31A9C7 = 0x7f060028;
    public static final int amsc_color_3DA7CA = 0x7f060029;
    public static final int amsc_magic_blue = 0x7f060047;
    public static final int amsc_color_E5A83F = 0x7f06002e;
    public static final int amsc_color_FF2222 = 0x7f06002f;
    public static final int amsc_magic_blue_crop = 0x7f060048;
    public static final int amsc_blue = 0x7f060024;
    public static final int amsc_blue_polygon = 0x7f060025;
    public static final int amsc_dialog_bg = 0x7f060035;
    public static final int amsc_esignature_color_primary = 0x7f060037;
    public static final int amsc_gray_b7 = 0x7f060040;
    public static final int amsc_tray_gray = 0x7f06005c;
    public static final int amsc_color_DAE1E8 = 0x7f06002d;
    public static final int amsc_gallery_pressed = 0x7f06003a;
    public static final int amsc_color_AEAEAE = 0x7f06002c;
    public static final int amsc_scan_gray_ec = 0x7f060058;
    public static final int amsc_recent_delete = 0x7f060055;
    public static final int amsc_scan_type_gray_72 = 0x7f060059;
    public static final int amsc_gray_a6 = 0x7f06003e;
    public static final int amsc_default_circle_indicator_fill_color = 0x7f060032;
    public static final int amsc_magic_green_pressed = 0x7f06004b;
    /**
     * These two selector names end the amsc_ range at 0x5d and 0x5e, since amsc_white_ sorts after
     * every other amsc_ name shown.
     */
    public static final int amsc_white_blue_text_selector = 0x7f06005d;
    public static final int amsc_white_gray_text_selector = 0x7f06005e;

    /**
     * The amsc_gray_ suffixes sort digits before letters, so the values climb from gray_33 at 0x3b
     * through 6a, 97, a6 and aa up to b7 at 0x40 and gray_e6 at 0x41. That sequence spans lines in
     * different parts of this file.
     */
    public static final int amsc_gray_6a = 0x7f06003c;
    public static final int amsc_gray_33 = 0x7f06003b;

    public static final int amsc_gray_aa = 0x7f06003f;
    public static final int amsc_gallery_gray_light = 0x7f060038;
    public static final int amsc_color_ff232324 = 0x7f060030;
    public static final int amsc_recent_recover = 0x7f060056;
    public static final int amsc_gray_97 = 0x7f06003d;
    public static final int amsc_color_ACACAC = 0x7f06002b;
    public static final int amsc_rename_doc_selector = 0x7f060057;
    public static final int amsc_gallery_gray_middle = 0x7f060039;
    public static final int amsc_color_fff7f8f9 = 0x7f060031;

    //PDF
    public static final int amsc_setting_pdf_color = 0x7f06005a;
    /**
     * amsc_setting_pdf_color is 0x5a, far above amsc_pdf_size_color at 0x50, because its name
     * starts with "setting". amsc_puzzle_size_title_color takes 0x54, after the two
     * amsc_polygonView names.
     */
    public static final int amsc_pdf_size_color = 0x7f060050;
    public static final int amsc_pdf_size_title_color = 0x7f060051;
    public static final int amsc_puzzle_size_title_color = 0x7f060054;

    //POLYGON VIEW
    public static final int amsc_polygonViewCircleBackground = 0x7f060052;
    /**
     * The two polygonView names keep their mixed case and take the adjacent entries 0x52 and 0x53.
     * The uppercase 'V' and 'C' do not move them, because they differ only after "Circle".
     */
    public static final int amsc_polygonViewCircleStrokeColor = 0x7f060053;

    //OPERATION DIALOG
    public static final int amsc_more_operation_dialog_bg = 0x7f06004d;

    //TEXT ITEM SELECTOR
    public static final int amsc_item_text_color_selector = 0x7f060045;
    /**
     * amsc_item_arrow_title_selected (0x43) sorts before amsc_item_arrow_title_unselected (0x44),
     * and both sort before amsc_item_text_color_selector (0x45), because "arrow" comes before
     * "text".
     */
    public static final int amsc_item_arrow_title_selected = 0x7f060043;
    public static final int amsc_item_arrow_title_unselected = 0x7f060044;


    //EDIT FILE NAME DIALOG
    public static final int amsc_edit_text_line = 0x7f060036;


    //TAB INDICATOR DOT
    public static final int amsc_page_indicator_dot_color = 0x7f06004f;
    /**
     * Related names can land far apart. amsc_indicator_dot_color_selected is 0x42, while
     * amsc_page_indicator_dot_color, declared just above, is 0x4f, because their first words after
     * amsc_ differ.
     */
    public static final int amsc_indicator_dot_color_selected = 0x7f060042;


    //CIRCLE INDICATOR
    public static final int amsc_default_circle_indicator_page_color = 0x7f060033;
    /**
     * Together with amsc_default_circle_indicator_fill_color, declared earlier at 0x32, these two
     * fields fill the consecutive entries 0x32, 0x33 and 0x34.
     */
    public static final int amsc_default_circle_indicator_stroke_color = 0x7f060034;

    //GRAY BG
    public static final int amsc_gray_e6 = 0x7f060041;
    /**
     * Although it is declared after the amsc_ block, this field's value 0x2c5 falls in the
     * redesign_ range beside redesign_color_gray at 0x2c3.
     */
    public static final int redesign_home_bar_icon = 0x7f0602c5;

    /**
     * No code in this class calls the constructor, and it cannot be called from outside, so no
     * instance ever exists. Fields are read through the class name, as in R$color.white.
     */
    private R$color() {}
}
