/*
 * Holds integer identifiers for dimension resources as public static final int constants, one per
 * name, which callers pass to the platform resource APIs to read a size, spacing, elevation or
 * alpha value. The class has no state and no behavior beyond these constants, so every use is a
 * static field read such as R$dimen.abc_switch_padding. Each field is a constant expression, so a
 * class that reads one gets the value copied in when it is compiled; changing a number here does
 * not reach such a class until it is rebuilt. The values rise with the alphabetical order of the
 * names but skip numbers, so no identifier may be worked out from a neighbor.
 */
package com.evernote.android.plurals;

/**
 * Being final with only static members and a private constructor, the class can be neither
 * subclassed nor instantiated, so its constants are all it offers. Because each field is a
 * constant expression, any of them may also appear as a case label in a switch over resource
 * identifiers.
 */
public final class R$dimen {
    /**
     * The first eleven abc_action_bar_ entries happen to be consecutive, 2131165188 through
     * 2131165198. That run breaks further down the table, so each constant must still be
     * referenced by its own name rather than reached by adding an offset to another.
     */
    public final static int abc_action_bar_content_inset_material = 2131165188;
    public final static int abc_action_bar_content_inset_with_nav = 2131165189;
    public final static int abc_action_bar_default_height_material = 2131165190;
    public final static int abc_action_bar_default_padding_end_material = 2131165191;
    public final static int abc_action_bar_default_padding_start_material = 2131165192;
    public final static int abc_action_bar_elevation_material = 2131165193;
    public final static int abc_action_bar_icon_vertical_padding_material = 2131165194;
    public final static int abc_action_bar_overflow_padding_end_material = 2131165195;
    public final static int abc_action_bar_overflow_padding_start_material = 2131165196;
    public final static int abc_action_bar_stacked_max_height = 2131165197;
    public final static int abc_action_bar_stacked_tab_max_width = 2131165198;
    public final static int abc_action_bar_subtitle_bottom_margin_material = 2131165199;
    public final static int abc_action_bar_subtitle_top_margin_material = 2131165200;
    public final static int abc_action_button_min_height_material = 2131165201;
    public final static int abc_action_button_min_width_material = 2131165202;
    public final static int abc_action_button_min_width_overflow_material = 2131165203;
    public final static int abc_alert_dialog_button_bar_height = 2131165204;
    public final static int abc_alert_dialog_button_dimen = 2131165205;
    public final static int abc_button_inset_horizontal_material = 2131165206;
    public final static int abc_button_inset_vertical_material = 2131165207;
    public final static int abc_button_padding_horizontal_material = 2131165208;
    public final static int abc_button_padding_vertical_material = 2131165209;
    public final static int abc_cascading_menus_min_smallest_width = 2131165210;
    public final static int abc_config_prefDialogWidth = 2131165211;
    public final static int abc_control_corner_material = 2131165212;
    public final static int abc_control_inset_material = 2131165213;
    public final static int abc_control_padding_material = 2131165214;
    public final static int abc_dialog_corner_radius_material = 2131165215;
    public final static int abc_dialog_fixed_height_major = 2131165216;
    public final static int abc_dialog_fixed_height_minor = 2131165217;
    public final static int abc_dialog_fixed_width_major = 2131165218;
    public final static int abc_dialog_fixed_width_minor = 2131165219;
    public final static int abc_dialog_list_padding_bottom_no_buttons = 2131165220;
    public final static int abc_dialog_list_padding_top_no_title = 2131165221;
    public final static int abc_dialog_min_width_major = 2131165222;
    public final static int abc_dialog_min_width_minor = 2131165223;
    public final static int abc_dialog_padding_material = 2131165224;
    public final static int abc_dialog_padding_top_material = 2131165225;
    public final static int abc_dialog_title_divider_material = 2131165226;
    /**
     * A _dark and _light pair gets two separate identifiers, 2131165227 and 2131165228. Nothing in
     * this class picks between them, so the caller names the one it wants.
     */
    public final static int abc_disabled_alpha_material_dark = 2131165227;
    public final static int abc_disabled_alpha_material_light = 2131165228;
    public final static int abc_dropdownitem_icon_width = 2131165229;
    public final static int abc_dropdownitem_text_padding_left = 2131165230;
    public final static int abc_dropdownitem_text_padding_right = 2131165231;
    public final static int abc_edit_text_inset_bottom_material = 2131165232;
    public final static int abc_edit_text_inset_horizontal_material = 2131165233;
    public final static int abc_edit_text_inset_top_material = 2131165234;
    public final static int abc_floating_window_z = 2131165235;
    /**
     * The values jump here from 2131165235 (abc_floating_window_z) to 2131165239. No field in this
     * class holds 2131165236 through 2131165238, which is one reason a value can't be treated as
     * an index into this list.
     */
    public final static int abc_list_item_padding_horizontal_material = 2131165239;
    public final static int abc_panel_menu_list_width = 2131165240;
    public final static int abc_progress_bar_height_material = 2131165241;
    public final static int abc_search_view_preferred_height = 2131165242;
    public final static int abc_search_view_preferred_width = 2131165243;
    public final static int abc_seekbar_track_background_height_material = 2131165244;
    public final static int abc_seekbar_track_progress_height_material = 2131165245;
    public final static int abc_select_dialog_padding_start_material = 2131165246;
    public final static int abc_switch_padding = 2131165247;
    public final static int abc_text_size_body_1_material = 2131165248;
    public final static int abc_text_size_body_2_material = 2131165249;
    public final static int abc_text_size_button_material = 2131165250;
    public final static int abc_text_size_caption_material = 2131165251;
    public final static int abc_text_size_display_1_material = 2131165252;
    public final static int abc_text_size_display_2_material = 2131165253;
    public final static int abc_text_size_display_3_material = 2131165254;
    public final static int abc_text_size_display_4_material = 2131165255;
    public final static int abc_text_size_headline_material = 2131165256;
    public final static int abc_text_size_large_material = 2131165257;
    public final static int abc_text_size_medium_material = 2131165258;
    public final static int abc_text_size_menu_header_material = 2131165259;
    public final static int abc_text_size_menu_material = 2131165260;
    public final static int abc_text_size_small_material = 2131165261;
    public final static int abc_text_size_subhead_material = 2131165262;
    public final static int abc_text_size_subtitle_material_toolbar = 2131165263;
    public final static int abc_text_size_title_material = 2131165264;
    public final static int abc_text_size_title_material_toolbar = 2131165265;
    /**
     * Between abc_text_size_title_material_toolbar at 2131165265 and this entry at 2131165331, the
     * values skip 65 numbers. The identifiers are sparse, so using them as array positions or loop
     * bounds would address values no field defines.
     */
    public final static int cardview_compat_inset_shadow = 2131165331;
    public final static int cardview_default_elevation = 2131165332;
    public final static int cardview_default_radius = 2131165333;
    /**
     * This name has the same suffix as abc_button_inset_horizontal_material, but its identifier is
     * different: 2131165363 here against 2131165206 there. Swapping one prefix for the other in
     * calling code changes which resource is read, even though the names look interchangeable.
     */
    public final static int compat_button_inset_horizontal_material = 2131165363;
    public final static int compat_button_inset_vertical_material = 2131165364;
    public final static int compat_button_padding_horizontal_material = 2131165365;
    public final static int compat_button_padding_vertical_material = 2131165366;
    public final static int compat_control_corner_material = 2131165367;
    public final static int compat_notification_large_icon_max_height = 2131165368;
    public final static int compat_notification_large_icon_max_width = 2131165369;
    /**
     * The design_ entries run from 2131165468 to 2131165511 in name order with no gaps among
     * themselves. As elsewhere, that ordering is a property of the current values only and is not
     * something calling code should rely on.
     */
    public final static int design_appbar_elevation = 2131165468;
    public final static int design_bottom_navigation_active_item_max_width = 2131165469;
    public final static int design_bottom_navigation_active_item_min_width = 2131165470;
    public final static int design_bottom_navigation_active_text_size = 2131165471;
    public final static int design_bottom_navigation_elevation = 2131165472;
    public final static int design_bottom_navigation_height = 2131165473;
    public final static int design_bottom_navigation_icon_size = 2131165474;
    public final static int design_bottom_navigation_item_max_width = 2131165475;
    public final static int design_bottom_navigation_item_min_width = 2131165476;
    public final static int design_bottom_navigation_margin = 2131165477;
    public final static int design_bottom_navigation_shadow_height = 2131165478;
    public final static int design_bottom_navigation_text_size = 2131165479;
    public final static int design_bottom_sheet_modal_elevation = 2131165480;
    public final static int design_bottom_sheet_peek_height_min = 2131165481;
    public final static int design_fab_border_width = 2131165482;
    public final static int design_fab_elevation = 2131165483;
    public final static int design_fab_image_size = 2131165484;
    /**
     * The mini and normal sizes are adjacent values, 2131165485 and 2131165486, but they are
     * separate resources. A caller choosing between them does so by naming one field or the other.
     */
    public final static int design_fab_size_mini = 2131165485;
    public final static int design_fab_size_normal = 2131165486;
    public final static int design_fab_translation_z_hovered_focused = 2131165487;
    public final static int design_fab_translation_z_pressed = 2131165488;
    public final static int design_navigation_elevation = 2131165489;
    public final static int design_navigation_icon_padding = 2131165490;
    public final static int design_navigation_icon_size = 2131165491;
    public final static int design_navigation_item_horizontal_padding = 2131165492;
    public final static int design_navigation_item_icon_padding = 2131165493;
    public final static int design_navigation_max_width = 2131165494;
    public final static int design_navigation_padding_bottom = 2131165495;
    public final static int design_navigation_separator_vertical_padding = 2131165496;
    public final static int design_snackbar_action_inline_max_width = 2131165497;
    public final static int design_snackbar_background_corner_radius = 2131165498;
    public final static int design_snackbar_elevation = 2131165499;
    public final static int design_snackbar_extra_spacing_horizontal = 2131165500;
    public final static int design_snackbar_max_width = 2131165501;
    public final static int design_snackbar_min_width = 2131165502;
    public final static int design_snackbar_padding_horizontal = 2131165503;
    public final static int design_snackbar_padding_vertical = 2131165504;
    public final static int design_snackbar_padding_vertical_2lines = 2131165505;
    public final static int design_snackbar_text_size = 2131165506;
    public final static int design_tab_max_width = 2131165507;
    public final static int design_tab_scrollable_min_width = 2131165508;
    public final static int design_tab_text_size = 2131165509;
    public final static int design_tab_text_size_2line = 2131165510;
    public final static int design_textinput_caption_translate_y = 2131165511;
    /**
     * This unprefixed pair is distinct from abc_disabled_alpha_material_dark and
     * abc_disabled_alpha_material_light, which are 2131165227 and 2131165228. Here the values are
     * 2131165512 and 2131165513, so the two prefixes read different resources.
     */
    public final static int disabled_alpha_material_dark = 2131165512;
    public final static int disabled_alpha_material_light = 2131165513;
    public final static int fastscroll_default_thickness = 2131165556;
    public final static int fastscroll_margin = 2131165557;
    public final static int fastscroll_minimum_range = 2131165558;
    public final static int highlight_alpha_material_colored = 2131165579;
    public final static int highlight_alpha_material_dark = 2131165580;
    public final static int highlight_alpha_material_light = 2131165581;
    public final static int hint_alpha_material_dark = 2131165583;
    public final static int hint_alpha_material_light = 2131165584;
    public final static int hint_pressed_alpha_material_dark = 2131165585;
    public final static int hint_pressed_alpha_material_light = 2131165586;
    /**
     * These three item_touch_helper_ constants are consecutive, 2131165609 through 2131165611.
     * They follow the hint_ group only after a gap of 23 numbers from 2131165586.
     */
    public final static int item_touch_helper_max_drag_scroll_per_frame = 2131165609;
    public final static int item_touch_helper_swipe_escape_max_velocity = 2131165610;
    public final static int item_touch_helper_swipe_escape_velocity = 2131165611;
    /**
     * The mtrl_ block covers 48 names and 48 consecutive values, 2131165662 through 2131165709.
     * The names are ordered by plain character order, which is why
     * mtrl_bottomappbar_fabOffsetEndMode, with a capital letter, sorts ahead of
     * mtrl_bottomappbar_fab_cradle_margin.
     */
    public final static int mtrl_bottomappbar_fabOffsetEndMode = 2131165662;
    public final static int mtrl_bottomappbar_fab_cradle_margin = 2131165663;
    public final static int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 2131165664;
    public final static int mtrl_bottomappbar_fab_cradle_vertical_offset = 2131165665;
    public final static int mtrl_bottomappbar_height = 2131165666;
    public final static int mtrl_btn_corner_radius = 2131165667;
    public final static int mtrl_btn_dialog_btn_min_width = 2131165668;
    public final static int mtrl_btn_disabled_elevation = 2131165669;
    /**
     * Both mtrl_btn_disabled_elevation and mtrl_btn_disabled_z exist, as 2131165669 and
     * 2131165670. They have separate identifiers, so reading one never yields the other.
     */
    public final static int mtrl_btn_disabled_z = 2131165670;
    public final static int mtrl_btn_elevation = 2131165671;
    public final static int mtrl_btn_focused_z = 2131165672;
    public final static int mtrl_btn_hovered_z = 2131165673;
    public final static int mtrl_btn_icon_btn_padding_left = 2131165674;
    public final static int mtrl_btn_icon_padding = 2131165675;
    public final static int mtrl_btn_inset = 2131165676;
    public final static int mtrl_btn_letter_spacing = 2131165677;
    public final static int mtrl_btn_padding_bottom = 2131165678;
    public final static int mtrl_btn_padding_left = 2131165679;
    public final static int mtrl_btn_padding_right = 2131165680;
    public final static int mtrl_btn_padding_top = 2131165681;
    public final static int mtrl_btn_pressed_z = 2131165682;
    public final static int mtrl_btn_stroke_size = 2131165683;
    public final static int mtrl_btn_text_btn_icon_padding = 2131165684;
    public final static int mtrl_btn_text_btn_padding_left = 2131165685;
    public final static int mtrl_btn_text_btn_padding_right = 2131165686;
    public final static int mtrl_btn_text_size = 2131165687;
    public final static int mtrl_btn_z = 2131165688;
    public final static int mtrl_card_elevation = 2131165689;
    public final static int mtrl_card_spacing = 2131165690;
    public final static int mtrl_chip_pressed_translation_z = 2131165691;
    public final static int mtrl_chip_text_size = 2131165692;
    public final static int mtrl_fab_elevation = 2131165693;
    public final static int mtrl_fab_translation_z_hovered_focused = 2131165694;
    public final static int mtrl_fab_translation_z_pressed = 2131165695;
    public final static int mtrl_navigation_elevation = 2131165696;
    public final static int mtrl_navigation_item_horizontal_padding = 2131165697;
    public final static int mtrl_navigation_item_icon_padding = 2131165698;
    public final static int mtrl_snackbar_background_corner_radius = 2131165699;
    public final static int mtrl_snackbar_margin = 2131165700;
    public final static int mtrl_textinput_box_bottom_offset = 2131165701;
    public final static int mtrl_textinput_box_corner_radius_medium = 2131165702;
    public final static int mtrl_textinput_box_corner_radius_small = 2131165703;
    public final static int mtrl_textinput_box_label_cutout_padding = 2131165704;
    public final static int mtrl_textinput_box_padding_end = 2131165705;
    public final static int mtrl_textinput_box_stroke_width_default = 2131165706;
    public final static int mtrl_textinput_box_stroke_width_focused = 2131165707;
    public final static int mtrl_textinput_outline_box_expanded_padding = 2131165708;
    public final static int mtrl_toolbar_default_height = 2131165709;
    /**
     * The notification_ constants form one unbroken run of fifteen values, 2131165749 through
     * 2131165763. They are separate from compat_notification_large_icon_max_height and
     * compat_notification_large_icon_max_width, which are near 2131165368.
     */
    public final static int notification_action_icon_size = 2131165749;
    public final static int notification_action_text_size = 2131165750;
    public final static int notification_big_circle_margin = 2131165751;
    public final static int notification_content_margin_start = 2131165752;
    public final static int notification_large_icon_height = 2131165753;
    public final static int notification_large_icon_width = 2131165754;
    public final static int notification_main_column_padding_top = 2131165755;
    public final static int notification_media_narrow_margin = 2131165756;
    public final static int notification_right_icon_size = 2131165757;
    public final static int notification_right_side_padding_top = 2131165758;
    public final static int notification_small_icon_background_padding = 2131165759;
    public final static int notification_small_icon_size_as_large = 2131165760;
    public final static int notification_subtext_size = 2131165761;
    public final static int notification_top_pad = 2131165762;
    public final static int notification_top_pad_large_text = 2131165763;
    /**
     * The subtitle_ values start at 2131165931, well past the notification_ block's end at
     * 2131165763. The numbers between them belong to no field in this class.
     */
    public final static int subtitle_corner_radius = 2131165931;
    public final static int subtitle_outline_width = 2131165932;
    public final static int subtitle_shadow_offset = 2131165933;
    public final static int subtitle_shadow_radius = 2131165934;
    /**
     * This _dark and _light pair sits at 2131165966 and 2131165967. The caller must choose between
     * them by name, since no method here maps a theme to either value.
     */
    public final static int toolbar_elevation_dark = 2131165966;
    public final static int toolbar_elevation_light = 2131165967;
    /**
     * The tooltip_ entries run from 2131165968 to 2131165975 without gaps. The last of them,
     * tooltip_y_offset_touch, holds the highest value in this class.
     */
    public final static int tooltip_corner_radius = 2131165968;
    public final static int tooltip_horizontal_padding = 2131165969;
    public final static int tooltip_margin = 2131165970;
    public final static int tooltip_precise_anchor_extra_offset = 2131165971;
    public final static int tooltip_precise_anchor_threshold = 2131165972;
    public final static int tooltip_vertical_padding = 2131165973;
    public final static int tooltip_y_offset_non_touch = 2131165974;
    public final static int tooltip_y_offset_touch = 2131165975;

    /**
     * Empty private constructor; it exists only so that no code outside this class can create an
     * instance.
     */
    private R$dimen() {
    }
}
