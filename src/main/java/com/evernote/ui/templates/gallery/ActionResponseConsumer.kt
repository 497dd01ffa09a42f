package com.evernote.ui.templates.gallery

import com.evernote.android.ce.event.ActionNotificationResponse
import com.evernote.ce.bridge.ActionNotificationResponseChannel
import com.evernote.ui.templates.gallery.TemplateGalleryFragment.Companion.getBridge
import io.reactivex.functions.Consumer

/**
 * Forwards the user's answer to an action notification (a Snackbar) to the template app, like the
 * other dialog results of [TemplateGalleryFragment].
 */
internal class ActionResponseConsumer(private val fragment: TemplateGalleryFragment) : Consumer<ActionNotificationResponse> {

    override fun accept(response: ActionNotificationResponse) {
        fragment.getBridge()
            .dispatch(ActionNotificationResponseChannel, fragment.eventParser.toMessage(response))
            .subscribe()
    }
}
