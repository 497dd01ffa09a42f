/*
 * Holds named int constants with no behaviour, only static final fields read by name. Values
 * written in the declarations are constant variables inlined into callers at compile time.
 * Twenty-seven fields are blank finals that are filled in by the static initializer and read at
 * run time. Because the two kinds are mixed, rebuilding only this class gives callers fresh values
 * for the blank finals but leaves their old inlined copies of the others.
 */
package com.evernote.eninkcontrol;

/**
 * Final and uninstantiable, so the fields act as a plain namespace that no subclass can extend or
 * hide.
 */
public final class R$drawable
{
  
  /**
   * Inline constant at 2131230855, the lowest value in this class; the inline-initialized fields
   * ascend from here in declaration order.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230855;
  
  public static final int abc_action_bar_item_background_material = 2131230856;
  
  public static final int abc_btn_borderless_material = 2131230857;
  
  public static final int abc_btn_check_material = 2131230858;
  
  /**
   * Gap example: abc_btn_check_material is 2131230858 and this field is 2131230860, so a value
   * between two neighbouring names need not belong to any field here.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230860;
  
  public static final int abc_btn_check_to_on_mtrl_015 = 2131230861;
  
  public static final int abc_btn_colored_material = 2131230862;
  
  public static final int abc_btn_default_mtrl_shape = 2131230863;
  
  public static final int abc_btn_radio_material = 2131230864;
  
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230866;
  
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230867;
  
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230868;
  
  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230869;
  
  public static final int abc_cab_background_internal_bg = 2131230870;
  
  public static final int abc_cab_background_top_material = 2131230871;
  
  public static final int abc_cab_background_top_mtrl_alpha = 2131230872;
  
  public static final int abc_control_background_material = 2131230873;
  
  public static final int abc_dialog_material_background = 2131230874;
  
  public static final int abc_edit_text_material = 2131230875;
  
  public static final int abc_ic_ab_back_material = 2131230876;
  
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230877;
  
  public static final int abc_ic_clear_material = 2131230878;
  
  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230879;
  
  public static final int abc_ic_go_search_api_material = 2131230880;
  
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230881;
  
  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230882;
  
  public static final int abc_ic_menu_overflow_material = 2131230883;
  
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230884;
  
  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230885;
  
  public static final int abc_ic_menu_share_mtrl_alpha = 2131230886;
  
  public static final int abc_ic_search_api_material = 2131230887;
  
  public static final int abc_ic_star_black_16dp = 2131230888;
  
  public static final int abc_ic_star_black_36dp = 2131230889;
  
  public static final int abc_ic_star_black_48dp = 2131230890;
  
  public static final int abc_ic_star_half_black_16dp = 2131230891;
  
  public static final int abc_ic_star_half_black_36dp = 2131230892;
  
  public static final int abc_ic_star_half_black_48dp = 2131230893;
  
  public static final int abc_ic_voice_search_api_material = 2131230894;
  
  public static final int abc_item_background_holo_dark = 2131230895;
  
  public static final int abc_item_background_holo_light = 2131230896;
  
  public static final int abc_list_divider_material = 2131230897;
  
  public static final int abc_list_divider_mtrl_alpha = 2131230898;
  
  public static final int abc_list_focused_holo = 2131230899;
  
  public static final int abc_list_longpressed_holo = 2131230900;
  
  public static final int abc_list_pressed_holo_dark = 2131230901;
  
  public static final int abc_list_pressed_holo_light = 2131230902;
  
  public static final int abc_list_selector_background_transition_holo_dark = 2131230903;
  
  public static final int abc_list_selector_background_transition_holo_light = 2131230904;
  
  public static final int abc_list_selector_disabled_holo_dark = 2131230905;
  
  public static final int abc_list_selector_disabled_holo_light = 2131230906;
  
  public static final int abc_list_selector_holo_dark = 2131230907;
  
  public static final int abc_list_selector_holo_light = 2131230908;
  
  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230909;
  
  public static final int abc_popup_background_mtrl_mult = 2131230910;
  
  public static final int abc_ratingbar_indicator_material = 2131230911;
  
  public static final int abc_ratingbar_material = 2131230912;
  
  public static final int abc_ratingbar_small_material = 2131230913;
  
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230914;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230915;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230916;
  
  public static final int abc_scrubber_primary_mtrl_alpha = 2131230917;
  
  public static final int abc_scrubber_track_mtrl_alpha = 2131230918;
  
  public static final int abc_seekbar_thumb_material = 2131230919;
  
  public static final int abc_seekbar_tick_mark_material = 2131230920;
  
  public static final int abc_seekbar_track_material = 2131230921;
  
  public static final int abc_spinner_mtrl_am_alpha = 2131230922;
  
  public static final int abc_spinner_textfield_background_material = 2131230923;
  
  public static final int abc_switch_thumb_material = 2131230924;
  
  public static final int abc_switch_track_mtrl_alpha = 2131230925;
  
  public static final int abc_tab_indicator_material = 2131230926;
  
  public static final int abc_tab_indicator_mtrl_alpha = 2131230927;
  
  public static final int abc_text_cursor_material = 2131230928;
  
  public static final int abc_text_select_handle_left_mtrl_dark = 2131230929;
  
  public static final int abc_text_select_handle_left_mtrl_light = 2131230930;
  
  public static final int abc_text_select_handle_middle_mtrl_dark = 2131230931;
  
  public static final int abc_text_select_handle_middle_mtrl_light = 2131230932;
  
  public static final int abc_text_select_handle_right_mtrl_dark = 2131230933;
  
  public static final int abc_text_select_handle_right_mtrl_light = 2131230934;
  
  public static final int abc_textfield_activated_mtrl_alpha = 2131230935;
  
  public static final int abc_textfield_default_mtrl_alpha = 2131230936;
  
  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230937;
  
  public static final int abc_textfield_search_default_mtrl_alpha = 2131230938;
  
  public static final int abc_textfield_search_material = 2131230939;
  
  public static final int abc_vector_test = 2131230940;
  
  /**
   * btn_ink_page_control_add and btn_ink_page_control_down are blank finals, yet their sibling
   * btn_ink_page_control_up two lines below carries its value inline; a switch over the three can
   * use up as a case label but not add or down.
   */
  public static final int btn_ink_page_control_add;
  
