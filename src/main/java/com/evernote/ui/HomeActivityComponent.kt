package com.evernote.ui

/**
 * Injects the launch screen.
 */
interface HomeActivityComponent {
    fun inject(activity: HomeActivity)
}
