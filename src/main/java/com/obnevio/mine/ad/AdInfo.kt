package com.obnevio.mine.ad

/**
 * The ad of the personal centre, read from the "personal_center_ad_info" config JSON.
 */
class AdInfo {
    var imageUrl: String? = null
    var purchaseUrl: String? = null
    var backgroundColor: String? = null
}
