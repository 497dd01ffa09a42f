/*
 * Links each event class to the message name used when exchanging events with the JavaScript side,
 * and exposes that set of classes through the sealed base class. The map is the single registry:
 * messageId looks names up in it and subClasses is its key set. A class left out of the map
 * therefore has no name and does not appear in subClasses.
 */
package com.evernote.android.ce.event

import kotlin.collections.mapOf

// Maps each event class to the message name used on the JavaScript side.
private val messageMapping: Map<Class<out CeEvent>, String> = mapOf(
    ActivateAppCeEvent::class.java to "activateapp",
    ContentChangedCeEvent::class.java to "contentChanged",
    SetupDoneCeEvent::class.java to "setupDone",
    ContentLoadedCeEvent::class.java to "contentLoaded",
    FormDialogRequest::class.java to "showFormDialog",
    CreateTemplateCeEvent::class.java to "createtemplate",
    CreateSummaryCeEvent::class.java to "summary",
    FormDialogResponse::class.java to "resolveFormDialog",
    ActionNotificationRequest::class.java to "showActionNotification",
    ActionNotificationResponse::class.java to "resolveActionNotification",
    ConfirmAlertRequest::class.java to "showConfirmAlert",
    ConfirmAlertResponse::class.java to "resolveConfirmAlert",
    OptionsPopupRequest::class.java to "showOptionsPopup",
    OptionsPopupResponse::class.java to "resolveOptionsPopup",
    ActionDeniedCeEvent::class.java to "actionDenied",
    MindMapModeChangedEvent::class.java to "modeChanged",
    MindMappingAnalyticsEvent::class.java to "mindMappingAnalytics"
)

/**
 * Throws NotImplementedError for any class missing from the map instead of returning null.
 */
fun <T : CeEvent> Class<T>.messageId(): String = messageMapping[this] ?: throw NotImplementedError()

/**
 * Abstract base class for all events exchanged with CE.
 */
sealed class CeEvent {
  companion object {
    /**
     * This is the map's key set, so its iteration order follows the order of the mapOf entries.
     */
    internal val subClasses = messageMapping.keys
  }
}
