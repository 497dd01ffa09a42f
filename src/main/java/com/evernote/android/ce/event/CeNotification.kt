/*
 * Maps the string event names used on the JavaScript side to enum constants and marks some
 * constants as sensitive, with name lookups going through a map keyed by each constant's event
 * name.
 */
package com.evernote.android.ce.event

enum class CeNotification(private val jsEventName: String) {
    STYLE_CHANGED("styleChanged"),

    CLICKED("clicked"),

    OPEN_LINK("openLink"),

    SHOW_OPTIONS("showOptions"),
    PASTE_REQUESTED("pasteRequested"),

    FOCUS_CHANGED("focusChanged"),

    RESOURCES_CHANGED("resourcesChanged"),

    DECRYPT("decrypt"),

    REQUEST_AUTH("requestAuth"),

    SAVE_IN_CACHE("saveInCache"),

    GET_FROM_CACHE("getFromCache"),

    LINK_INSERT_RESULT("linkInsertResult"),

    TEMPLATE_ANALYTICS("analytics"),

    TRACK_WEBVIEW_UI_EVENT("trackWebviewUiEvent");

    fun isSensitive() = SENSITIVE_NOTIFICATIONS.contains(this)

    companion object {

        // Returns null for any name that no constant uses, such as a misspelled event.
        fun fromEventName(eventName: String) = lookup[eventName]

        private val lookup = values().associateBy { it.jsEventName }

        // isSensitive checks this set, so any other constant, such as CLICKED, reports false.
        private val SENSITIVE_NOTIFICATIONS = setOf(SAVE_IN_CACHE, GET_FROM_CACHE, LINK_INSERT_RESULT, OPEN_LINK, DECRYPT, SHOW_OPTIONS, REQUEST_AUTH)
    }
}
