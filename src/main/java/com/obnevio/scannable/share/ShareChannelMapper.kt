package com.obnevio.scannable.share

import com.evernote.android.multishotcamera.MagicShareTo

/**
 * Turns the export screens' share target into the channel the share launcher sends to.
 */
object ShareChannelMapper {

    /**
     * WeChat, QQ, e-mail and the album keep their channel; any other target (note, none, others)
     * goes to the system share sheet.
     */
    @JvmStatic
    fun toShareChannel(shareTo: MagicShareTo?): ShareChannel {
        return when (shareTo) {
            MagicShareTo.WECHAT -> ShareChannel.WECHAT
            MagicShareTo.QQ -> ShareChannel.QQ
            MagicShareTo.EMAIL -> ShareChannel.EMAIL
            MagicShareTo.ALBUM -> ShareChannel.ALBUM
            else -> ShareChannel.OTHERS
        }
    }
}
