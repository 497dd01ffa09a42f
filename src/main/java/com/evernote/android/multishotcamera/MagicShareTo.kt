package com.evernote.android.multishotcamera

import androidx.annotation.StringRes

/**
 * Share targets. NONE stands for no target.
 */
enum class MagicShareTo(@StringRes val textResId: Int) {
  NONE(R.string.amsc_share_target_none),
  NOTE(R.string.amsc_share_target_note),
  WECHAT(R.string.scannable_share_wechat),
  QQ(R.string.scannable_share_qq),
  EMAIL(R.string.amsc_share_target_email),
  ALBUM(R.string.amsc_share_target_album),
  OTHERS(R.string.amsc_share_target_others);

  companion object {
    /**
     * Reads Document.shareTo, which holds a target's name. Older records may hold several names
     * separated by commas. Unknown names are skipped; an empty value gives [NONE].
     */
    @JvmStatic
    fun getShareToList(shareTo: String?): List<MagicShareTo> {
      val list = shareTo.orEmpty().split(',')
          .map { it.trim() }
          .mapNotNull { name -> values().firstOrNull { it.name == name } }
          .distinct()
      return if (list.isEmpty()) listOf(NONE) else list
    }
  }
}
