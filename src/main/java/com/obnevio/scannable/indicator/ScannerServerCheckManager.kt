package com.obnevio.scannable.indicator

/**
 * Asks the scanner server again for what depends on the signed-in user, once a login has finished:
 * the user's offer record and the member SKUs (the same pair the app refreshes when it comes to
 * the foreground).
 */
class ScannerServerCheckManager private constructor() {

    companion object {
        private val sharedInstance = ScannerServerCheckManager()

        @JvmStatic
        fun instance(): ScannerServerCheckManager = sharedInstance
    }

    fun check() {
        val skuManager = ScannerSkuManager.getInstance()
        skuManager.fetchOfferRecord()
        skuManager.fetchSku()
    }
}
