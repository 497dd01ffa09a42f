/*
 * Listener for promotion results; onShowList has an empty default, so implementers may skip it.
 */
package com.obnevio.scannable

import api.auth.MarketingPromotionCardOrListReturn

interface PromotionCallback {
    fun onShow(promotion: MarketingPromotionCardOrListReturn)
    fun onHide()
    fun onShowList(promotionList: List<MarketingPromotionCardOrListReturn>) {}
}
