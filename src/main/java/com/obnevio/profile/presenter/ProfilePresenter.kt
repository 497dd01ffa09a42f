package com.obnevio.profile.presenter

/**
 * Sends a named request of the profile and sharing screens with its positional arguments.
 */
interface ProfilePresenter {
    fun sendRequest(url: String, vararg anys: Any)
}
