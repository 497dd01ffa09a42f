/*
 * Holds the exact event names JsEventHandler compares against; a page that sends a name not listed
 * here gets no handling.
 */
package com.obnevio.selroria.web

enum class EventType(val eventName: String) {
    SEARCH_PAGE_READY("searchPageReady"),
    SPEC_PAGE_READY("specPageReady"),
    EDIT_PAGE_READY("editPageReady"),
    UPDATE_SEARCH_HISTORY("updateSearchHistory"),
    CLEAR_SEARCH_HISTORY("clearSearchHistory"),
    LAUNCH_CAMERA("launchCamera"),
    LAUNCH_ALBUM("launchAlbum"),
    PAYWALL_MODAL("paywallModal"),
    USER_IN_FREE_TRIAL("userInFreeTrial"),
    SAVE_SUCCESSFUL("saveSuccessful"),
    ANALYTICS("analytics")
}
