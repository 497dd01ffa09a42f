package com.evernote.messages.card

/**
 * Gives the injector of the carousel pages of an account.
 */
interface InjectorProvider {
    fun createCarouselBuilder(): PageFragmentInjector
}
