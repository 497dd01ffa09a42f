package com.evernote.messaging.notesoverview

/**
 * Found by the shared-with-me screen among its parents' components; hands out a new component
 * builder.
 */
interface SharedWithMeComponentProvider {
    fun sharedWithMeComponentBuilder(): SharedWithMeComponent.Builder = SharedWithMeComponentBuilder()
}
