/*
 * Maps each dimension resource name to a fixed int identifier, for code that hands these
 * identifiers to Android resource lookups instead of holding sizes itself. The sizes are defined
 * elsewhere, and none of them appear here. Every member is an independent constant: there is no
 * mutable state, no method and no required call order, and the class can't be instantiated. Field
 * names run in plain text order, and the identifiers rise strictly with that order from the first
 * field to the last.
 */
package com.obnevio.bindmobile;

/**
 * Declared final with only a private constructor, so it can't be subclassed or instantiated, and
 * callers read its fields statically as R$dimen.name. Nothing in the class depends on another
 * member, so removing or adding one field changes no other field.
 */
public final class R$dimen {
    /**
     * Android resource identifiers pack three parts into one int: the top byte is the package, the
     * next byte is the resource type, and the low 16 bits are the entry index. Tracing 0x7f070004
     * gives package 0x7f, type 0x07 and entry 0x0004. Every field here shares the 0x7f07 prefix,
     * so only the low half varies. In decimal this one is 2131165188, which is well below
     * Integer.MAX_VALUE, so no identifier here is negative.
     */
    public static final int abc_action_bar_content_inset_material = 0x7f070004;
    /**
     * Each field is a static final int initialised with a literal, which makes it a compile-time
     * constant. Java copies its value into every class that reads it, so an edited value only
     * reaches callers once they are recompiled. The same rule lets these names serve as case
     * labels in a switch statement.
     */
    public static final int abc_action_bar_content_inset_with_nav = 0x7f070005;
    public static final int abc_action_bar_default_height_material = 0x7f070006;
    public static final int abc_action_bar_default_padding_end_material = 0x7f070007;
    public static final int abc_action_bar_default_padding_start_material = 0x7f070008;
    public static final int abc_action_bar_elevation_material = 0x7f070009;
    public static final int abc_action_bar_icon_vertical_padding_material = 0x7f07000a;
    public static final int abc_action_bar_overflow_padding_end_material = 0x7f07000b;
    public static final int abc_action_bar_overflow_padding_start_material = 0x7f07000c;
    public static final int abc_action_bar_stacked_max_height = 0x7f07000d;
    public static final int abc_action_bar_stacked_tab_max_width = 0x7f07000e;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f07000f;
    public static final int abc_action_bar_subtitle_top_margin_material = 0x7f070010;
    public static final int abc_action_button_min_height_material = 0x7f070011;
    public static final int abc_action_button_min_width_material = 0x7f070012;
    public static final int abc_action_button_min_width_overflow_material = 0x7f070013;
    public static final int abc_alert_dialog_button_bar_height = 0x7f070014;
    public static final int abc_alert_dialog_button_dimen = 0x7f070015;
    public static final int abc_button_inset_horizontal_material = 0x7f070016;
    public static final int abc_button_inset_vertical_material = 0x7f070017;
    public static final int abc_button_padding_horizontal_material = 0x7f070018;
    public static final int abc_button_padding_vertical_material = 0x7f070019;
    /**
     * Entry indexes follow the sorted names rather than any grouping by meaning. Here
     * abc_cascading_menus_min_smallest_width takes 0x001a only because it sorts between
     * abc_button_padding_vertical_material at 0x0019 and abc_config_prefDialogWidth at 0x001b.
     */
    public static final int abc_cascading_menus_min_smallest_width = 0x7f07001a;
    public static final int abc_config_prefDialogWidth = 0x7f07001b;
    public static final int abc_control_corner_material = 0x7f07001c;
    public static final int abc_control_inset_material = 0x7f07001d;
    public static final int abc_control_padding_material = 0x7f07001e;
    public static final int abc_dialog_corner_radius_material = 0x7f07001f;
    public static final int abc_dialog_fixed_height_major = 0x7f070020;
    public static final int abc_dialog_fixed_height_minor = 0x7f070021;
    public static final int abc_dialog_fixed_width_major = 0x7f070022;
    public static final int abc_dialog_fixed_width_minor = 0x7f070023;
    public static final int abc_dialog_list_padding_bottom_no_buttons = 0x7f070024;
    public static final int abc_dialog_list_padding_top_no_title = 0x7f070025;
    public static final int abc_dialog_min_width_major = 0x7f070026;
    public static final int abc_dialog_min_width_minor = 0x7f070027;
    public static final int abc_dialog_padding_material = 0x7f070028;
    public static final int abc_dialog_padding_top_material = 0x7f070029;
    public static final int abc_dialog_title_divider_material = 0x7f07002a;
    public static final int abc_disabled_alpha_material_dark = 0x7f07002b;
    public static final int abc_disabled_alpha_material_light = 0x7f07002c;
    public static final int abc_dropdownitem_icon_width = 0x7f07002d;
    public static final int abc_dropdownitem_text_padding_left = 0x7f07002e;
    public static final int abc_dropdownitem_text_padding_right = 0x7f07002f;
    public static final int abc_edit_text_inset_bottom_material = 0x7f070030;
    public static final int abc_edit_text_inset_horizontal_material = 0x7f070031;
    public static final int abc_edit_text_inset_top_material = 0x7f070032;
    /**
     * This entry ends at index 0x0033, and the next field starts at 0x0037. Neighbouring fields
     * therefore don't always differ by one. No identifier should be computed from another by
     * adding an offset; each one should be read by its own name.
     */
    public static final int abc_floating_window_z = 0x7f070033;
    public static final int abc_list_item_padding_horizontal_material = 0x7f070037;
    public static final int abc_panel_menu_list_width = 0x7f070038;
    public static final int abc_progress_bar_height_material = 0x7f070039;
    public static final int abc_search_view_preferred_height = 0x7f07003a;
    public static final int abc_search_view_preferred_width = 0x7f07003b;
    public static final int abc_seekbar_track_background_height_material = 0x7f07003c;
    public static final int abc_seekbar_track_progress_height_material = 0x7f07003d;
    public static final int abc_select_dialog_padding_start_material = 0x7f07003e;
    public static final int abc_switch_padding = 0x7f07003f;
    public static final int abc_text_size_body_1_material = 0x7f070040;
    public static final int abc_text_size_body_2_material = 0x7f070041;
    public static final int abc_text_size_button_material = 0x7f070042;
    public static final int abc_text_size_caption_material = 0x7f070043;
    public static final int abc_text_size_display_1_material = 0x7f070044;
    public static final int abc_text_size_display_2_material = 0x7f070045;
    public static final int abc_text_size_display_3_material = 0x7f070046;
    public static final int abc_text_size_display_4_material = 0x7f070047;
    public static final int abc_text_size_headline_material = 0x7f070048;
    public static final int abc_text_size_large_material = 0x7f070049;
    public static final int abc_text_size_medium_material = 0x7f07004a;
    public static final int abc_text_size_menu_header_material = 0x7f07004b;
    public static final int abc_text_size_menu_material = 0x7f07004c;
    public static final int abc_text_size_small_material = 0x7f07004d;
    public static final int abc_text_size_subhead_material = 0x7f07004e;
    public static final int abc_text_size_subtitle_material_toolbar = 0x7f07004f;
    public static final int abc_text_size_title_material = 0x7f070050;
    public static final int abc_text_size_title_material_toolbar = 0x7f070051;
    /**
     * The jump from 0x0051 to 0x0093 shows that a block of names sharing a prefix doesn't sit next
     * to the previous block. A range test such as id between two constants would cover unrelated
     * entries, or miss some, so each identifier should be compared by exact equality.
     */
    public static final int cardview_compat_inset_shadow = 0x7f070093;
    public static final int cardview_default_elevation = 0x7f070094;
    public static final int cardview_default_radius = 0x7f070095;
    public static final int compat_button_inset_horizontal_material = 0x7f0700b3;
    public static final int compat_button_inset_vertical_material = 0x7f0700b4;
    public static final int compat_button_padding_horizontal_material = 0x7f0700b5;
    public static final int compat_button_padding_vertical_material = 0x7f0700b6;
    public static final int compat_control_corner_material = 0x7f0700b7;
    public static final int compat_notification_large_icon_max_height = 0x7f0700b8;
    public static final int compat_notification_large_icon_max_width = 0x7f0700b9;
    /**
     * The d_ names sort as text, not as numbers. As a result d_1 at 0x00cc is followed directly by
     * d_10 at 0x00cd and d_100 at 0x00ce, and only later by d_11 at 0x00d1. The digits in a name
     * give no way to predict its identifier.
     */
    public static final int d_0 = 0x7f0700ca;
    public static final int d_0_5 = 0x7f0700cb;
    public static final int d_1 = 0x7f0700cc;
    public static final int d_10 = 0x7f0700cd;
    public static final int d_100 = 0x7f0700ce;
    public static final int d_102 = 0x7f0700cf;
    public static final int d_105 = 0x7f0700d0;
    public static final int d_11 = 0x7f0700d1;
    public static final int d_110 = 0x7f0700d2;
    public static final int d_115 = 0x7f0700d3;
    public static final int d_118 = 0x7f0700d4;
    public static final int d_12 = 0x7f0700d5;
    public static final int d_125 = 0x7f0700d6;
    public static final int d_13 = 0x7f0700d7;
    public static final int d_138 = 0x7f0700d8;
    public static final int d_14 = 0x7f0700d9;
    public static final int d_144 = 0x7f0700da;
    public static final int d_15 = 0x7f0700db;
    public static final int d_150 = 0x7f0700dc;
    public static final int d_155 = 0x7f0700dd;
    public static final int d_16 = 0x7f0700de;
    public static final int d_160 = 0x7f0700df;
    public static final int d_17 = 0x7f0700e0;
    public static final int d_182 = 0x7f0700e1;
    /**
     * d_2 takes 0x00e2, directly after d_182 at 0x00e1, because the text "182" sorts before "2".
     * The d_ block runs unbroken from 0x00ca to 0x0117, giving 78 consecutive fields with no gap.
     */
    public static final int d_2 = 0x7f0700e2;
    public static final int d_20 = 0x7f0700e3;
    public static final int d_200 = 0x7f0700e4;
    public static final int d_208 = 0x7f0700e5;
    public static final int d_21 = 0x7f0700e6;
    public static final int d_210 = 0x7f0700e7;
    public static final int d_216 = 0x7f0700e8;
    public static final int d_22 = 0x7f0700e9;
    public static final int d_23 = 0x7f0700ea;
    public static final int d_24 = 0x7f0700eb;
    public static final int d_25 = 0x7f0700ec;
    public static final int d_26 = 0x7f0700ed;
    public static final int d_27 = 0x7f0700ee;
    public static final int d_278 = 0x7f0700ef;
    public static final int d_28 = 0x7f0700f0;
    public static final int d_287 = 0x7f0700f1;
    public static final int d_3 = 0x7f0700f2;
    public static final int d_30 = 0x7f0700f3;
    public static final int d_32 = 0x7f0700f4;
    public static final int d_33 = 0x7f0700f5;
    public static final int d_330 = 0x7f0700f6;
    public static final int d_331 = 0x7f0700f7;
    public static final int d_34 = 0x7f0700f8;
    public static final int d_35 = 0x7f0700f9;
    public static final int d_36 = 0x7f0700fa;
    public static final int d_369 = 0x7f0700fb;
    public static final int d_37 = 0x7f0700fc;
    public static final int d_380 = 0x7f0700fd;
    public static final int d_4 = 0x7f0700fe;
    public static final int d_40 = 0x7f0700ff;
    public static final int d_42 = 0x7f070100;
    public static final int d_420 = 0x7f070101;
    public static final int d_44 = 0x7f070102;
    public static final int d_45 = 0x7f070103;
    public static final int d_46 = 0x7f070104;
    public static final int d_48 = 0x7f070105;
    public static final int d_5 = 0x7f070106;
    public static final int d_50 = 0x7f070107;
    public static final int d_54 = 0x7f070108;
    public static final int d_55 = 0x7f070109;
    public static final int d_56 = 0x7f07010a;
    public static final int d_6 = 0x7f07010b;
    public static final int d_60 = 0x7f07010c;
    public static final int d_66 = 0x7f07010d;
    public static final int d_68 = 0x7f07010e;
    public static final int d_7 = 0x7f07010f;
    public static final int d_72 = 0x7f070110;
    public static final int d_77 = 0x7f070111;
    public static final int d_78 = 0x7f070112;
    public static final int d_8 = 0x7f070113;
    public static final int d_81 = 0x7f070114;
    public static final int d_90 = 0x7f070115;
    public static final int d_91 = 0x7f070116;
    public static final int d_96 = 0x7f070117;
    /**
     * The design_ block starts at 0x011c, while d_96 ended at 0x0117, so a gap separates two
     * prefixes that sort next to each other. Within design_ the indexes then climb by one per
     * field up to design_textinput_caption_translate_y at 0x0147.
     */
    public static final int design_appbar_elevation = 0x7f07011c;
    public static final int design_bottom_navigation_active_item_max_width = 0x7f07011d;
    public static final int design_bottom_navigation_active_item_min_width = 0x7f07011e;
    public static final int design_bottom_navigation_active_text_size = 0x7f07011f;
    public static final int design_bottom_navigation_elevation = 0x7f070120;
    public static final int design_bottom_navigation_height = 0x7f070121;
    public static final int design_bottom_navigation_icon_size = 0x7f070122;
    public static final int design_bottom_navigation_item_max_width = 0x7f070123;
    public static final int design_bottom_navigation_item_min_width = 0x7f070124;
    public static final int design_bottom_navigation_margin = 0x7f070125;
    public static final int design_bottom_navigation_shadow_height = 0x7f070126;
    public static final int design_bottom_navigation_text_size = 0x7f070127;
    public static final int design_bottom_sheet_modal_elevation = 0x7f070128;
    public static final int design_bottom_sheet_peek_height_min = 0x7f070129;
    public static final int design_fab_border_width = 0x7f07012a;
    public static final int design_fab_elevation = 0x7f07012b;
    public static final int design_fab_image_size = 0x7f07012c;
    public static final int design_fab_size_mini = 0x7f07012d;
    public static final int design_fab_size_normal = 0x7f07012e;
    public static final int design_fab_translation_z_hovered_focused = 0x7f07012f;
    public static final int design_fab_translation_z_pressed = 0x7f070130;
    public static final int design_navigation_elevation = 0x7f070131;
    public static final int design_navigation_icon_padding = 0x7f070132;
    public static final int design_navigation_icon_size = 0x7f070133;
    public static final int design_navigation_item_horizontal_padding = 0x7f070134;
    public static final int design_navigation_item_icon_padding = 0x7f070135;
    public static final int design_navigation_max_width = 0x7f070136;
    public static final int design_navigation_padding_bottom = 0x7f070137;
    public static final int design_navigation_separator_vertical_padding = 0x7f070138;
    public static final int design_snackbar_action_inline_max_width = 0x7f070139;
    public static final int design_snackbar_background_corner_radius = 0x7f07013a;
    public static final int design_snackbar_elevation = 0x7f07013b;
    public static final int design_snackbar_extra_spacing_horizontal = 0x7f07013c;
    public static final int design_snackbar_max_width = 0x7f07013d;
    public static final int design_snackbar_min_width = 0x7f07013e;
    public static final int design_snackbar_padding_horizontal = 0x7f07013f;
    public static final int design_snackbar_padding_vertical = 0x7f070140;
    public static final int design_snackbar_padding_vertical_2lines = 0x7f070141;
    public static final int design_snackbar_text_size = 0x7f070142;
    public static final int design_tab_max_width = 0x7f070143;
    public static final int design_tab_scrollable_min_width = 0x7f070144;
    public static final int design_tab_text_size = 0x7f070145;
    public static final int design_tab_text_size_2line = 0x7f070146;
    public static final int design_textinput_caption_translate_y = 0x7f070147;
    /**
     * disabled_ follows design_ because "de" sorts before "di". Its two fields take 0x0148 and
     * 0x0149, continuing the design_ run without a break.
     */
    public static final int disabled_alpha_material_dark = 0x7f070148;
    public static final int disabled_alpha_material_light = 0x7f070149;
    public static final int fastscroll_default_thickness = 0x7f070174;
    public static final int fastscroll_margin = 0x7f070175;
    public static final int fastscroll_minimum_range = 0x7f070176;
    /**
     * The highlight_ fields run from 0x018b to 0x018d, and hint_ then resumes at 0x018f. Even
     * fields whose names sort next to each other can have a gap of one index between them.
     */
    public static final int highlight_alpha_material_colored = 0x7f07018b;
    public static final int highlight_alpha_material_dark = 0x7f07018c;
    public static final int highlight_alpha_material_light = 0x7f07018d;
    public static final int hint_alpha_material_dark = 0x7f07018f;
    public static final int hint_alpha_material_light = 0x7f070190;
    public static final int hint_pressed_alpha_material_dark = 0x7f070191;
    public static final int hint_pressed_alpha_material_light = 0x7f070192;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0701a9;
    public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f0701aa;
    public static final int item_touch_helper_swipe_escape_velocity = 0x7f0701ab;
    /**
     * Sorting is by character code and is case-sensitive. The capital O, at code 0x4F, comes
     * before the underscore at 0x5F, so mtrl_bottomappbar_fabOffsetEndMode takes 0x01de and
     * mtrl_bottomappbar_fab_cradle_margin takes 0x01df. The mtrl_ block then runs unbroken to
     * 0x020d, 48 fields in all.
     */
    public static final int mtrl_bottomappbar_fabOffsetEndMode = 0x7f0701de;
    public static final int mtrl_bottomappbar_fab_cradle_margin = 0x7f0701df;
    public static final int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 0x7f0701e0;
    public static final int mtrl_bottomappbar_fab_cradle_vertical_offset = 0x7f0701e1;
    public static final int mtrl_bottomappbar_height = 0x7f0701e2;
    public static final int mtrl_btn_corner_radius = 0x7f0701e3;
    public static final int mtrl_btn_dialog_btn_min_width = 0x7f0701e4;
    public static final int mtrl_btn_disabled_elevation = 0x7f0701e5;
    public static final int mtrl_btn_disabled_z = 0x7f0701e6;
    public static final int mtrl_btn_elevation = 0x7f0701e7;
    public static final int mtrl_btn_focused_z = 0x7f0701e8;
    public static final int mtrl_btn_hovered_z = 0x7f0701e9;
    public static final int mtrl_btn_icon_btn_padding_left = 0x7f0701ea;
    public static final int mtrl_btn_icon_padding = 0x7f0701eb;
    public static final int mtrl_btn_inset = 0x7f0701ec;
    public static final int mtrl_btn_letter_spacing = 0x7f0701ed;
    public static final int mtrl_btn_padding_bottom = 0x7f0701ee;
    public static final int mtrl_btn_padding_left = 0x7f0701ef;
    public static final int mtrl_btn_padding_right = 0x7f0701f0;
    public static final int mtrl_btn_padding_top = 0x7f0701f1;
    public static final int mtrl_btn_pressed_z = 0x7f0701f2;
    public static final int mtrl_btn_stroke_size = 0x7f0701f3;
    public static final int mtrl_btn_text_btn_icon_padding = 0x7f0701f4;
    public static final int mtrl_btn_text_btn_padding_left = 0x7f0701f5;
    public static final int mtrl_btn_text_btn_padding_right = 0x7f0701f6;
    public static final int mtrl_btn_text_size = 0x7f0701f7;
    public static final int mtrl_btn_z = 0x7f0701f8;
    public static final int mtrl_card_elevation = 0x7f0701f9;
    public static final int mtrl_card_spacing = 0x7f0701fa;
    public static final int mtrl_chip_pressed_translation_z = 0x7f0701fb;
    public static final int mtrl_chip_text_size = 0x7f0701fc;
    public static final int mtrl_fab_elevation = 0x7f0701fd;
    public static final int mtrl_fab_translation_z_hovered_focused = 0x7f0701fe;
    public static final int mtrl_fab_translation_z_pressed = 0x7f0701ff;
    public static final int mtrl_navigation_elevation = 0x7f070200;
    public static final int mtrl_navigation_item_horizontal_padding = 0x7f070201;
    public static final int mtrl_navigation_item_icon_padding = 0x7f070202;
    public static final int mtrl_snackbar_background_corner_radius = 0x7f070203;
    public static final int mtrl_snackbar_margin = 0x7f070204;
    public static final int mtrl_textinput_box_bottom_offset = 0x7f070205;
    public static final int mtrl_textinput_box_corner_radius_medium = 0x7f070206;
    public static final int mtrl_textinput_box_corner_radius_small = 0x7f070207;
    public static final int mtrl_textinput_box_label_cutout_padding = 0x7f070208;
    public static final int mtrl_textinput_box_padding_end = 0x7f070209;
    public static final int mtrl_textinput_box_stroke_width_default = 0x7f07020a;
    public static final int mtrl_textinput_box_stroke_width_focused = 0x7f07020b;
    public static final int mtrl_textinput_outline_box_expanded_padding = 0x7f07020c;
    public static final int mtrl_toolbar_default_height = 0x7f07020d;
    /**
     * The notification_ block starts at 0x0235 after the mtrl_ block ended at 0x020d. It then
     * holds 15 consecutive indexes, up to notification_top_pad_large_text at 0x0243.
     */
    public static final int notification_action_icon_size = 0x7f070235;
    public static final int notification_action_text_size = 0x7f070236;
    public static final int notification_big_circle_margin = 0x7f070237;
    public static final int notification_content_margin_start = 0x7f070238;
    public static final int notification_large_icon_height = 0x7f070239;
    public static final int notification_large_icon_width = 0x7f07023a;
    public static final int notification_main_column_padding_top = 0x7f07023b;
    public static final int notification_media_narrow_margin = 0x7f07023c;
    public static final int notification_right_icon_size = 0x7f07023d;
    public static final int notification_right_side_padding_top = 0x7f07023e;
    public static final int notification_small_icon_background_padding = 0x7f07023f;
    public static final int notification_small_icon_size_as_large = 0x7f070240;
    public static final int notification_subtext_size = 0x7f070241;
    public static final int notification_top_pad = 0x7f070242;
    public static final int notification_top_pad_large_text = 0x7f070243;
    /**
     * The s_ block covers 0x02a8 through 0x02b5, 14 fields in all. Each one is a separate
     * constant, just like the d_ fields, and nothing ties an s_ value to a d_ value with the same
     * digits.
     */
    public static final int s_10 = 0x7f0702a8;
    public static final int s_11 = 0x7f0702a9;
    public static final int s_12 = 0x7f0702aa;
    public static final int s_13 = 0x7f0702ab;
    public static final int s_14 = 0x7f0702ac;
    public static final int s_15 = 0x7f0702ad;
    public static final int s_16 = 0x7f0702ae;
    public static final int s_17 = 0x7f0702af;
    public static final int s_18 = 0x7f0702b0;
    public static final int s_19 = 0x7f0702b1;
    public static final int s_20 = 0x7f0702b2;
    public static final int s_21 = 0x7f0702b3;
    public static final int s_22 = 0x7f0702b4;
    /**
     * s_31 takes 0x02b5, immediately after s_22 at 0x02b4. The index counts a field's sorted
     * position and has nothing to do with the number in its name.
     */
    public static final int s_31 = 0x7f0702b5;
    /**
     * The subtitle_ fields sort after s_ because the underscore in "s_" has a lower code than "u".
     * Their four indexes, 0x02eb to 0x02ee, are consecutive.
     */
    public static final int subtitle_corner_radius = 0x7f0702eb;
    public static final int subtitle_outline_width = 0x7f0702ec;
    public static final int subtitle_shadow_offset = 0x7f0702ed;
    public static final int subtitle_shadow_radius = 0x7f0702ee;
    /**
     * toolbar_ sorts ahead of tooltip_ because "b" comes before "t" at the fourth letter. From
     * here to the end the indexes run unbroken from 0x030e to 0x0317.
     */
    public static final int toolbar_elevation_dark = 0x7f07030e;
    public static final int toolbar_elevation_light = 0x7f07030f;
    public static final int tooltip_corner_radius = 0x7f070310;
    public static final int tooltip_horizontal_padding = 0x7f070311;
    public static final int tooltip_margin = 0x7f070312;
    public static final int tooltip_precise_anchor_extra_offset = 0x7f070313;
    public static final int tooltip_precise_anchor_threshold = 0x7f070314;
    public static final int tooltip_vertical_padding = 0x7f070315;
    public static final int tooltip_y_offset_non_touch = 0x7f070316;
    /**
     * This is the highest identifier in the class. It works out to 0x7f070000 plus 0x0317, which
     * is 2131165184 plus 791, or 2131165975. That still fits in a positive int, so ordering
     * comparisons between these constants cannot overflow.
     */
    public static final int tooltip_y_offset_touch = 0x7f070317;

    /**
     * Being private and empty, this constructor blocks creation from outside the class, and no
     * code inside the class calls it. The class therefore only ever serves as a namespace for its
     * static constants.
     */
    private R$dimen() {
    }
}
