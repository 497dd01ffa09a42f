package com.evernote.messaging.notesoverview

/**
 * Injects the shared-with-me screen: its view model factory and its main-thread scheduler.
 */
interface SharedWithMeComponent {

    fun inject(fragment: SharedWithMeFragment)

    interface Builder {
        fun fragment(fragment: SharedWithMeFragment): Builder

        fun build(): SharedWithMeComponent
    }
}
