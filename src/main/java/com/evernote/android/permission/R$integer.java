/*
 * Gives integer resources their int identifiers; each constant is the key used to look up a
 * configured value such as a duration, not the value itself, so abc_config_activityDefaultDur is
 * 2131427328 whatever the duration.
 */
package com.evernote.android.permission;

public final class R$integer {
    public static final int abc_config_activityDefaultDur = 2131427328;
    public static final int abc_config_activityShortDur = 2131427329;
    public static final int app_bar_elevation_anim_duration = 2131427332;
    public static final int bottom_sheet_slide_duration = 2131427333;
    public static final int cancel_button_image_alpha = 2131427334;
    public static final int config_tooltipAnimTime = 2131427335;
    public static final int design_snackbar_text_max_lines = 2131427337;
    public static final int design_tab_indicator_anim_duration_ms = 2131427338;
    public static final int hide_password_duration = 2131427340;
    public static final int mtrl_btn_anim_delay_ms = 2131427343;
    public static final int mtrl_btn_anim_duration_ms = 2131427344;
    public static final int mtrl_chip_anim_duration = 2131427345;
    public static final int mtrl_tab_indicator_anim_duration_ms = 2131427346;
    public static final int show_password_duration = 2131427351;
    public static final int status_bar_notification_info_maxnum = 2131427354;

    /**
     * The private constructor leaves only the static compile-time constants, which are copied into
     * callers when they compile.
     */
    private R$integer() {
    }
}
