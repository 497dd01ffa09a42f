/*
 * Relays each tapped banner promotion from MagicBannerAdapter straight to the activity's
 * onBannerClick handler.
 */
package com.obnevio.scannable

import api.auth.MarketingPromotionCardOrListReturn

class BannerClickListener(private val activity: MagicMineActivity) : MagicBannerAdapter.OnPromotionClickListener {
    override fun onPromotionClick(promotionResult: MarketingPromotionCardOrListReturn) {
        activity.onBannerClick(promotionResult)
    }
}
