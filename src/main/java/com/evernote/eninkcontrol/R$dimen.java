/*
 * Holds a flat table of named int constants and nothing else: the class has no methods, so each
 * value is read directly as R$dimen.name. Most fields are constant variables with their value in
 * the declaration, and Java copies those values into any class that reads them at compile time.
 * Seven fields are blank finals assigned once in the static initializer instead. Readers fetch
 * those at run time, and the first such read triggers class initialization. All values are
 * distinct, and the inline-initialized ones grow with declaration order, while the
 * static-initialized ones sit in a separate range.
 */
package com.evernote.eninkcontrol;

/**
 * Declared final and holding only static members; the private constructor at the end keeps outside
 * code from creating instances.
 */
public final class R$dimen
{
  
  /**
   * Because this value is a compile-time constant, code compiled against it holds its own copy of
   * 2131165188; changing the number here has no effect on such callers until they are recompiled
   * as well.
   */
  public static final int abc_action_bar_content_inset_material = 2131165188;
  
  public static final int abc_action_bar_content_inset_with_nav = 2131165189;
  
  public static final int abc_action_bar_default_height_material = 2131165190;
  
  public static final int abc_action_bar_default_padding_end_material = 2131165191;
  
  public static final int abc_action_bar_default_padding_start_material = 2131165192;
  
  public static final int abc_action_bar_elevation_material = 2131165193;
  
  public static final int abc_action_bar_icon_vertical_padding_material = 2131165194;
  
  public static final int abc_action_bar_overflow_padding_end_material = 2131165195;
  
  public static final int abc_action_bar_overflow_padding_start_material = 2131165196;
  
  public static final int abc_action_bar_stacked_max_height = 2131165197;
  
  public static final int abc_action_bar_stacked_tab_max_width = 2131165198;
  
  public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165199;
  
  public static final int abc_action_bar_subtitle_top_margin_material = 2131165200;
  
  public static final int abc_action_button_min_height_material = 2131165201;
  
  public static final int abc_action_button_min_width_material = 2131165202;
  
  public static final int abc_action_button_min_width_overflow_material = 2131165203;
  
  public static final int abc_alert_dialog_button_bar_height = 2131165204;
  
  public static final int abc_alert_dialog_button_dimen = 2131165205;
  
  public static final int abc_button_inset_horizontal_material = 2131165206;
  
  public static final int abc_button_inset_vertical_material = 2131165207;
  
  public static final int abc_button_padding_horizontal_material = 2131165208;
  
  public static final int abc_button_padding_vertical_material = 2131165209;
  
  public static final int abc_cascading_menus_min_smallest_width = 2131165210;
  
  public static final int abc_config_prefDialogWidth = 2131165211;
  
  public static final int abc_control_corner_material = 2131165212;
  
  public static final int abc_control_inset_material = 2131165213;
  
  public static final int abc_control_padding_material = 2131165214;
  
  public static final int abc_dialog_corner_radius_material = 2131165215;
  
  public static final int abc_dialog_fixed_height_major = 2131165216;
  
  public static final int abc_dialog_fixed_height_minor = 2131165217;
  
  public static final int abc_dialog_fixed_width_major = 2131165218;
  
  public static final int abc_dialog_fixed_width_minor = 2131165219;
  
  public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165220;
  
  public static final int abc_dialog_list_padding_top_no_title = 2131165221;
  
  public static final int abc_dialog_min_width_major = 2131165222;
  
  public static final int abc_dialog_min_width_minor = 2131165223;
  
  public static final int abc_dialog_padding_material = 2131165224;
  
  public static final int abc_dialog_padding_top_material = 2131165225;
  
  public static final int abc_dialog_title_divider_material = 2131165226;
  
  public static final int abc_disabled_alpha_material_dark = 2131165227;
  
  public static final int abc_disabled_alpha_material_light = 2131165228;
  
  public static final int abc_dropdownitem_icon_width = 2131165229;
  
  public static final int abc_dropdownitem_text_padding_left = 2131165230;
  
  public static final int abc_dropdownitem_text_padding_right = 2131165231;
  
  public static final int abc_edit_text_inset_bottom_material = 2131165232;
  
  public static final int abc_edit_text_inset_horizontal_material = 2131165233;
  
  public static final int abc_edit_text_inset_top_material = 2131165234;
  
  public static final int abc_floating_window_z = 2131165235;
  
  /**
   * The sequence is not contiguous: abc_floating_window_z is 2131165235 and this field is
   * 2131165239, so no field can be derived from its neighbour by adding an offset.
   */
  public static final int abc_list_item_padding_horizontal_material = 2131165239;
  
  public static final int abc_panel_menu_list_width = 2131165240;
  
  public static final int abc_progress_bar_height_material = 2131165241;
  
  public static final int abc_search_view_preferred_height = 2131165242;
  
  public static final int abc_search_view_preferred_width = 2131165243;
  
  public static final int abc_seekbar_track_background_height_material = 2131165244;
  
  public static final int abc_seekbar_track_progress_height_material = 2131165245;
  
  public static final int abc_select_dialog_padding_start_material = 2131165246;
  
  public static final int abc_switch_padding = 2131165247;
  
  public static final int abc_text_size_body_1_material = 2131165248;
  
  public static final int abc_text_size_body_2_material = 2131165249;
  
  public static final int abc_text_size_button_material = 2131165250;
  
  public static final int abc_text_size_caption_material = 2131165251;
  
  public static final int abc_text_size_display_1_material = 2131165252;
  
  public static final int abc_text_size_display_2_material = 2131165253;
  
  public static final int abc_text_size_display_3_material = 2131165254;
  
  public static final int abc_text_size_display_4_material = 2131165255;
  
  public static final int abc_text_size_headline_material = 2131165256;
  
