/*
 * Maps dimension resource names to the int IDs that Android's resource lookups expect, with one
 * public static final int per entry and no methods or other state. A caller passes a constant such
 * as filter_image_menu_height to a Resources or Context lookup, which resolves the ID to the size
 * set for the current device; this class never reads any value itself. Every field is a
 * compile-time constant, so the Java compiler copies the number into each class that uses it, and
 * a value changed here reaches those classes only after they are recompiled. Names run in
 * alphabetical order, and the values rise with them.
 */
package com.obnevio.filterimage;

/**
 * The class is final and its only constructor is private, so it can be neither subclassed nor
 * instantiated and serves only as a holder of static constants. Lookups go by the numeric value,
 * not by a field's position in the source, so reordering the fields changes no behaviour.
 */
public final class R$dimen {
  /**
   * This is the lowest value in the class. Under Android's resource ID layout, the top byte 0x7f
   * marks the app package, the next byte 0x07 the resource type, and the low 16 bits the entry
   * index. Every constant here shares the 0x7f07 upper half. Worked example: 0x7f070004 is
   * 2131165188 in decimal, which is how it appears when printed as an int.
   */
  public static final int abc_action_bar_content_inset_material = 0x7f070004;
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
  /**
   * These two alert dialog entries sit at consecutive values 0x7f070014 and 0x7f070015. Adjacent
   * values say nothing about how the two sizes relate, so one ID must never be derived from
   * another by adding an offset; each must be referenced by its own field.
   */
  public static final int abc_alert_dialog_button_bar_height = 0x7f070014;
  public static final int abc_alert_dialog_button_dimen = 0x7f070015;
  public static final int abc_button_inset_horizontal_material = 0x7f070016;
  public static final int abc_button_inset_vertical_material = 0x7f070017;
  public static final int abc_button_padding_horizontal_material = 0x7f070018;
  public static final int abc_button_padding_vertical_material = 0x7f070019;
  /**
   * Like every field here, this holds only an ID and not a size. A caller that needs pixels
   * resolves it through Resources, which applies the device's density, so the same ID can give
   * different pixel counts on different screens.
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
  /**
   * Although its name mentions alpha, this entry is listed with the dimension constants. The
   * constant fixes only which entry is read; how the stored value is interpreted depends on the
   * lookup method the caller chooses.
   */
  public static final int abc_disabled_alpha_material_dark = 0x7f07002b;
  public static final int abc_disabled_alpha_material_light = 0x7f07002c;
  public static final int abc_dropdownitem_icon_width = 0x7f07002d;
  public static final int abc_dropdownitem_text_padding_left = 0x7f07002e;
  public static final int abc_dropdownitem_text_padding_right = 0x7f07002f;
  public static final int abc_edit_text_inset_bottom_material = 0x7f070030;
  public static final int abc_edit_text_inset_horizontal_material = 0x7f070031;
  public static final int abc_edit_text_inset_top_material = 0x7f070032;
  public static final int abc_floating_window_z = 0x7f070033;
  public static final int abc_list_item_height_large_material = 0x7f070034;
  public static final int abc_list_item_height_material = 0x7f070035;
  public static final int abc_list_item_height_small_material = 0x7f070036;
  public static final int abc_list_item_padding_horizontal_material = 0x7f070037;
  public static final int abc_panel_menu_list_width = 0x7f070038;
  public static final int abc_progress_bar_height_material = 0x7f070039;
  public static final int abc_search_view_preferred_height = 0x7f07003a;
  public static final int abc_search_view_preferred_width = 0x7f07003b;
  public static final int abc_seekbar_track_background_height_material = 0x7f07003c;
  public static final int abc_seekbar_track_progress_height_material = 0x7f07003d;
  public static final int abc_select_dialog_padding_start_material = 0x7f07003e;
  public static final int abc_switch_padding = 0x7f07003f;
  /**
   * The text size entries from here on form one unbroken run, from 0x7f070040 to 0x7f070051, which
   * is eighteen IDs with no index skipped.
   */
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
   * The values jump here from 0x7f070051 to 0x7f070093. That leaves 65 index values between them
   * that no constant in this class uses, so code must not assume the IDs are dense or iterate over
   * them by index.
   */
  public static final int cardview_compat_inset_shadow = 0x7f070093;
  public static final int cardview_default_elevation = 0x7f070094;
  public static final int cardview_default_radius = 0x7f070095;
  /**
   * The compat entries occupy seven consecutive values, 0x7f0700b3 through 0x7f0700b9. They are
   * separate from the abc_ entries with similar names, such as
   * abc_button_inset_horizontal_material at 0x7f070016, so the two sets cannot stand in for one
   * another.
   */
  public static final int compat_button_inset_horizontal_material = 0x7f0700b3;
  public static final int compat_button_inset_vertical_material = 0x7f0700b4;
  public static final int compat_button_padding_horizontal_material = 0x7f0700b5;
  public static final int compat_button_padding_vertical_material = 0x7f0700b6;
  public static final int compat_control_corner_material = 0x7f0700b7;
  /**
   * The notification icon limits are split into a height ID and a width ID. A caller that needs
   * both dimensions has to resolve each one separately.
   */
  public static final int compat_notification_large_icon_max_height = 0x7f0700b8;
  public static final int compat_notification_large_icon_max_width = 0x7f0700b9;
  /**
   * The design entries run without a gap from 0x7f07011c to 0x7f070147, which is 44 IDs. They are
   * followed directly by the two disabled_alpha entries at 0x7f070148 and 0x7f070149.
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
   * This name matches abc_disabled_alpha_material_dark apart from the prefix, yet its ID differs:
   * 0x7f070148 against 0x7f07002b. A lookup with one therefore never returns the other's entry.
   */
  public static final int disabled_alpha_material_dark = 0x7f070148;
  public static final int disabled_alpha_material_light = 0x7f070149;
  /**
   * The fastscroll entries and filter_image_menu_height take four consecutive values, 0x7f070174
   * to 0x7f070177, after a jump from 0x7f070149.
   */
  public static final int fastscroll_default_thickness = 0x7f070174;
  public static final int fastscroll_margin = 0x7f070175;
  public static final int fastscroll_minimum_range = 0x7f070176;
  /**
   * This is the only constant whose name contains filter_image. Like the others, it carries an ID
   * and no size of its own; the height it names is resolved at run time from the resource entry
   * with this name.
   */
  public static final int filter_image_menu_height = 0x7f070177;
  /**
   * The highlight entries end at 0x7f07018d, and the hint entries that follow start at 0x7f07018f.
   * Index 0x18e is skipped, so even neighbouring groups are not guaranteed to be contiguous.
   */
  public static final int highlight_alpha_material_colored = 0x7f07018b;
  public static final int highlight_alpha_material_dark = 0x7f07018c;
  public static final int highlight_alpha_material_light = 0x7f07018d;
  public static final int hint_alpha_material_dark = 0x7f07018f;
  public static final int hint_alpha_material_light = 0x7f070190;
  public static final int hint_pressed_alpha_material_dark = 0x7f070191;
  public static final int hint_pressed_alpha_material_light = 0x7f070192;
  /**
   * These three item_touch_helper IDs, 0x7f0701a9 to 0x7f0701ab, share one prefix. Each still has
   * to be resolved on its own, because the constant carries no grouping that a lookup could use.
   */
  public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0701a9;
  public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f0701aa;
  public static final int item_touch_helper_swipe_escape_velocity = 0x7f0701ab;
  /**
   * The mtrl entries run from 0x7f0701de to 0x7f07020d, which is 48 consecutive IDs. Names such as
   * fabOffsetEndMode keep their mixed case, because each field name must match its resource name
   * exactly for references to resolve.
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
  /**
   * As with the alpha entries, the letter spacing named here is stored under the dimension type.
   * What unit the resolved value is in depends on the lookup the caller uses, not on this
   * constant.
   */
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
   * The notification entries form a run of fifteen IDs, from 0x7f070235 to 0x7f070243. The large
   * icon height and width appear here again under different IDs from the compat_notification pair
   * above.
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
   * The preference entries take five consecutive values, from 0x7f07025d to 0x7f070261, after a
   * jump from 0x7f070243.
   */
  public static final int preference_dropdown_padding_start = 0x7f07025d;
  public static final int preference_icon_minWidth = 0x7f07025e;
  public static final int preference_seekbar_padding_horizontal = 0x7f07025f;
  public static final int preference_seekbar_padding_vertical = 0x7f070260;
  public static final int preference_seekbar_value_minWidth = 0x7f070261;
  /**
   * The four subtitle entries occupy 0x7f0702eb to 0x7f0702ee. Their IDs are separate from the
   * text size constants, so a subtitle size must be resolved through these fields and not through
   * any abc_text_size entry.
   */
  public static final int subtitle_corner_radius = 0x7f0702eb;
  public static final int subtitle_outline_width = 0x7f0702ec;
  public static final int subtitle_shadow_offset = 0x7f0702ed;
  public static final int subtitle_shadow_radius = 0x7f0702ee;
  /**
   * From here to the end, the toolbar and tooltip entries are ten consecutive IDs, 0x7f07030e to
   * 0x7f070317. The last of them is the highest value in the class.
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
  public static final int tooltip_y_offset_touch = 0x7f070317;

  /**
   * Being private, this constructor stops any code outside the class from creating an instance. An
   * instance would hold nothing, since every member is static.
   */
  private R$dimen() {}
}
