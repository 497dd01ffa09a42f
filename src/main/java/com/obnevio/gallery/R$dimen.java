/*
 * Gives each named dimension entry a fixed int identifier, which Android code passes to resource
 * lookups such as Resources.getDimension or getDimensionPixelSize to fetch the actual measurement.
 * The class holds only static final int fields and a private constructor. It therefore carries no
 * state, and no order of calls matters. In this listing the values rise strictly as the names
 * advance in character order, from 2131165188 at the top to 2131165983 at the bottom.
 */
package com.obnevio.gallery;

/**
 * Declared final so no subclass can add or shadow members; together with the private constructor
 * below, the class acts purely as a namespace, and callers read its fields through the class name,
 * as in R$dimen.default_gap, never through an instance.
 */
public final class R$dimen {
    /**
     * Each field is an opaque key rather than a size: the measurement itself comes back from the
     * resource lookup that receives this number. Because the values here rise strictly from top to
     * bottom, no two names share a value, so a lookup made with one name cannot return another
     * name's entry.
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
     * The numbering has gaps: abc_floating_window_z above is 2131165235 while this field is
     * 2131165239, a step of 4 rather than 1, so adding one to a neighbour's value does not give
     * the next constant; each identifier has to be read by its name.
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
    /**
     * Another jump, from 2131165265 on the line above to 2131165331 here, a difference of 66,
     * which shows that position in this list says nothing about the number beyond its relative
     * order.
     */
    public static final int cardview_compat_inset_shadow = 2131165331;
    public static final int cardview_default_elevation = 2131165332;
    public static final int cardview_default_radius = 2131165333;
    public static final int compat_button_inset_horizontal_material = 2131165363;
    public static final int compat_button_inset_vertical_material = 2131165364;
    public static final int compat_button_padding_horizontal_material = 2131165365;
    public static final int compat_button_padding_vertical_material = 2131165366;
    public static final int compat_control_corner_material = 2131165367;
    public static final int compat_notification_large_icon_max_height = 2131165368;
    public static final int compat_notification_large_icon_max_width = 2131165369;
    /**
     * Because every field is initialised with an integer literal, each is a compile-time constant
     * and can serve as a case label in a switch over a resource identifier; Java rejects a switch
     * whose labels repeat a value, which the strictly rising values here rule out.
     */
    public static final int default_gap = 2131165467;
    public static final int design_appbar_elevation = 2131165468;
    public static final int design_bottom_navigation_active_item_max_width = 2131165469;
    public static final int design_bottom_navigation_active_item_min_width = 2131165470;
    public static final int design_bottom_navigation_active_text_size = 2131165471;
    public static final int design_bottom_navigation_elevation = 2131165472;
    public static final int design_bottom_navigation_height = 2131165473;
    public static final int design_bottom_navigation_icon_size = 2131165474;
    public static final int design_bottom_navigation_item_max_width = 2131165475;
    public static final int design_bottom_navigation_item_min_width = 2131165476;
    public static final int design_bottom_navigation_margin = 2131165477;
    public static final int design_bottom_navigation_shadow_height = 2131165478;
    public static final int design_bottom_navigation_text_size = 2131165479;
    public static final int design_bottom_sheet_modal_elevation = 2131165480;
    public static final int design_bottom_sheet_peek_height_min = 2131165481;
    public static final int design_fab_border_width = 2131165482;
    public static final int design_fab_elevation = 2131165483;
    public static final int design_fab_image_size = 2131165484;
    public static final int design_fab_size_mini = 2131165485;
    public static final int design_fab_size_normal = 2131165486;
    public static final int design_fab_translation_z_hovered_focused = 2131165487;
    public static final int design_fab_translation_z_pressed = 2131165488;
    public static final int design_navigation_elevation = 2131165489;
    public static final int design_navigation_icon_padding = 2131165490;
    public static final int design_navigation_icon_size = 2131165491;
    public static final int design_navigation_item_horizontal_padding = 2131165492;
    public static final int design_navigation_item_icon_padding = 2131165493;
    public static final int design_navigation_max_width = 2131165494;
    public static final int design_navigation_padding_bottom = 2131165495;
    public static final int design_navigation_separator_vertical_padding = 2131165496;
    public static final int design_snackbar_action_inline_max_width = 2131165497;
    public static final int design_snackbar_background_corner_radius = 2131165498;
    public static final int design_snackbar_elevation = 2131165499;
    public static final int design_snackbar_extra_spacing_horizontal = 2131165500;
    public static final int design_snackbar_max_width = 2131165501;
    public static final int design_snackbar_min_width = 2131165502;
    public static final int design_snackbar_padding_horizontal = 2131165503;
    public static final int design_snackbar_padding_vertical = 2131165504;
    public static final int design_snackbar_padding_vertical_2lines = 2131165505;
    public static final int design_snackbar_text_size = 2131165506;
    public static final int design_tab_max_width = 2131165507;
    public static final int design_tab_scrollable_min_width = 2131165508;
    public static final int design_tab_text_size = 2131165509;
    public static final int design_tab_text_size_2line = 2131165510;
    public static final int design_textinput_caption_translate_y = 2131165511;
    /**
     * Two names can end in the same suffix and still be unrelated numbers:
     * disabled_alpha_material_dark is 2131165512 here, while abc_disabled_alpha_material_dark near
     * the top is 2131165227, so similar names never imply equal or nearby identifiers.
     */
    public static final int disabled_alpha_material_dark = 2131165512;
    public static final int disabled_alpha_material_light = 2131165513;
    public static final int fastscroll_default_thickness = 2131165556;
    public static final int fastscroll_margin = 2131165557;
    public static final int fastscroll_minimum_range = 2131165558;
    /**
     * As compile-time constants, these values are copied into every class that reads them; a
     * reader compiled while this field held 2131165569 keeps that number even if this line
     * changes, so this class and its readers must be rebuilt together.
     */
    public static final int gallery_4_dp = 2131165569;
    public static final int gallery_bottom_sheet_dialog_height = 2131165570;
    public static final int highlight_alpha_material_colored = 2131165579;
    public static final int highlight_alpha_material_dark = 2131165580;
    public static final int highlight_alpha_material_light = 2131165581;
    public static final int hint_alpha_material_dark = 2131165583;
    public static final int hint_alpha_material_light = 2131165584;
    public static final int hint_pressed_alpha_material_dark = 2131165585;
    public static final int hint_pressed_alpha_material_light = 2131165586;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165609;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131165610;
    public static final int item_touch_helper_swipe_escape_velocity = 2131165611;
    /**
     * From item_touch_helper_swipe_escape_velocity at 2131165611 the value steps by 51 to
     * 2131165662 here, and the mtrl_ fields from this line run without a break up to
     * mtrl_toolbar_default_height at 2131165709, 48 consecutive values.
     */
    public static final int mtrl_bottomappbar_fabOffsetEndMode = 2131165662;
    public static final int mtrl_bottomappbar_fab_cradle_margin = 2131165663;
    public static final int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 2131165664;
    public static final int mtrl_bottomappbar_fab_cradle_vertical_offset = 2131165665;
    public static final int mtrl_bottomappbar_height = 2131165666;
    public static final int mtrl_btn_corner_radius = 2131165667;
    public static final int mtrl_btn_dialog_btn_min_width = 2131165668;
    public static final int mtrl_btn_disabled_elevation = 2131165669;
    public static final int mtrl_btn_disabled_z = 2131165670;
    public static final int mtrl_btn_elevation = 2131165671;
    public static final int mtrl_btn_focused_z = 2131165672;
    public static final int mtrl_btn_hovered_z = 2131165673;
    public static final int mtrl_btn_icon_btn_padding_left = 2131165674;
    public static final int mtrl_btn_icon_padding = 2131165675;
    public static final int mtrl_btn_inset = 2131165676;
    public static final int mtrl_btn_letter_spacing = 2131165677;
    public static final int mtrl_btn_padding_bottom = 2131165678;
    public static final int mtrl_btn_padding_left = 2131165679;
    public static final int mtrl_btn_padding_right = 2131165680;
    public static final int mtrl_btn_padding_top = 2131165681;
    public static final int mtrl_btn_pressed_z = 2131165682;
    public static final int mtrl_btn_stroke_size = 2131165683;
    public static final int mtrl_btn_text_btn_icon_padding = 2131165684;
    public static final int mtrl_btn_text_btn_padding_left = 2131165685;
    public static final int mtrl_btn_text_btn_padding_right = 2131165686;
    public static final int mtrl_btn_text_size = 2131165687;
    public static final int mtrl_btn_z = 2131165688;
    public static final int mtrl_card_elevation = 2131165689;
    public static final int mtrl_card_spacing = 2131165690;
    public static final int mtrl_chip_pressed_translation_z = 2131165691;
    public static final int mtrl_chip_text_size = 2131165692;
    public static final int mtrl_fab_elevation = 2131165693;
    public static final int mtrl_fab_translation_z_hovered_focused = 2131165694;
    public static final int mtrl_fab_translation_z_pressed = 2131165695;
    public static final int mtrl_navigation_elevation = 2131165696;
    public static final int mtrl_navigation_item_horizontal_padding = 2131165697;
    public static final int mtrl_navigation_item_icon_padding = 2131165698;
    public static final int mtrl_snackbar_background_corner_radius = 2131165699;
    public static final int mtrl_snackbar_margin = 2131165700;
    public static final int mtrl_textinput_box_bottom_offset = 2131165701;
    public static final int mtrl_textinput_box_corner_radius_medium = 2131165702;
    public static final int mtrl_textinput_box_corner_radius_small = 2131165703;
    public static final int mtrl_textinput_box_label_cutout_padding = 2131165704;
    public static final int mtrl_textinput_box_padding_end = 2131165705;
    public static final int mtrl_textinput_box_stroke_width_default = 2131165706;
    public static final int mtrl_textinput_box_stroke_width_focused = 2131165707;
    public static final int mtrl_textinput_outline_box_expanded_padding = 2131165708;
    public static final int mtrl_toolbar_default_height = 2131165709;
    /**
     * The notification_ fields run consecutively from 2131165749 here to
     * notification_top_pad_large_text at 2131165763, fifteen values in a row, after a jump of 40
     * from mtrl_toolbar_default_height at 2131165709.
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
    public static final int ocr_thumbnail_height = 2131165765;
    public static final int ocr_thumbnail_width = 2131165766;
    /**
     * The value jumps by 165 here, from ocr_thumbnail_width at 2131165766 to 2131165931, the
     * widest gap in the class.
     */
    public static final int subtitle_corner_radius = 2131165931;
    public static final int subtitle_outline_width = 2131165932;
    public static final int subtitle_shadow_offset = 2131165933;
    public static final int subtitle_shadow_radius = 2131165934;
    /**
     * Breaks in the numbering do not line up with changes of name prefix: toolbar_elevation_light
     * at 2131165967 and tooltip_corner_radius at 2131165968 are consecutive even though the prefix
     * changes between them.
     */
    public static final int toolbar_elevation_dark = 2131165966;
    public static final int toolbar_elevation_light = 2131165967;
    public static final int tooltip_corner_radius = 2131165968;
    public static final int tooltip_horizontal_padding = 2131165969;
    public static final int tooltip_margin = 2131165970;
    public static final int tooltip_precise_anchor_extra_offset = 2131165971;
    public static final int tooltip_precise_anchor_threshold = 2131165972;
    public static final int tooltip_vertical_padding = 2131165973;
    public static final int tooltip_y_offset_non_touch = 2131165974;
    public static final int tooltip_y_offset_touch = 2131165975;
    /**
     * The order follows the characters of the whole name, not any number inside it: ui_250_dp is
     * 2131165982 and ui_4_dp is 2131165983, matching '2' coming before '4', just as gallery_4_dp
     * sits below gallery_bottom_sheet_dialog_height because '4' comes before 'b'.
     */
    public static final int ui_250_dp = 2131165982;
    /**
     * The largest value in the class, 2131165983, sits 16317664 below Integer.MAX_VALUE
     * (2147483647), so every constant here is a positive int and comparisons or sorting on these
     * identifiers behave as they would for ordinary positive numbers.
     */
    public static final int ui_4_dp = 2131165983;

    /**
     * Private, so code outside the class cannot write new R$dimen(); the body is empty because the
     * class keeps no instance state to set up.
     */
    private R$dimen() {
    }
}
