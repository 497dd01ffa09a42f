/*
 * Maps each string name to a fixed int identifier, so code can name a text entry by constant. Each
 * field is a public static final int with a constant initializer, which Java inlines at every use
 * site. Editing a value here therefore has no effect on already-compiled readers until they are
 * rebuilt. No instances exist, and all access is static.
 */
package com.evernote.eninkcontrol;

public final class R$string {

	    /**
	     * The abc_ block is contiguous, from 0x7f120007 to 0x7f120021, which makes 27 values each
	     * one above the last, despite the blank lines that split it into groups.
	     */
	    public static final int abc_action_bar_home_description = 0x7f120007;
	    public static final int abc_action_bar_up_description = 0x7f120008;
	    public static final int abc_action_menu_overflow_description = 0x7f120009;
	    public static final int abc_action_mode_done = 0x7f12000a;

	    public static final int abc_activity_chooser_view_see_all = 0x7f12000b;
	    public static final int abc_activitychooserview_choose_application = 0x7f12000c;
	    public static final int abc_capital_off = 0x7f12000d;
	    public static final int abc_capital_on = 0x7f12000e;
	    public static final int abc_menu_alt_shortcut_label = 0x7f12000f;
	    
	    public static final int abc_menu_ctrl_shortcut_label = 0x7f120010;
	    public static final int abc_menu_delete_shortcut_label = 0x7f120011;
	    public static final int abc_menu_enter_shortcut_label = 0x7f120012;
	    public static final int abc_menu_function_shortcut_label = 0x7f120013;
	    public static final int abc_menu_meta_shortcut_label = 0x7f120014;
	    
	    public static final int abc_menu_shift_shortcut_label = 0x7f120015;
	    public static final int abc_menu_space_shortcut_label = 0x7f120016;
	    public static final int abc_menu_sym_shortcut_label = 0x7f120017;
	    public static final int abc_prepend_shortcut_label = 0x7f120018;
	    public static final int abc_search_hint = 0x7f120019;
	    
	    public static final int abc_searchview_description_clear = 0x7f12001a;
	    public static final int abc_searchview_description_query = 0x7f12001b;
	    public static final int abc_searchview_description_search = 0x7f12001c;
	    public static final int abc_searchview_description_submit = 0x7f12001d;
	    public static final int abc_searchview_description_voice = 0x7f12001e;
	    
	    public static final int abc_shareactionprovider_share_with = 0x7f12001f;
	    public static final int abc_shareactionprovider_share_with_application = 0x7f120020;
	    public static final int abc_toolbar_collapse_description = 0x7f120021;
	    /**
	     * From here the values climb with gaps. Each _summary/_title pair sits one apart with the
	     * summary first, for example app_preferences_summary 0x7f1203d0 and app_preferences_title
	     * 0x7f1203d1, and the same holds for the dev_, ios_sized_notebooks_, lock_to_portrait_ and
	     * page_scroll_ pairs.
	     */
	    public static final int action_settings = 0x7f120041;
	    public static final int app_preferences_summary = 0x7f1203d0;
	    public static final int app_preferences_title = 0x7f1203d1;
	    
	    public static final int dev_preferences_summary = 0x7f12060e;
	    public static final int dev_preferences_title = 0x7f12060f;
	    public static final int ios_sized_notebooks_summary = 0x7f1208a7;
	    public static final int ios_sized_notebooks_title = 0x7f1208a8;
	    public static final int lock_to_portrait_summary = 0x7f1208f2;
	    
	    public static final int lock_to_portrait_title = 0x7f1208f3;
	    public static final int no_sdcard_found = 0x7f1209c7;
	    public static final int page_scroll_summary = 0x7f120ae8;
	    public static final int page_scroll_title = 0x7f120ae9;
	    public static final int preparing_sdcard = 0x7f120bf5;
	    
	    public static final int sd_not_reachable = 0x7f120e36;
	    public static final int search_menu_title = 0x7f120e49;
	    /**
	     * This field holds the highest identifier in the class, and no two fields share a value.
	     */
	    public static final int status_bar_notification_info_overflow = 0x7f120f61;

		/**
		 * The private constructor blocks instantiation, so the class serves purely as a holder of
		 * static constants.
		 */
		private R$string() {

		}

}
