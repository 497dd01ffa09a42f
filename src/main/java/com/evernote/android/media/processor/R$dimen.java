/*
 * Maps resource names to the integer IDs that Android resource lookups take, one public static
 * final int per dimension entry, with no methods and no state beyond these constants. The class is
 * final and its only constructor is private, so it works as a namespace of constants that other
 * code reads statically. Each value is a constant expression, so the Java compiler copies it into
 * every class that reads it, and those classes see a changed value only after they are recompiled.
 * The number stored in a field is an ID, not a size: a size comes from passing the ID to a
 * Resources method such as getDimensionPixelSize.
 */
package com.evernote.android.media.processor;

/**
 * Declared final and given no public constructor, so it cannot be subclassed or instantiated from
 * outside, and every member is read through the class name, as in R$dimen.ui_4_dp.
 */
public final class R$dimen {
    /**
     * Values rise with name order through the whole class, from 0x7F070004 here to 0x7F07031F in
     * the last field, so no two fields share an ID and a lookup with one field reaches only the
     * entry for that name.
     */
    public static final int abc_action_bar_content_inset_material = 0x7F070004;
    public static final int abc_action_bar_content_inset_with_nav = 0x7F070005;
    public static final int abc_action_bar_default_height_material = 0x7F070006;
    public static final int abc_action_bar_default_padding_end_material = 0x7F070007;
    public static final int abc_action_bar_default_padding_start_material = 0x7F070008;
    public static final int abc_action_bar_elevation_material = 0x7F070009;
    public static final int abc_action_bar_icon_vertical_padding_material = 0x7F07000A;
    public static final int abc_action_bar_overflow_padding_end_material = 0x7F07000B;
    public static final int abc_action_bar_overflow_padding_start_material = 0x7F07000C;
    public static final int abc_action_bar_stacked_max_height = 0x7F07000D;
    public static final int abc_action_bar_stacked_tab_max_width = 0x7F07000E;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7F07000F;
    public static final int abc_action_bar_subtitle_top_margin_material = 0x7F070010;
    /**
     * The min-height and min-width entries here are separate IDs, so code that needs both bounds
     * makes two lookups; 0x7F070011 and 0x7F070012 differ by one as IDs, which says nothing about
     * how the two resolved sizes compare.
     */
    public static final int abc_action_button_min_height_material = 0x7F070011;
    public static final int abc_action_button_min_width_material = 0x7F070012;
    public static final int abc_action_button_min_width_overflow_material = 0x7F070013;
    public static final int abc_alert_dialog_button_bar_height = 0x7F070014;
    public static final int abc_alert_dialog_button_dimen = 0x7F070015;
    public static final int abc_button_inset_horizontal_material = 0x7F070016;
    public static final int abc_button_inset_vertical_material = 0x7F070017;
    public static final int abc_button_padding_horizontal_material = 0x7F070018;
    public static final int abc_button_padding_vertical_material = 0x7F070019;
    public static final int abc_cascading_menus_min_smallest_width = 0x7F07001A;
    public static final int abc_config_prefDialogWidth = 0x7F07001B;
    public static final int abc_control_corner_material = 0x7F07001C;
    public static final int abc_control_inset_material = 0x7F07001D;
    public static final int abc_control_padding_material = 0x7F07001E;
    /**
     * Because these fields are static final with constant initializers, they can serve as case
     * labels in a switch over a resource ID, which a non-final field would not allow.
     */
    public static final int abc_dialog_corner_radius_material = 0x7F07001F;
    public static final int abc_dialog_fixed_height_major = 0x7F070020;
    public static final int abc_dialog_fixed_height_minor = 0x7F070021;
    public static final int abc_dialog_fixed_width_major = 0x7F070022;
    public static final int abc_dialog_fixed_width_minor = 0x7F070023;
    public static final int abc_dialog_list_padding_bottom_no_buttons = 0x7F070024;
    public static final int abc_dialog_list_padding_top_no_title = 0x7F070025;
    public static final int abc_dialog_min_width_major = 0x7F070026;
    public static final int abc_dialog_min_width_minor = 0x7F070027;
    public static final int abc_dialog_padding_material = 0x7F070028;
    public static final int abc_dialog_padding_top_material = 0x7F070029;
    public static final int abc_dialog_title_divider_material = 0x7F07002A;
    /**
     * This entry and disabled_alpha_material_dark further down have different IDs, 0x7F07002B and
     * 0x7F070148, so using one in place of the other reads a separate resource even though the
     * names match after the prefix.
     */
    public static final int abc_disabled_alpha_material_dark = 0x7F07002B;
    public static final int abc_disabled_alpha_material_light = 0x7F07002C;
    public static final int abc_dropdownitem_icon_width = 0x7F07002D;
    public static final int abc_dropdownitem_text_padding_left = 0x7F07002E;
    public static final int abc_dropdownitem_text_padding_right = 0x7F07002F;
    public static final int abc_edit_text_inset_bottom_material = 0x7F070030;
    public static final int abc_edit_text_inset_horizontal_material = 0x7F070031;
    public static final int abc_edit_text_inset_top_material = 0x7F070032;
    /**
     * getDimension returns the scaled value as a float, while getDimensionPixelSize rounds it to
     * an int and getDimensionPixelOffset truncates it; for a resolved 1.5 px the first int method
     * gives 2 and the second gives 1.
     */
    public static final int abc_floating_window_z = 0x7F070033;
    public static final int abc_list_item_height_large_material = 0x7F070034;
    public static final int abc_list_item_height_material = 0x7F070035;
    public static final int abc_list_item_height_small_material = 0x7F070036;
    public static final int abc_list_item_padding_horizontal_material = 0x7F070037;
    public static final int abc_panel_menu_list_width = 0x7F070038;
    public static final int abc_progress_bar_height_material = 0x7F070039;
    public static final int abc_search_view_preferred_height = 0x7F07003A;
    public static final int abc_search_view_preferred_width = 0x7F07003B;
    public static final int abc_seekbar_track_background_height_material = 0x7F07003C;
    public static final int abc_seekbar_track_progress_height_material = 0x7F07003D;
    public static final int abc_select_dialog_padding_start_material = 0x7F07003E;
    public static final int abc_switch_padding = 0x7F07003F;
    /**
     * Text size entries resolve to pixels like any other dimension; passing that result to
     * TextView.setTextSize without TypedValue.COMPLEX_UNIT_PX would treat it as sp and scale it a
     * second time.
     */
    public static final int abc_text_size_body_1_material = 0x7F070040;
    public static final int abc_text_size_body_2_material = 0x7F070041;
    public static final int abc_text_size_button_material = 0x7F070042;
    public static final int abc_text_size_caption_material = 0x7F070043;
    public static final int abc_text_size_display_1_material = 0x7F070044;
    public static final int abc_text_size_display_2_material = 0x7F070045;
    public static final int abc_text_size_display_3_material = 0x7F070046;
    public static final int abc_text_size_display_4_material = 0x7F070047;
    public static final int abc_text_size_headline_material = 0x7F070048;
    public static final int abc_text_size_large_material = 0x7F070049;
    public static final int abc_text_size_medium_material = 0x7F07004A;
    public static final int abc_text_size_menu_header_material = 0x7F07004B;
    public static final int abc_text_size_menu_material = 0x7F07004C;
    public static final int abc_text_size_small_material = 0x7F07004D;
    public static final int abc_text_size_subhead_material = 0x7F07004E;
    public static final int abc_text_size_subtitle_material_toolbar = 0x7F07004F;
    public static final int abc_text_size_title_material = 0x7F070050;
    public static final int abc_text_size_title_material_toolbar = 0x7F070051;
    /**
     * An ID only has meaning against the resource table of the build that produced it, so a value
     * written to storage or sent to another process may name a different entry, or none, after a
     * rebuild.
     */
    public static final int activity_horizontal_margin = 0x7F070054;
    /**
     * The shared prefix groups these names by naming alone; every lookup treats each field as an
     * independent ID, and nothing in this class ties one entry to another.
     */
    public static final int amsc_back_arrow_padding = 0x7F07005D;
    public static final int amsc_camera_actions_padding = 0x7F07005E;
    /**
     * Although its name pairs it with the entry above, this is its own ID, 0x7F07005F against
     * 0x7F07005E, so its size is read from its own entry rather than computed by halving the other
     * one.
     */
    public static final int amsc_camera_actions_padding_half = 0x7F07005F;
    public static final int amsc_capture_button_margin = 0x7F070060;
    public static final int amsc_capture_button_outside = 0x7F070061;
    /**
     * A resolved size is in pixels for the current display; a dimension declared as 48dp resolves
     * to 96 at density 2.0 and to 72 at density 1.5.
     */
    public static final int amsc_capture_button_size = 0x7F070062;
    public static final int amsc_crop_padding = 0x7F070063;
    public static final int amsc_crop_polygon_circle_width = 0x7F070064;
    public static final int amsc_crop_polygon_stroke_width = 0x7F070065;
    public static final int amsc_default_circle_indicator_radius = 0x7F070066;
    public static final int amsc_default_circle_indicator_stroke_width = 0x7F070067;
    public static final int amsc_fle_full_message_size = 0x7F07006B;
    public static final int amsc_fle_full_title_size = 0x7F07006C;
    public static final int amsc_home_top_tool_size = 0x7F07006D;
    public static final int amsc_image_mode_picker_size = 0x7F07006E;
    public static final int amsc_magic_tray_height = 0x7F07006F;
    public static final int amsc_margin_certi = 0x7F070070;
    public static final int amsc_margin_certi_bottom = 0x7F070071;
    public static final int amsc_margin_certi_diploma = 0x7F070072;
    public static final int amsc_margin_certi_file = 0x7F070073;
    /**
     * Lookups go through the Resources of a Context, so the returned size follows that Context's
     * configuration, and the same ID can give a different number under another density or
     * qualifier.
     */
    public static final int cardview_compat_inset_shadow = 0x7F070093;
    public static final int cardview_default_elevation = 0x7F070094;
    public static final int cardview_default_radius = 0x7F070095;
    public static final int compat_button_inset_horizontal_material = 0x7F0700B3;
    public static final int compat_button_inset_vertical_material = 0x7F0700B4;
    public static final int compat_button_padding_horizontal_material = 0x7F0700B5;
    public static final int compat_button_padding_vertical_material = 0x7F0700B6;
    public static final int compat_control_corner_material = 0x7F0700B7;
    public static final int compat_notification_large_icon_max_height = 0x7F0700B8;
    public static final int compat_notification_large_icon_max_width = 0x7F0700B9;
    /**
     * A wrong ID fails at lookup, not here: Resources.getDimension throws
     * Resources.NotFoundException when the ID does not name a dimension resource, for example when
     * a font ID is passed in.
     */
    public static final int default_gap = 0x7F07011B;
    /**
     * Elevation entries resolve to pixel floats; View.setElevation takes pixels, so the value from
     * getDimension can be passed to it without further scaling.
     */
    public static final int design_appbar_elevation = 0x7F07011C;
    public static final int design_bottom_navigation_active_item_max_width = 0x7F07011D;
    public static final int design_bottom_navigation_active_item_min_width = 0x7F07011E;
    public static final int design_bottom_navigation_active_text_size = 0x7F07011F;
    public static final int design_bottom_navigation_elevation = 0x7F070120;
    public static final int design_bottom_navigation_height = 0x7F070121;
    public static final int design_bottom_navigation_icon_size = 0x7F070122;
    public static final int design_bottom_navigation_item_max_width = 0x7F070123;
    public static final int design_bottom_navigation_item_min_width = 0x7F070124;
    public static final int design_bottom_navigation_margin = 0x7F070125;
    public static final int design_bottom_navigation_shadow_height = 0x7F070126;
    public static final int design_bottom_navigation_text_size = 0x7F070127;
    public static final int design_bottom_sheet_modal_elevation = 0x7F070128;
    public static final int design_bottom_sheet_peek_height_min = 0x7F070129;
    public static final int design_fab_border_width = 0x7F07012A;
    public static final int design_fab_elevation = 0x7F07012B;
    public static final int design_fab_image_size = 0x7F07012C;
    public static final int design_fab_size_mini = 0x7F07012D;
    public static final int design_fab_size_normal = 0x7F07012E;
    public static final int design_fab_translation_z_hovered_focused = 0x7F07012F;
    public static final int design_fab_translation_z_pressed = 0x7F070130;
    public static final int design_navigation_elevation = 0x7F070131;
    public static final int design_navigation_icon_padding = 0x7F070132;
    public static final int design_navigation_icon_size = 0x7F070133;
    public static final int design_navigation_item_horizontal_padding = 0x7F070134;
    public static final int design_navigation_item_icon_padding = 0x7F070135;
    public static final int design_navigation_max_width = 0x7F070136;
    public static final int design_navigation_padding_bottom = 0x7F070137;
    public static final int design_navigation_separator_vertical_padding = 0x7F070138;
    public static final int design_snackbar_action_inline_max_width = 0x7F070139;
    public static final int design_snackbar_background_corner_radius = 0x7F07013A;
    public static final int design_snackbar_elevation = 0x7F07013B;
    public static final int design_snackbar_extra_spacing_horizontal = 0x7F07013C;
    public static final int design_snackbar_max_width = 0x7F07013D;
    public static final int design_snackbar_min_width = 0x7F07013E;
    public static final int design_snackbar_padding_horizontal = 0x7F07013F;
    public static final int design_snackbar_padding_vertical = 0x7F070140;
    public static final int design_snackbar_padding_vertical_2lines = 0x7F070141;
    public static final int design_snackbar_text_size = 0x7F070142;
    public static final int design_tab_max_width = 0x7F070143;
    public static final int design_tab_scrollable_min_width = 0x7F070144;
    public static final int design_tab_text_size = 0x7F070145;
    public static final int design_tab_text_size_2line = 0x7F070146;
    public static final int design_textinput_caption_translate_y = 0x7F070147;
    public static final int disabled_alpha_material_dark = 0x7F070148;
    public static final int disabled_alpha_material_light = 0x7F070149;
    public static final int fastscroll_default_thickness = 0x7F070174;
    public static final int fastscroll_margin = 0x7F070175;
    public static final int fastscroll_minimum_range = 0x7F070176;
    public static final int filter_image_menu_height = 0x7F070177;
    /**
     * The number inside a name such as gallery_4_dp is not the field's value: the field holds
     * 0x7F070181, and the size itself comes only from resolving that ID.
     */
    public static final int gallery_4_dp = 0x7F070181;
    public static final int gallery_bottom_sheet_dialog_height = 0x7F070182;
    public static final int highlight_alpha_material_colored = 0x7F07018B;
    public static final int highlight_alpha_material_dark = 0x7F07018C;
    public static final int highlight_alpha_material_light = 0x7F07018D;
    public static final int hint_alpha_material_dark = 0x7F07018F;
    public static final int hint_alpha_material_light = 0x7F070190;
    public static final int hint_pressed_alpha_material_dark = 0x7F070191;
    public static final int hint_pressed_alpha_material_light = 0x7F070192;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7F0701A9;
    public static final int item_touch_helper_swipe_escape_max_velocity = 0x7F0701AA;
    public static final int item_touch_helper_swipe_escape_velocity = 0x7F0701AB;
    public static final int mtrl_bottomappbar_fabOffsetEndMode = 0x7F0701DE;
    public static final int mtrl_bottomappbar_fab_cradle_margin = 0x7F0701DF;
    public static final int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 0x7F0701E0;
    public static final int mtrl_bottomappbar_fab_cradle_vertical_offset = 0x7F0701E1;
    public static final int mtrl_bottomappbar_height = 0x7F0701E2;
    public static final int mtrl_btn_corner_radius = 0x7F0701E3;
    public static final int mtrl_btn_dialog_btn_min_width = 0x7F0701E4;
    public static final int mtrl_btn_disabled_elevation = 0x7F0701E5;
    public static final int mtrl_btn_disabled_z = 0x7F0701E6;
    public static final int mtrl_btn_elevation = 0x7F0701E7;
    public static final int mtrl_btn_focused_z = 0x7F0701E8;
    public static final int mtrl_btn_hovered_z = 0x7F0701E9;
    public static final int mtrl_btn_icon_btn_padding_left = 0x7F0701EA;
    public static final int mtrl_btn_icon_padding = 0x7F0701EB;
    public static final int mtrl_btn_inset = 0x7F0701EC;
    public static final int mtrl_btn_letter_spacing = 0x7F0701ED;
    public static final int mtrl_btn_padding_bottom = 0x7F0701EE;
    public static final int mtrl_btn_padding_left = 0x7F0701EF;
    public static final int mtrl_btn_padding_right = 0x7F0701F0;
    public static final int mtrl_btn_padding_top = 0x7F0701F1;
    public static final int mtrl_btn_pressed_z = 0x7F0701F2;
    public static final int mtrl_btn_stroke_size = 0x7F0701F3;
    public static final int mtrl_btn_text_btn_icon_padding = 0x7F0701F4;
    public static final int mtrl_btn_text_btn_padding_left = 0x7F0701F5;
    public static final int mtrl_btn_text_btn_padding_right = 0x7F0701F6;
    public static final int mtrl_btn_text_size = 0x7F0701F7;
    public static final int mtrl_btn_z = 0x7F0701F8;
    public static final int mtrl_card_elevation = 0x7F0701F9;
    public static final int mtrl_card_spacing = 0x7F0701FA;
    public static final int mtrl_chip_pressed_translation_z = 0x7F0701FB;
    public static final int mtrl_chip_text_size = 0x7F0701FC;
    public static final int mtrl_fab_elevation = 0x7F0701FD;
    public static final int mtrl_fab_translation_z_hovered_focused = 0x7F0701FE;
    public static final int mtrl_fab_translation_z_pressed = 0x7F0701FF;
    public static final int mtrl_navigation_elevation = 0x7F070200;
    public static final int mtrl_navigation_item_horizontal_padding = 0x7F070201;
    public static final int mtrl_navigation_item_icon_padding = 0x7F070202;
    public static final int mtrl_snackbar_background_corner_radius = 0x7F070203;
    public static final int mtrl_snackbar_margin = 0x7F070204;
    public static final int mtrl_textinput_box_bottom_offset = 0x7F070205;
    public static final int mtrl_textinput_box_corner_radius_medium = 0x7F070206;
    public static final int mtrl_textinput_box_corner_radius_small = 0x7F070207;
    public static final int mtrl_textinput_box_label_cutout_padding = 0x7F070208;
    public static final int mtrl_textinput_box_padding_end = 0x7F070209;
    public static final int mtrl_textinput_box_stroke_width_default = 0x7F07020A;
    public static final int mtrl_textinput_box_stroke_width_focused = 0x7F07020B;
    public static final int mtrl_textinput_outline_box_expanded_padding = 0x7F07020C;
    public static final int mtrl_toolbar_default_height = 0x7F07020D;
    /**
     * Since each ID is fixed for the life of the build, code that needs one of these sizes many
     * times can resolve it once and keep the result until the configuration changes.
     */
    public static final int notification_action_icon_size = 0x7F070235;
    public static final int notification_action_text_size = 0x7F070236;
    public static final int notification_big_circle_margin = 0x7F070237;
    public static final int notification_content_margin_start = 0x7F070238;
    /**
     * Height and width come from two entries, 0x7F070239 and 0x7F07023A, so a caller sizing a box
     * has to resolve both, as neither is derived from the other.
     */
    public static final int notification_large_icon_height = 0x7F070239;
    public static final int notification_large_icon_width = 0x7F07023A;
    public static final int notification_main_column_padding_top = 0x7F07023B;
    public static final int notification_media_narrow_margin = 0x7F07023C;
    public static final int notification_right_icon_size = 0x7F07023D;
    public static final int notification_right_side_padding_top = 0x7F07023E;
    public static final int notification_small_icon_background_padding = 0x7F07023F;
    public static final int notification_small_icon_size_as_large = 0x7F070240;
    public static final int notification_subtext_size = 0x7F070241;
    public static final int notification_top_pad = 0x7F070242;
    public static final int notification_top_pad_large_text = 0x7F070243;
    /**
     * These two thumbnail entries are likewise independent IDs, so changing the height resource
     * leaves the width unchanged unless that entry is changed too.
     */
    public static final int ocr_thumbnail_height = 0x7F070245;
    public static final int ocr_thumbnail_width = 0x7F070246;
    public static final int preference_dropdown_padding_start = 0x7F07025D;
    public static final int preference_icon_minWidth = 0x7F07025E;
    public static final int preference_seekbar_padding_horizontal = 0x7F07025F;
    public static final int preference_seekbar_padding_vertical = 0x7F070260;
    public static final int preference_seekbar_value_minWidth = 0x7F070261;
    /**
     * Reading a radius or stroke width with getDimension keeps its fractional part, whereas
     * getDimensionPixelSize turns a resolved 2.4 px into 2.
     */
    public static final int subtitle_corner_radius = 0x7F0702EB;
    public static final int subtitle_outline_width = 0x7F0702EC;
    public static final int subtitle_shadow_offset = 0x7F0702ED;
    public static final int subtitle_shadow_radius = 0x7F0702EE;
    /**
     * The dark and light variants are distinct IDs, so which one applies is decided by the caller
     * choosing a field, not by this class.
     */
    public static final int toolbar_elevation_dark = 0x7F07030E;
    public static final int toolbar_elevation_light = 0x7F07030F;
    public static final int tooltip_corner_radius = 0x7F070310;
    public static final int tooltip_horizontal_padding = 0x7F070311;
    public static final int tooltip_margin = 0x7F070312;
    public static final int tooltip_precise_anchor_extra_offset = 0x7F070313;
    public static final int tooltip_precise_anchor_threshold = 0x7F070314;
    public static final int tooltip_vertical_padding = 0x7F070315;
    public static final int tooltip_y_offset_non_touch = 0x7F070316;
    public static final int tooltip_y_offset_touch = 0x7F070317;
    /**
     * This field and ui_4_dp below are adjacent IDs, 0x7F07031E and 0x7F07031F, so sorting or
     * comparing the fields orders their names, not the sizes they resolve to.
     */
    public static final int ui_250_dp = 0x7F07031E;
    public static final int ui_4_dp = 0x7F07031F;

    /**
     * The only constructor is private and empty, which keeps other classes from creating
     * instances; none is needed, as every member is static.
     */
    private R$dimen() {
    }
}