  public static final int btn_ink_page_control_down;
  
  /**
   * Its value 2131231621 is adjacent to add at 2131231619 and down at 2131231620 from the static
   * block, so the three share one consecutive run despite being initialized in different ways.
   */
  public static final int btn_ink_page_control_up = 2131231621;
  
  public static final int graph_texture;
  
  public static final int ic_check;
  
  public static final int ic_settings;
  
  /**
   * The six ic_shape fields take consecutive values 2131232136 to 2131232141 in alphabetical order
   * of their suffixes, arrow through triangle, though the static block assigns rectangle first.
   */
  public static final int ic_shape_arrow;
  
  public static final int ic_shape_circle;
  
  public static final int ic_shape_ellipse;
  
  public static final int ic_shape_line;
  
  public static final int ic_shape_rectangle;
  
  public static final int ic_shape_triangle;
  
  public static final int naked_page_template;
  
  public static final int notification_action_background = 2131232374;
  
  public static final int notification_bg = 2131232375;
  
  public static final int notification_bg_low = 2131232376;
  
  public static final int notification_bg_low_normal = 2131232377;
  
  public static final int notification_bg_low_pressed = 2131232378;
  
  public static final int notification_bg_normal = 2131232379;
  
  public static final int notification_bg_normal_pressed = 2131232380;
  
  public static final int notification_icon_background = 2131232381;
  
  public static final int notification_template_icon_bg = 2131232382;
  
  public static final int notification_template_icon_low_bg = 2131232383;
  
  public static final int notification_tile_bg = 2131232384;
  
  public static final int notify_panel_notification_icon_bg = 2131232385;
  
  public static final int page_buttons_tile;
  
  public static final int shape_arrow_bg_black;
  
  public static final int shape_circle_bg_black;
  
  public static final int shape_line_bg_black;
  
  public static final int shape_oval_bg_black;
  
  public static final int shape_square_bg_black;
  
  public static final int shape_trinagle_bg_black;
  
  /**
   * The tool fields pair a base and an active form with adjacent values, e.g. tool_eraser
   * 2131232732 and tool_eraser_active 2131232733, tool_pen 2131232736 and tool_pen_active
   * 2131232737; only these literal values establish that adjacency, so nothing in the class
   * enforces it.
   */
  public static final int tool_eraser;
  
  public static final int tool_eraser_active;
  
  public static final int tool_pen;
  
  public static final int tool_pen_active;
  
  public static final int tool_redo;
  
  public static final int tool_select;
  
  public static final int tool_select_active;
  
  public static final int tool_undo;
  
  /**
   * tooltip_frame_dark at 2131232742 sits one above tool_undo at 2131232741, so inline and
   * static-block values interleave within the same range.
   */
  public static final int tooltip_frame_dark = 2131232742;
  
  public static final int tooltip_frame_light = 2131232743;
  
  /**
   * Executes once during class initialization, triggered by the first run-time read of a blank
   * final such as tool_pen; each of the twenty-seven fields declared without an initializer gets
   * exactly one assignment here.
   */
  static
  {
    btn_ink_page_control_add = 2131231619;
    btn_ink_page_control_down = 2131231620;
    // Assignment order here follows neither declaration order nor value order, e.g.
    // naked_page_template 2131232330 precedes graph_texture 2131231872, and it need not, because
    // no statement depends on another.
    naked_page_template = 2131232330;
    graph_texture = 2131231872;
    tool_pen = 2131232736;
    tool_eraser = 2131232732;
    tool_select = 2131232739;
    tool_pen_active = 2131232737;
    tool_eraser_active = 2131232733;
    tool_select_active = 2131232740;
    tool_undo = 2131232741;
    tool_redo = 2131232738;
    page_buttons_tile = 2131232412;
    ic_settings = 2131232135;
    ic_check = 2131231947;
    ic_shape_rectangle = 2131232140;
    ic_shape_ellipse = 2131232138;
    ic_shape_triangle = 2131232141;
    ic_shape_arrow = 2131232136;
    ic_shape_line = 2131232139;
    ic_shape_circle = 2131232137;
    shape_arrow_bg_black = 2131232589;
    shape_line_bg_black = 2131232592;
    shape_oval_bg_black = 2131232593;
    shape_trinagle_bg_black = 2131232598;
    shape_circle_bg_black = 2131232590;
    shape_square_bg_black = 2131232596;
  }
  
  /**
   * Empty private constructor; with no other constructor declared, it keeps code outside the class
   * from making an instance.
   */
  private R$drawable() {}
}
