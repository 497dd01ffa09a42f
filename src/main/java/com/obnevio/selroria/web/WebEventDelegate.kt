/*
 * Callbacks that JsEventHandler invokes, one for each EventType; each info string is passed
 * through unchanged from the page's call.
 */
package com.obnevio.selroria.web

interface WebEventDelegate {

    fun onSearchPageReady()

    fun onSpecPageReady()

    fun onEditPageReady()

    fun updateSearchHistory(info: String)

    fun clearSearchHistory()

    fun launchCamera(info: String)

    fun launchAlbum(info: String)

    fun showPaywall(info: String)

    fun onUserInFreeTrial(info: String)

    fun onSaveSuccessful(info: String)

    fun trackAnalytics(info: String)

}