  public static final int abc_text_size_large_material = 2131165257;
  
  public static final int abc_text_size_medium_material = 2131165258;
  
  public static final int abc_text_size_menu_header_material = 2131165259;
  
  public static final int abc_text_size_menu_material = 2131165260;
  
  public static final int abc_text_size_small_material = 2131165261;
  
  public static final int abc_text_size_subhead_material = 2131165262;
  
  public static final int abc_text_size_subtitle_material_toolbar = 2131165263;
  
  public static final int abc_text_size_title_material = 2131165264;
  
  public static final int abc_text_size_title_material_toolbar = 2131165265;
  
  public static final int activity_horizontal_margin = 2131165268;
  
  public static final int activity_vertical_margin = 2131165269;
  
  public static final int compat_button_inset_horizontal_material = 2131165363;
  
  public static final int compat_button_inset_vertical_material = 2131165364;
  
  public static final int compat_button_padding_horizontal_material = 2131165365;
  
  public static final int compat_button_padding_vertical_material = 2131165366;
  
  public static final int compat_control_corner_material = 2131165367;
  
  public static final int compat_notification_large_icon_max_height = 2131165368;
  
  public static final int compat_notification_large_icon_max_width = 2131165369;
  
  /**
   * Constant-initialized fields such as this one may serve as switch case labels or annotation
   * values, which the blank finals further down cannot, because those are not constant
   * expressions.
   */
  public static final int disabled_alpha_material_dark = 2131165512;
  
  public static final int disabled_alpha_material_light = 2131165513;
  
  public static final int highlight_alpha_material_colored = 2131165579;
  
  public static final int highlight_alpha_material_dark = 2131165580;
  
  public static final int highlight_alpha_material_light = 2131165581;
  
  public static final int hint_alpha_material_dark = 2131165583;
  
  public static final int hint_alpha_material_light = 2131165584;
  
  public static final int hint_pressed_alpha_material_dark = 2131165585;
  
  public static final int hint_pressed_alpha_material_light = 2131165586;
  
  /**
   * No initializer here, so this is a blank final: the compiler requires exactly one assignment to
   * it in the static block, and a second assignment or a missing one is a compile error.
   */
  public static final int ink_selection_dash_size;
  
  /**
   * Read at run time rather than inlined, so a caller sees whatever the static block stored,
   * 2131165592, even if only this class is rebuilt.
   */
  public static final int ink_selection_line_width_in_drag;
  
  public static final int ink_selection_line_width_steady;
  
  /**
   * The four inkpage margins are declared bottom, left, right, top, which matches their values
   * 2131165596 to 2131165599 in ascending order, while the static block assigns them in the order
   * left, top, right, bottom.
   */
  public static final int inkpage_bottom_margin;
  
  public static final int inkpage_left_margin;
  
  public static final int inkpage_right_margin;
  
  public static final int inkpage_top_margin;
  
  /**
   * Back to inline constants; these values resume the ascending run at 2131165749, above every
   * value assigned in the static block.
   */
  public static final int notification_action_icon_size = 2131165749;
  
  public static final int notification_action_text_size = 2131165750;
  
  public static final int notification_big_circle_margin = 2131165751;
  
  public static final int notification_content_margin_start = 2131165752;
  
  public static final int notification_large_icon_height = 2131165753;
  
  public static final int notification_large_icon_width = 2131165754;
  
  public static final int notification_main_column_padding_top = 2131165755;
  
  public static final int notification_media_narrow_margin = 2131165756;
  
  public static final int notification_right_icon_size = 2131165757;
  
  public static final int notification_right_side_padding_top = 2131165758;
  
  public static final int notification_small_icon_background_padding = 2131165759;
  
  public static final int notification_small_icon_size_as_large = 2131165760;
  
  public static final int notification_subtext_size = 2131165761;
  
  public static final int notification_top_pad = 2131165762;
  
  public static final int notification_top_pad_large_text = 2131165763;
  
  public static final int subtitle_corner_radius = 2131165931;
  
  public static final int subtitle_outline_width = 2131165932;
  
  public static final int subtitle_shadow_offset = 2131165933;
  
  public static final int subtitle_shadow_radius = 2131165934;
  
  public static final int tooltip_corner_radius = 2131165968;
  
  public static final int tooltip_horizontal_padding = 2131165969;
  
  public static final int tooltip_margin = 2131165970;
  
  public static final int tooltip_precise_anchor_extra_offset = 2131165971;
  
  public static final int tooltip_precise_anchor_threshold = 2131165972;
  
  public static final int tooltip_vertical_padding = 2131165973;
  
  public static final int tooltip_y_offset_non_touch = 2131165974;
  
  public static final int tooltip_y_offset_touch = 2131165975;
  
  /**
   * Runs once, when the JVM initializes the class, such as on the first read of
   * ink_selection_dash_size from another class; reading an inline constant like abc_switch_padding
   * from elsewhere does not run it, since that value was copied into the reader at compile time.
   */
  static
  {
    // The three ink_selection fields get consecutive values 2131165591 to 2131165593, five above
    // hint_pressed_alpha_material_light at 2131165586.
    ink_selection_dash_size = 2131165591;
    ink_selection_line_width_in_drag = 2131165592;
    ink_selection_line_width_steady = 2131165593;
    // The order of these assignments has no effect, since each stores an independent literal and
    // none reads another field; moving one does not change any value.
    inkpage_left_margin = 2131165597;
    inkpage_top_margin = 2131165599;
    inkpage_right_margin = 2131165598;
    inkpage_bottom_margin = 2131165596;
  }
  
  /**
   * Private and empty, so outside code cannot construct an instance and every member must be
   * reached through the class name.
   */
  private R$dimen() {}
}
