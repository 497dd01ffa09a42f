/*
 * Callback pair for a privacy prompt, one method per user choice.
 */
package com.evernote.android.multishotcamera.magic

interface PrivacyAgreeListener {
    fun agree()

    fun refuse()
}
