package com.obnevio.scannable.ad

/**
 * Keeps a single [HomepagePopupController] for showing the homepage popup.
 */
object HomepagePopupManager {

    /**
     * This is created on first use and kept, so loading and dialog state carry over between calls.
     */
    private var instance: HomepagePopupController? = null

    fun showHomepagePopup() {
        if (instance == null) {
            instance = HomepagePopupController()
        }

        instance?.showIfNeeded()
    }
}
