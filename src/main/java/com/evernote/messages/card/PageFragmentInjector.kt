package com.evernote.messages.card

/**
 * Injects the pages of the carousel card.
 */
interface PageFragmentInjector {
    fun inject(fragment: HvaCarouselPageFragment)
}
