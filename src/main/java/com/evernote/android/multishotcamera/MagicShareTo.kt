package com.evernote.android.multishotcamera

/**
 * Share targets. NONE stands for no target.
 */
enum class MagicShareTo {
  NONE, NOTE, WECHAT, QQ, EMAIL, ALBUM, OTHERS
}
