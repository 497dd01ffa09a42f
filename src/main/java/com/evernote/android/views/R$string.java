/*
 * Integer ids for string resources, which code hands to the platform to fetch the localized text.
 * Like the layout holder, it is a stateless set of static constants with a private constructor.
 * Each number must match the packaged resource table, or a lookup yields the wrong text or fails.
 */
package com.evernote.android.views;

/**
 * Final, with a private constructor, so the class is neither subclassed nor created.
 */
public final class R$string {
  /**
   * The abc_ strings run consecutively from 2131886087 to 2131886113 in field order.
   */
  public static final int abc_action_bar_home_description = 2131886087;
  
  public static final int abc_action_bar_up_description = 2131886088;
  
  public static final int abc_action_menu_overflow_description = 2131886089;
  
  public static final int abc_action_mode_done = 2131886090;
  
  public static final int abc_activity_chooser_view_see_all = 2131886091;
  
  public static final int abc_activitychooserview_choose_application = 2131886092;
  
  public static final int abc_capital_off = 2131886093;
  
  public static final int abc_capital_on = 2131886094;
  
  public static final int abc_menu_alt_shortcut_label = 2131886095;
  
  public static final int abc_menu_ctrl_shortcut_label = 2131886096;
  
  public static final int abc_menu_delete_shortcut_label = 2131886097;
  
  public static final int abc_menu_enter_shortcut_label = 2131886098;
  
  public static final int abc_menu_function_shortcut_label = 2131886099;
  
  public static final int abc_menu_meta_shortcut_label = 2131886100;
  
  public static final int abc_menu_shift_shortcut_label = 2131886101;
  
  public static final int abc_menu_space_shortcut_label = 2131886102;
  
  public static final int abc_menu_sym_shortcut_label = 2131886103;
  
  public static final int abc_prepend_shortcut_label = 2131886104;
  
  public static final int abc_search_hint = 2131886105;
  
  public static final int abc_searchview_description_clear = 2131886106;
  
  public static final int abc_searchview_description_query = 2131886107;
  
  public static final int abc_searchview_description_search = 2131886108;
  
  public static final int abc_searchview_description_submit = 2131886109;
  
  public static final int abc_searchview_description_voice = 2131886110;
  
  public static final int abc_shareactionprovider_share_with = 2131886111;
  
  public static final int abc_shareactionprovider_share_with_application = 2131886112;
  
  public static final int abc_toolbar_collapse_description = 2131886113;
  
  /**
   * Values leap after the abc_ block, so neighbouring ids cannot be worked out from each other.
   */
  public static final int search_menu_title = 2131889769;
  
  /**
   * This id is larger than search_menu_title by 280, which shows again that the ids are not
   * contiguous.
   */
  public static final int status_bar_notification_info_overflow = 2131890049;
  
  /**
   * Only static access is possible; no instance is ever created.
   */
  private R$string() {}
}
