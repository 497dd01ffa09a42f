/*
 * Holds int resource identifiers for colors, one public static final constant per named color, so
 * code can pass a field such as R$color.white to Android's Resources or ContextCompat color
 * lookups instead of a raw number. The fields share no state and need no call order; each is a
 * compile-time constant that is only read. The numbers are identifiers that the resource system
 * maps to colors, not colors themselves. Fields are listed in ASCII order of their names, and
 * their values rise in that same order, though not always by one.
 */
package com.evernote.android.collect;

/**
 * The dollar sign is part of this top-level class name, so source code must write R$color.name
 * rather than R.color.name. Because every field is a static final int with a literal initializer,
 * javac inlines these values into any class that reads them. Such a class keeps the old number
 * until it is recompiled, so changing a value here alone does not reach callers that were already
 * compiled. Being constant expressions, these fields may also be used as case labels in a switch.
 */
public final class R$color {
    /**
     * The value is an identifier, not an ARGB color. Passing 2131099648 straight to a setter that
     * expects a color paints a meaningless color. Resolve it first through a resource lookup such
     * as ContextCompat.getColor or getColorStateList.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2131099648;
    public static final int abc_background_cache_hint_selector_material_light = 2131099649;
    public static final int abc_btn_colored_borderless_text_material = 2131099650;
    public static final int abc_btn_colored_text_material = 2131099651;
    public static final int abc_color_highlight_material = 2131099652;
    public static final int abc_hint_foreground_material_dark = 2131099653;
    public static final int abc_hint_foreground_material_light = 2131099654;
    public static final int abc_input_method_navigation_guard = 2131099655;
    public static final int abc_primary_text_disable_only_material_dark = 2131099656;
    public static final int abc_primary_text_disable_only_material_light = 2131099657;
    public static final int abc_primary_text_material_dark = 2131099658;
    public static final int abc_primary_text_material_light = 2131099659;
    public static final int abc_search_url_text = 2131099660;
    public static final int abc_search_url_text_normal = 2131099661;
    public static final int abc_search_url_text_pressed = 2131099662;
    public static final int abc_search_url_text_selected = 2131099663;
    public static final int abc_secondary_text_material_dark = 2131099664;
    public static final int abc_secondary_text_material_light = 2131099665;
    /**
     * The abc_tint_ entries follow the same ID rules as the rest. Values rise by exactly one from
     * abc_tint_btn_checkable at 2131099666 to abc_tint_switch_track at 2131099671, but the whole
     * file does not keep that step, as the next groups show.
     */
    public static final int abc_tint_btn_checkable = 2131099666;
    public static final int abc_tint_default = 2131099667;
    public static final int abc_tint_edittext = 2131099668;
    public static final int abc_tint_seek_thumb = 2131099669;
    public static final int abc_tint_spinner = 2131099670;
    public static final int abc_tint_switch_track = 2131099671;
    /**
     * The accent_green family has eight variants. Plain, disabled, pressed and state each come in
     * _dark and _light. Code that picks a theme variant by choosing between two field names only
     * compiles when both names exist, and here all eight are present.
     */
    public static final int accent_green_dark = 2131099672;
    public static final int accent_green_disabled_dark = 2131099673;
    public static final int accent_green_disabled_light = 2131099674;
    public static final int accent_green_light = 2131099675;
    public static final int accent_green_pressed_dark = 2131099676;
    public static final int accent_green_pressed_light = 2131099677;
    public static final int accent_green_state_dark = 2131099678;
    public static final int accent_green_state_light = 2131099679;
    /**
     * accent_material_light ends at 2131099681 and the next field, amsc_blue, is 2131099684, a
     * step of three. Never derive a neighbouring color's ID by adding an offset to a known field;
     * always reference the field by name.
     */
    public static final int accent_material_dark = 2131099680;
    public static final int accent_material_light = 2131099681;
    /**
     * The amsc_ group is the largest block of prefixed names here. As everywhere else, these names
     * appear in ASCII order, so capitals sort before lower case: amsc_color_FF2222 (2131099695)
     * comes before amsc_color_ff232324 (2131099696).
     */
    public static final int amsc_blue = 2131099684;
    public static final int amsc_blue_polygon = 2131099685;
    /**
     * The hex-like digits in these names are only part of the identifier. The field holds the ID
     * 2131099687, not the color those characters might suggest. Read the actual color through a
     * resource lookup, and never parse it from the name.
     */
    public static final int amsc_color_2BBDE2 = 2131099687;
    public static final int amsc_color_31A9C7 = 2131099688;
    public static final int amsc_color_3DA7CA = 2131099689;
    public static final int amsc_color_8EE8FF = 2131099690;
    public static final int amsc_color_ACACAC = 2131099691;
    public static final int amsc_color_AEAEAE = 2131099692;
    public static final int amsc_color_DAE1E8 = 2131099693;
    public static final int amsc_color_E5A83F = 2131099694;
    public static final int amsc_color_FF2222 = 2131099695;
    public static final int amsc_color_ff232324 = 2131099696;
    public static final int amsc_color_fff7f8f9 = 2131099697;
    /**
     * These three indicator entries sit next to each other with consecutive values 2131099698 to
     * 2131099700. Their order comes from the names sorting as fill, page, stroke, not from any
     * drawing order.
     */
    public static final int amsc_default_circle_indicator_fill_color = 2131099698;
    public static final int amsc_default_circle_indicator_page_color = 2131099699;
    public static final int amsc_default_circle_indicator_stroke_color = 2131099700;
    public static final int amsc_dialog_bg = 2131099701;
    public static final int amsc_edit_text_line = 2131099702;
    public static final int amsc_esignature_color_primary = 2131099703;
    public static final int amsc_gallery_gray_light = 2131099704;
    public static final int amsc_gallery_gray_middle = 2131099705;
    public static final int amsc_gallery_pressed = 2131099706;
    public static final int amsc_gray_33 = 2131099707;
    public static final int amsc_gray_6a = 2131099708;
    public static final int amsc_gray_97 = 2131099709;
    public static final int amsc_gray_a6 = 2131099710;
    public static final int amsc_gray_aa = 2131099711;
    public static final int amsc_gray_b7 = 2131099712;
    public static final int amsc_gray_e6 = 2131099713;
    public static final int amsc_indicator_dot_color_selected = 2131099714;
    public static final int amsc_item_arrow_title_selected = 2131099715;
    public static final int amsc_item_arrow_title_unselected = 2131099716;
    public static final int amsc_item_text_color_selector = 2131099717;
    public static final int amsc_magic_background = 2131099718;
    public static final int amsc_magic_blue = 2131099719;
    public static final int amsc_magic_blue_crop = 2131099720;
    public static final int amsc_magic_blue_markup = 2131099721;
    public static final int amsc_magic_green = 2131099722;
    public static final int amsc_magic_green_pressed = 2131099723;
    public static final int amsc_magic_light_blue = 2131099724;
    public static final int amsc_more_operation_dialog_bg = 2131099725;
    public static final int amsc_orange = 2131099726;
    public static final int amsc_page_indicator_dot_color = 2131099727;
    public static final int amsc_pdf_size_color = 2131099728;
    public static final int amsc_pdf_size_title_color = 2131099729;
    /**
     * amsc_polygonViewCircleBackground and amsc_polygonViewCircleStrokeColor use camel case inside
     * the name. Java identifiers are case-sensitive, so references must match this spelling
     * exactly. A lower-case variant would fail to compile rather than fall back to this entry.
     */
    public static final int amsc_polygonViewCircleBackground = 2131099730;
    public static final int amsc_polygonViewCircleStrokeColor = 2131099731;
    public static final int amsc_puzzle_size_title_color = 2131099732;
    public static final int amsc_recent_delete = 2131099733;
    public static final int amsc_recent_recover = 2131099734;
    public static final int amsc_rename_doc_selector = 2131099735;
    public static final int amsc_scan_gray_ec = 2131099736;
    public static final int amsc_scan_type_gray_72 = 2131099737;
    public static final int amsc_setting_pdf_color = 2131099738;
    /**
     * amsc_setting_pdf_color is 2131099738 and amsc_tray_gray is 2131099740, another gap of two.
     * The same holds after amsc_white_gray_text_selector: the next field,
     * androidx_core_ripple_material_light, is 2131099745.
     */
    public static final int amsc_tray_gray = 2131099740;
    public static final int amsc_white_blue_text_selector = 2131099741;
    public static final int amsc_white_gray_text_selector = 2131099742;
    public static final int androidx_core_ripple_material_light = 2131099745;
    public static final int androidx_core_secondary_text_default_material_light = 2131099746;
    /**
     * app_bar has six variants: plain, disabled and pressed, each in _dark and _light. There is no
     * app_bar_state_ variant, unlike accent_green, so code written for the eight-variant families
     * cannot be reused here by changing only the prefix.
     */
    public static final int app_bar_dark = 2131099747;
    public static final int app_bar_disabled_dark = 2131099748;
    public static final int app_bar_disabled_light = 2131099749;
    public static final int app_bar_light = 2131099750;
    public static final int app_bar_pressed_dark = 2131099751;
    public static final int app_bar_pressed_light = 2131099752;
    public static final int background_floating_material_dark = 2131099754;
    public static final int background_floating_material_light = 2131099755;
    public static final int background_material_dark = 2131099756;
    public static final int background_material_light = 2131099757;
    /**
     * The bg_ families differ in size. bg_icons and bg_semi_transparent have only a _dark and
     * _light pair. bg_messaging, bg_primary and bg_secondary each add disabled and pressed
     * variants, giving six fields apiece.
     */
    public static final int bg_icons_dark = 2131099769;
    public static final int bg_icons_light = 2131099770;
    public static final int bg_messaging_dark = 2131099771;
    public static final int bg_messaging_disabled_dark = 2131099772;
    public static final int bg_messaging_disabled_light = 2131099773;
    public static final int bg_messaging_light = 2131099774;
    public static final int bg_messaging_pressed_dark = 2131099775;
    public static final int bg_messaging_pressed_light = 2131099776;
    public static final int bg_primary_dark = 2131099777;
    public static final int bg_primary_disabled_dark = 2131099778;
    public static final int bg_primary_disabled_light = 2131099779;
    public static final int bg_primary_light = 2131099780;
    public static final int bg_primary_pressed_dark = 2131099781;
    public static final int bg_primary_pressed_light = 2131099782;
    public static final int bg_secondary_dark = 2131099783;
    public static final int bg_secondary_disabled_dark = 2131099784;
    public static final int bg_secondary_disabled_light = 2131099785;
    public static final int bg_secondary_light = 2131099786;
    public static final int bg_secondary_pressed_dark = 2131099787;
    public static final int bg_secondary_pressed_light = 2131099788;
    public static final int bg_semi_transparent_dark = 2131099789;
    public static final int bg_semi_transparent_light = 2131099790;
    /**
     * The bright_foreground entries come as three _dark/_light pairs: disabled, inverse and plain.
     * Values rise by one across the block, from 2131099799 to 2131099804.
     */
    public static final int bright_foreground_disabled_material_dark = 2131099799;
    public static final int bright_foreground_disabled_material_light = 2131099800;
    public static final int bright_foreground_inverse_material_dark = 2131099801;
    public static final int bright_foreground_inverse_material_light = 2131099802;
    public static final int bright_foreground_material_dark = 2131099803;
    public static final int bright_foreground_material_light = 2131099804;
    public static final int button_material_dark = 2131099811;
    public static final int button_material_light = 2131099812;
    /**
     * The cardview_ entries mix a background pair with shadow_end_color and shadow_start_color.
     * The shadow fields have no _dark or _light form.
     */
    public static final int cardview_dark_background = 2131099830;
    public static final int cardview_light_background = 2131099831;
    public static final int cardview_shadow_end_color = 2131099832;
    public static final int cardview_shadow_start_color = 2131099833;
    /**
     * collect_overlay_ignore_background (2131099837) and collect_overlay_save_background
     * (2131099838) are the only collect_ names in this class, despite the package name.
     */
    public static final int collect_overlay_ignore_background = 2131099837;
    public static final int collect_overlay_save_background = 2131099838;
    /**
     * The sign-in button text colors cover five variants for each of dark and light: plain,
     * default, disabled, focused and pressed. The single common_google_signin_btn_tint has no dark
     * or light split.
     */
    public static final int common_google_signin_btn_text_dark = 2131099893;
    public static final int common_google_signin_btn_text_dark_default = 2131099894;
    public static final int common_google_signin_btn_text_dark_disabled = 2131099895;
    public static final int common_google_signin_btn_text_dark_focused = 2131099896;
    public static final int common_google_signin_btn_text_dark_pressed = 2131099897;
    public static final int common_google_signin_btn_text_light = 2131099898;
    public static final int common_google_signin_btn_text_light_default = 2131099899;
    public static final int common_google_signin_btn_text_light_disabled = 2131099900;
    public static final int common_google_signin_btn_text_light_focused = 2131099901;
    public static final int common_google_signin_btn_text_light_pressed = 2131099902;
    public static final int common_google_signin_btn_tint = 2131099903;
    /**
     * The design_ entries are separate IDs with no shared state. design_fab_shadow_* and
     * design_fab_stroke_* sort by name, so end, mid, start, and then end_inner, end_outer,
     * top_inner, top_outer, are ordered alphabetically, not by position on screen.
     */
    public static final int design_bottom_navigation_shadow_color = 2131099913;
    public static final int design_default_color_primary = 2131099914;
    public static final int design_default_color_primary_dark = 2131099915;
    public static final int design_error = 2131099916;
    public static final int design_fab_shadow_end_color = 2131099917;
    public static final int design_fab_shadow_mid_color = 2131099918;
    public static final int design_fab_shadow_start_color = 2131099919;
    public static final int design_fab_stroke_end_inner_color = 2131099920;
    public static final int design_fab_stroke_end_outer_color = 2131099921;
    public static final int design_fab_stroke_top_inner_color = 2131099922;
    public static final int design_fab_stroke_top_outer_color = 2131099923;
    public static final int design_snackbar_background_color = 2131099924;
    public static final int design_tint_password_toggle = 2131099925;
    /**
     * dialog_box_ has four _dark/_light pairs: background, button, header and type.
     * dialog_button_state follows with no theme suffix, so the same single ID serves both branches
     * of theme-switching code.
     */
    public static final int dialog_box_background_dark = 2131099927;
    public static final int dialog_box_background_light = 2131099928;
    public static final int dialog_box_button_dark = 2131099929;
    public static final int dialog_box_button_light = 2131099930;
    public static final int dialog_box_header_dark = 2131099931;
    public static final int dialog_box_header_light = 2131099932;
    public static final int dialog_box_type_dark = 2131099933;
    public static final int dialog_box_type_light = 2131099934;
    public static final int dialog_button_state = 2131099935;
    public static final int dim_foreground_disabled_material_dark = 2131099936;
    public static final int dim_foreground_disabled_material_light = 2131099937;
    public static final int dim_foreground_material_dark = 2131099938;
    public static final int dim_foreground_material_light = 2131099939;
    /**
     * divider_primary and divider_secondary each have the full set of eight: plain, disabled,
     * pressed and state, in both _dark and _light. Values step by one from 2131099942 to
     * 2131099957.
     */
    public static final int divider_primary_dark = 2131099942;
    public static final int divider_primary_disabled_dark = 2131099943;
    public static final int divider_primary_disabled_light = 2131099944;
    public static final int divider_primary_light = 2131099945;
    public static final int divider_primary_pressed_dark = 2131099946;
    public static final int divider_primary_pressed_light = 2131099947;
    public static final int divider_primary_state_dark = 2131099948;
    public static final int divider_primary_state_light = 2131099949;
    public static final int divider_secondary_dark = 2131099950;
    public static final int divider_secondary_disabled_dark = 2131099951;
    public static final int divider_secondary_disabled_light = 2131099952;
    public static final int divider_secondary_light = 2131099953;
    public static final int divider_secondary_pressed_dark = 2131099954;
    public static final int divider_secondary_pressed_light = 2131099955;
    public static final int divider_secondary_state_dark = 2131099956;
    public static final int divider_secondary_state_light = 2131099957;
    /**
     * editor_cursor_dark and editor_cursor_light are a single pair. The next field,
     * error_color_material_dark, jumps to 2131099994.
     */
    public static final int editor_cursor_dark = 2131099958;
    public static final int editor_cursor_light = 2131099959;
    public static final int error_color_material_dark = 2131099994;
    public static final int error_color_material_light = 2131099995;
    /**
     * The filter_image_ block begins at 2131100006. Like the amsc_ hex-style names, the characters
     * after filter_image_color_ are only part of the identifier.
     */
    public static final int filter_image_black = 2131100006;
    public static final int filter_image_color_189CD4 = 2131100007;
    /**
     * filter_image_color_1A000000 (2131100008) and filter_image_color_1a000000 (2131100009) differ
     * only in letter case. Java treats them as two fields with two IDs, so a reference must pick
     * one on purpose. Changing the case of a reference silently switches to the other resource
     * instead of causing an error.
     */
    public static final int filter_image_color_1A000000 = 2131100008;
    public static final int filter_image_color_1a000000 = 2131100009;
    public static final int filter_image_color_232324 = 2131100010;
    public static final int filter_image_color_26A7C7 = 2131100011;
    public static final int filter_image_color_2BBDE2 = 2131100012;
    public static final int filter_image_color_31A6C7 = 2131100013;
    public static final int filter_image_color_323232 = 2131100014;
    public static final int filter_image_color_333333 = 2131100015;
    public static final int filter_image_color_3F3F3F = 2131100016;
    public static final int filter_image_color_6A6A6A = 2131100017;
    public static final int filter_image_color_7fd9ff = 2131100018;
    public static final int filter_image_color_9A9A9A = 2131100019;
    public static final int filter_image_color_A3A3A3 = 2131100020;
    public static final int filter_image_color_A6A6A6 = 2131100021;
    public static final int filter_image_color_B8B8B8 = 2131100022;
    public static final int filter_image_color_F3F3F3 = 2131100023;
    public static final int filter_image_color_F7F8F9 = 2131100024;
    public static final int filter_image_color_F8F8F8 = 2131100025;
    /**
     * filter_image_color_FF232324 (2131100026) and amsc_color_ff232324 (2131099696) have similar
     * names but are unrelated IDs in different prefix groups. Code that uses one cannot swap in
     * the other without reading both colors.
     */
    public static final int filter_image_color_FF232324 = 2131100026;
    public static final int filter_image_color_FF6161 = 2131100027;
    public static final int filter_image_color_ff42c4e5 = 2131100028;
    /**
     * The character run in filter_image_color_ffff2e008 is an identifier as written, whatever its
     * length. References must copy it exactly.
     */
    public static final int filter_image_color_ffff2e008 = 2131100029;
    public static final int filter_image_item_text_selector = 2131100030;
    /**
     * The purple_ and teal_ entries sort by their numeric suffix as text. purple_200, purple_500
     * and purple_700 rise from 2131100031 to 2131100033, and teal_200 and teal_700 follow.
     */
    public static final int filter_image_purple_200 = 2131100031;
    public static final int filter_image_purple_500 = 2131100032;
    public static final int filter_image_purple_700 = 2131100033;
    public static final int filter_image_teal_200 = 2131100034;
    public static final int filter_image_teal_700 = 2131100035;
    public static final int filter_image_white = 2131100036;
    public static final int foreground_material_dark = 2131100037;
    public static final int foreground_material_light = 2131100038;
    /**
     * The gallery_ entries are four unpaired IDs, 2131100041 to 2131100044. The next field,
     * green_primary_dark, is 2131100116, a gap far larger than any before it.
     */
    public static final int gallery_bg_transparent_gray = 2131100041;
    public static final int gallery_btn_save_gray = 2131100042;
    public static final int gallery_color_green = 2131100043;
    public static final int gallery_pb_color_gray = 2131100044;
    /**
     * green_primary has six variants, without a state_ form.
     */
    public static final int green_primary_dark = 2131100116;
    public static final int green_primary_disabled_dark = 2131100117;
    public static final int green_primary_disabled_light = 2131100118;
    public static final int green_primary_light = 2131100119;
    public static final int green_primary_pressed_dark = 2131100120;
    public static final int green_primary_pressed_light = 2131100121;
    public static final int highlighted_text_material_dark = 2131100124;
    public static final int highlighted_text_material_light = 2131100125;
    /**
     * The icons_ families are not all symmetric. icons_primary_green_pressed_dark exists but has
     * no _light counterpart, while icons_primary_green_state has both. Theme-switching code that
     * pairs _dark with _light names cannot cover green_pressed. icons_secondary and icons_tertiary
     * each have eight fields, covering plain, disabled, pressed and state in both themes.
     */
    public static final int icons_primary_dark = 2131100131;
    public static final int icons_primary_disabled_dark = 2131100132;
    public static final int icons_primary_disabled_light = 2131100133;
    public static final int icons_primary_green_pressed_dark = 2131100134;
    public static final int icons_primary_green_state_dark = 2131100135;
    public static final int icons_primary_green_state_light = 2131100136;
    public static final int icons_primary_light = 2131100137;
    public static final int icons_primary_pressed_dark = 2131100138;
    public static final int icons_primary_pressed_light = 2131100139;
    public static final int icons_primary_state_dark = 2131100140;
    public static final int icons_primary_state_disabled_dark = 2131100141;
    public static final int icons_primary_state_disabled_light = 2131100142;
    public static final int icons_primary_state_light = 2131100143;
    public static final int icons_secondary_dark = 2131100144;
    public static final int icons_secondary_disabled_dark = 2131100145;
    public static final int icons_secondary_disabled_light = 2131100146;
    public static final int icons_secondary_light = 2131100147;
    public static final int icons_secondary_pressed_dark = 2131100148;
    public static final int icons_secondary_pressed_light = 2131100149;
    public static final int icons_secondary_state_dark = 2131100150;
    public static final int icons_secondary_state_light = 2131100151;
    public static final int icons_tertiary_dark = 2131100152;
    public static final int icons_tertiary_disabled_dark = 2131100153;
    public static final int icons_tertiary_disabled_light = 2131100154;
    public static final int icons_tertiary_light = 2131100155;
    public static final int icons_tertiary_pressed_dark = 2131100156;
    public static final int icons_tertiary_pressed_light = 2131100157;
    public static final int icons_tertiary_state_dark = 2131100158;
    public static final int icons_tertiary_state_light = 2131100159;
    /**
     * The material_ shade suffixes sort as text, not as numbers. material_grey_300 is 2131100214
     * and material_grey_50 is 2131100215, so ID order does not follow shade order. Never compute a
     * shade's ID from its position; reference the field.
     */
    public static final int material_blue_grey_800 = 2131100208;
    public static final int material_blue_grey_900 = 2131100209;
    public static final int material_blue_grey_950 = 2131100210;
    public static final int material_deep_teal_200 = 2131100211;
    public static final int material_deep_teal_500 = 2131100212;
    public static final int material_grey_100 = 2131100213;
    public static final int material_grey_300 = 2131100214;
    public static final int material_grey_50 = 2131100215;
    public static final int material_grey_600 = 2131100216;
    public static final int material_grey_800 = 2131100217;
    public static final int material_grey_850 = 2131100218;
    public static final int material_grey_900 = 2131100219;
    /**
     * msg_default and msg_error each have the full eight variants, in the same order as the
     * divider families. Values run without gaps from 2131100222 to 2131100237.
     */
    public static final int msg_default_dark = 2131100222;
    public static final int msg_default_disabled_dark = 2131100223;
    public static final int msg_default_disabled_light = 2131100224;
    public static final int msg_default_light = 2131100225;
    public static final int msg_default_pressed_dark = 2131100226;
    public static final int msg_default_pressed_light = 2131100227;
    public static final int msg_default_state_dark = 2131100228;
    public static final int msg_default_state_light = 2131100229;
    public static final int msg_error_dark = 2131100230;
    public static final int msg_error_disabled_dark = 2131100231;
    public static final int msg_error_disabled_light = 2131100232;
    public static final int msg_error_light = 2131100233;
    public static final int msg_error_pressed_dark = 2131100234;
    public static final int msg_error_pressed_light = 2131100235;
    public static final int msg_error_state_dark = 2131100236;
    public static final int msg_error_state_light = 2131100237;
    /**
     * The mtrl_ entries have no _dark or _light suffix, so each is one ID for both themes. Names
     * containing selector are referenced just like the plain colors, but several of these names
     * suggest per-state values. Looking one up through getColorStateList keeps those states, which
     * a single-color lookup would not.
     */
    public static final int mtrl_bottom_nav_colored_item_tint = 2131100239;
    public static final int mtrl_bottom_nav_item_tint = 2131100240;
    public static final int mtrl_btn_bg_color_disabled = 2131100241;
    public static final int mtrl_btn_bg_color_selector = 2131100242;
    public static final int mtrl_btn_ripple_color = 2131100243;
    public static final int mtrl_btn_stroke_color_selector = 2131100244;
    public static final int mtrl_btn_text_btn_ripple_color = 2131100245;
    public static final int mtrl_btn_text_color_disabled = 2131100246;
    public static final int mtrl_btn_text_color_selector = 2131100247;
    public static final int mtrl_btn_transparent_bg_color = 2131100248;
    public static final int mtrl_chip_background_color = 2131100249;
    public static final int mtrl_chip_close_icon_tint = 2131100250;
    public static final int mtrl_chip_ripple_color = 2131100251;
    public static final int mtrl_chip_text_color = 2131100252;
    public static final int mtrl_fab_ripple_color = 2131100253;
    public static final int mtrl_scrim_color = 2131100254;
    public static final int mtrl_tabs_colored_ripple_color = 2131100255;
    public static final int mtrl_tabs_icon_color_selector = 2131100256;
    public static final int mtrl_tabs_icon_color_selector_colored = 2131100257;
    public static final int mtrl_tabs_legacy_text_color_selector = 2131100258;
    public static final int mtrl_tabs_ripple_color = 2131100259;
    public static final int mtrl_text_btn_text_color_selector = 2131100260;
    public static final int mtrl_textinput_default_box_stroke_color = 2131100261;
    public static final int mtrl_textinput_disabled_color = 2131100262;
    public static final int mtrl_textinput_filled_box_default_background_color = 2131100263;
    public static final int mtrl_textinput_hovered_box_stroke_color = 2131100264;
    /**
     * The three notification_ entries are consecutive, 2131100277 to 2131100279. The ocr_ block
     * that follows continues straight on from 2131100280.
     */
    public static final int notification_action_color_filter = 2131100277;
    public static final int notification_icon_bg_color = 2131100278;
    public static final int notification_material_background_media_default_color = 2131100279;
    /**
     * The ocr_ entries have no theme suffix. The two _selector names and the four ocr_color_ names
     * are all plain int IDs, and the same lookup rules apply to each.
     */
    public static final int ocr_btn_color_blue_selector = 2131100280;
    public static final int ocr_btn_color_white_selector = 2131100281;
    public static final int ocr_color_blue = 2131100282;
    public static final int ocr_color_blue_pressed = 2131100283;
    public static final int ocr_color_gray = 2131100284;
    public static final int ocr_color_green = 2131100285;
    /**
     * on_accent_dark and on_accent_light are a single pair. After them,
     * permission_bg_explain_layer jumps to 2131100299.
     */
    public static final int on_accent_dark = 2131100286;
    public static final int on_accent_light = 2131100287;
    public static final int permission_bg_explain_layer = 2131100299;
    public static final int permission_explain_text = 2131100300;
    public static final int preference_fallback_accent_color = 2131100312;
    /**
     * primary_dark_material_* and primary_material_* are separate pairs with adjacent IDs
     * 2131100318 to 2131100321. Both contain "dark" as a word, but the final suffix is what picks
     * the theme variant.
     */
    public static final int primary_dark_material_dark = 2131100318;
    public static final int primary_dark_material_light = 2131100319;
    public static final int primary_material_dark = 2131100320;
    public static final int primary_material_light = 2131100321;
    public static final int primary_text_default_material_dark = 2131100324;
    public static final int primary_text_default_material_light = 2131100325;
    public static final int primary_text_disabled_material_dark = 2131100326;
    public static final int primary_text_disabled_material_light = 2131100327;
    public static final int profile_tabIndicator_color = 2131100340;
    /**
     * The redesign_ entries have no theme variants. redesign_color_gray is 2131100355 and
     * redesign_home_bar_icon is 2131100357, so they do not step by one.
     */
    public static final int redesign_color_bg = 2131100354;
    public static final int redesign_color_gray = 2131100355;
    public static final int redesign_home_bar_icon = 2131100357;
    /**
     * The reminder_ entries form three _dark/_light pairs: border, check and fill. They are
     * consecutive, from 2131100360 to 2131100365.
     */
    public static final int reminder_border_dark = 2131100360;
    public static final int reminder_border_light = 2131100361;
    public static final int reminder_check_dark = 2131100362;
    public static final int reminder_check_light = 2131100363;
    public static final int reminder_fill_dark = 2131100364;
    public static final int reminder_fill_light = 2131100365;
    public static final int ripple_material_dark = 2131100367;
    public static final int ripple_material_light = 2131100368;
    public static final int secondary_text_default_material_dark = 2131100374;
    public static final int secondary_text_default_material_light = 2131100375;
    public static final int secondary_text_disabled_material_dark = 2131100376;
    public static final int secondary_text_disabled_material_light = 2131100377;
    /**
     * The switch_thumb entries come as three pairs: disabled, plain and normal. The plain and
     * normal pairs are separate IDs, 2131100406 to 2131100409, so choosing between them must name
     * the intended field.
     */
    public static final int switch_thumb_disabled_material_dark = 2131100404;
    public static final int switch_thumb_disabled_material_light = 2131100405;
    public static final int switch_thumb_material_dark = 2131100406;
    public static final int switch_thumb_material_light = 2131100407;
    public static final int switch_thumb_normal_material_dark = 2131100408;
    public static final int switch_thumb_normal_material_light = 2131100409;
    /**
     * tooltip_background_* and tooltip_bg_* are two distinct pairs with different IDs, 2131100420
     * and 2131100421 against 2131100422 and 2131100423. Treat them as unrelated resources.
     * tooltip_type_* then follows after a gap of one.
     */
    public static final int tooltip_background_dark = 2131100420;
    public static final int tooltip_background_light = 2131100421;
    public static final int tooltip_bg_dark = 2131100422;
    public static final int tooltip_bg_light = 2131100423;
    public static final int tooltip_type_dark = 2131100425;
    public static final int tooltip_type_light = 2131100426;
    /**
     * The type_ families mirror icons_. type_primary_green_pressed_dark has no _light form.
     * type_primary and type_secondary add state_disabled variants in both themes, and
     * type_tertiary stops at eight fields without them.
     */
    public static final int type_primary_dark = 2131100433;
    public static final int type_primary_disabled_dark = 2131100434;
    public static final int type_primary_disabled_light = 2131100435;
    public static final int type_primary_green_pressed_dark = 2131100436;
    public static final int type_primary_green_state_dark = 2131100437;
    public static final int type_primary_green_state_light = 2131100438;
    public static final int type_primary_light = 2131100439;
    public static final int type_primary_pressed_dark = 2131100440;
    public static final int type_primary_pressed_light = 2131100441;
    public static final int type_primary_state_dark = 2131100442;
    public static final int type_primary_state_disabled_dark = 2131100443;
    public static final int type_primary_state_disabled_light = 2131100444;
    public static final int type_primary_state_light = 2131100445;
    public static final int type_secondary_dark = 2131100446;
    public static final int type_secondary_disabled_dark = 2131100447;
    public static final int type_secondary_disabled_light = 2131100448;
    public static final int type_secondary_light = 2131100449;
    public static final int type_secondary_pressed_dark = 2131100450;
    public static final int type_secondary_pressed_light = 2131100451;
    public static final int type_secondary_state_dark = 2131100452;
    public static final int type_secondary_state_disabled_dark = 2131100453;
    public static final int type_secondary_state_disabled_light = 2131100454;
    public static final int type_secondary_state_light = 2131100455;
    public static final int type_tertiary_dark = 2131100456;
    public static final int type_tertiary_disabled_dark = 2131100457;
    public static final int type_tertiary_disabled_light = 2131100458;
    public static final int type_tertiary_light = 2131100459;
    public static final int type_tertiary_pressed_dark = 2131100460;
    public static final int type_tertiary_pressed_light = 2131100461;
    public static final int type_tertiary_state_dark = 2131100462;
    public static final int type_tertiary_state_light = 2131100463;
    /**
     * white (2131100471), white_30 (2131100473) and white_pressed (2131100478) are unpaired and
     * not consecutive. The jumps are another reason to reference fields by name only.
     */
    public static final int white = 2131100471;
    public static final int white_30 = 2131100473;
    public static final int white_pressed = 2131100478;
    /**
     * The yxcommon_day_ entries carry day in the name but have no matching dark-style field here.
     * Their hex-like suffixes are part of the name only, and their values jump unevenly from
     * 2131100503 to 2131100544.
     */
    public static final int yxcommon_day_ff31A6C7 = 2131100503;
    public static final int yxcommon_day_ff4D4D4D = 2131100510;
    public static final int yxcommon_day_ff59B6CD = 2131100515;
    public static final int yxcommon_day_ffACACAC = 2131100532;
    public static final int yxcommon_day_ffEBF6FA = 2131100544;

    /**
     * The private constructor, with no other constructor, stops any instance of this class from
     * being created. The fields are read statically, as in R$color.white.
     */
    private R$color() {
    }
}
