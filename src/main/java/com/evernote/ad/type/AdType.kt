package com.evernote.ad.type

/**
 * Where an ad is placed. BANNER is the strip on the "Me" screen.
 */
enum class AdType {
    BANNER
}
