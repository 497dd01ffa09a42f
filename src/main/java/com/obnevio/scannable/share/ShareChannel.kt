package com.obnevio.scannable.share

/**
 * Where an exported file is shared to: WeChat, QQ, e-mail, the photo album, or any other app
 * through the system share sheet.
 */
enum class ShareChannel {
    WECHAT,
    QQ,
    EMAIL,
    ALBUM,
    OTHERS
}
