/*
 * Feature switches, each read as a Boolean from the ConfigManager singleton with a fallback value.
 * Most pass false as the fallback. The WeChat/QQ/email export hiding and the scanner toolbox
 * entrance pass true. Only the recruit entry also checks the review-version state.
 */
package com.evernote.util

import com.evernote.android.multishotcamera.magic.util.ReviewVersionUtil
import config.ConfigManager

object FeatureConfig {
  fun isPhoneShareBindingEnabled() = ConfigManager.getInstance().getValue<Boolean>("shouldBindPhoneToShare", false)
  fun isWxQqEmailExportHidden() = ConfigManager.getInstance().getValue<Boolean>("hide_wx_qq_email_export", true)
  fun isRecommendSwitchShown() = ConfigManager.getInstance().getValue<Boolean>("isShowRecommendSwitch", false)
  fun isNuxRaisePriceShown() = ConfigManager.getInstance().getValue<Boolean>("nux_show_raise_price", false)
  fun isPaymentRaisePriceShown() = ConfigManager.getInstance().getValue<Boolean>("payment_show_raise_price", false)
  fun isActivateCodeShown() = ConfigManager.getInstance().getValue<Boolean>("show_activate_code", false)
  fun isCancelAutoRenewalShown() = ConfigManager.getInstance().getValue<Boolean>("show_cancel_auto_renewal", false)
  /**
   * While checkReviewVersion() is true the entry stays hidden and the config is not read.
   */
  fun isRecruitUserEntryVisible() = if (ReviewVersionUtil.checkReviewVersion()) {
    false
  } else {
    ConfigManager.getInstance().getValue<Boolean>("recruit_user_entry_visible", false)
  }
  fun isScannerToolboxEntranceShown() = ConfigManager.getInstance().getValue<Boolean>("android_scanner_show_toolbox_entrance", true)
}
