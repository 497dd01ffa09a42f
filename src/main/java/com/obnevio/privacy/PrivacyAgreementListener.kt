package com.obnevio.privacy

/**
 * Callback for privacy related agreement
 */
interface PrivacyAgreementListener {
    /**
     * Called after the dialog is dismissed on agreement.
     */
    fun agree()

    /**
     * Called just before the process exits.
     */
    fun refuse()
}
