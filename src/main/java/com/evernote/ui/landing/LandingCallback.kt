/*
 * The contract through which an implementer receives the LandingActivity it is attached to.
 */
package com.evernote.ui.landing

interface LandingCallback {

    fun attach(activity: LandingActivity)
}
