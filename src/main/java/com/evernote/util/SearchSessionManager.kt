package com.evernote.util

import android.util.Base64
import android.util.Log
import com.evernote.client.Account2
import com.evernote.client.EvernoteService
import com.evernote.preferences.PreferenceSet
import formatting.SearchLogFormatter
import app.logging.LogForest
import app.notestore.NoteFilter
import app.notestore.SearchExitInfo
import app.notestore.LogRequest
import app.notestore.SearchRecord
import app.notestore.SearchScope
import java.io.ByteArrayInputStream
import java.io.ObjectInputStream
import io.reactivex.schedulers.Schedulers

/**
 * Provides methods for managing search sessions: building search log
 * requests, keeping the search context bytes stored in the preferences and
 * sending the requests.
 */
class SearchSessionManager(
        private val account: Account2,
        private val prefs: PreferenceSet
) {

    private var lastUsedQuery: String? = null

    /**
     * Creates a search log request that holds a search record.  The object
     * that is returned can be passed to sendSearchLogRequest().
     *
     *
     * If a note was selected and searchContextBytes is null, we will check
     * shared preferences for an existing value.
     *
     * @param searchContextBytes The search context bytes that correspond to
     * the returned list of notes.
     * @param query The user's query
     * @param selectedNoteGuid The GUID of the note that the user selected, if
     * any.
     * @param selectedNotePosition The position of the note that the user
     * selected, zero-indexed.
     * @param noteFilter The note filter of the search; replaced by a filter
     * holding the search context bytes when those are available.
     * @param isBusiness True if the note search is in a business account, false
     * otherwise.
     * @param searchTime The time that the note search took to run.
     * @param noteCount The number of notes that the search returned.
     * @param exitInfo Information about the user's exit from the search
     */
    fun createSearchRecordRequest(searchContextBytes: ByteArray?, query: String?, selectedNoteGuid: String?,
                                  selectedNotePosition: Int, noteFilter: NoteFilter?, isBusiness: Boolean,
                                  searchTime: Long, noteCount: Int?, exitInfo: SearchExitInfo?): LogRequest {

        val searchLogRequest = LogRequest()
        val searchRecord = SearchRecord()
        searchRecord.setUserQuery(query)
        searchRecord.setNoteFilter(noteFilter)
        searchRecord.setSearchScope(if (isBusiness) SearchScope.BUSINESS else SearchScope.PERSONAL)
        searchRecord.setSearchTime(searchTime)

        if (noteCount != null) {
            searchRecord.setNoteCount(noteCount)
        }

        var searchContextBytesCopy = searchContextBytes

        // If a note has been selected, save the select time, GUID and rank
        // fields.  If a context bytes value has not been
        // provided attempt to load the stored value for the corresponding note
        // from shared preferences
        if (selectedNoteGuid != null) {
            searchRecord.setSelectTime(System.currentTimeMillis())
            searchRecord.setSelectedNoteGUID(selectedNoteGuid)
            searchRecord.setNoteRank(selectedNotePosition + 1) // rank is 1-indexed

            if (searchContextBytesCopy == null) {
                // Stays null when nothing is stored for this GUID, which leaves the caller's
                // noteFilter in place.
                searchContextBytesCopy = getSearchContextMap()[selectedNoteGuid]
            }
        }

        // The new filter carries only the context bytes. Nothing from noteFilter is copied into
        // it.
        if (searchContextBytesCopy != null) {
            val filter = NoteFilter()
            filter.setSearchContextBytes(searchContextBytesCopy)
            searchRecord.setNoteFilter(filter)
        }

        searchLogRequest.setSearchRecord(searchRecord)

        // Without exitInfo the request carries only the search record.
        exitInfo?.let { searchLogRequest.setExitInfo(it) }

        return searchLogRequest
    }

    /**
     * Call at the end of search.
     */
    fun endSearchSession2(selectedNoteGuid: String?) {
        // Store the search context bytes of the selected note (if any) in
        // the exit info.
        val searchContextMap = resetSearchSession2()
        // The map was read before the reset cleared the preference, so the selected note's bytes
        // are still available here. A GUID with no stored bytes looks up null.
        val exitInfo = SearchExitInfo().apply {
            setExitTime(System.currentTimeMillis())
            selectedNoteGuid?.let { noteGuid -> setSearchContextBytes(searchContextMap[noteGuid]) }
        }

        // Send separate search log request with no search record -- just
        // the exit information
        LogRequest().apply {
            setExitInfo(exitInfo)
        }.run {
            sendSearchLogRequest(this).subscribe()
        }

        if (LogForest.isLoggable(Log.DEBUG, null)) {
            LogForest.log(Log.DEBUG, null, null, "endSearchSession()::selectedNoteGuid=$selectedNoteGuid")
        }
    }

    fun getLastUsedQuery(): String? {
        return lastUsedQuery
    }

    /**
     * Returns a map between note GUIDs and their corresponding
     * context bytes values.
     */
    fun getSearchContextMap(): MutableMap<String, ByteArray> {
        // The map is stored as a no-wrap Base64 string of a Java-serialized map.
        val contextBytesPairs = prefs.searchContextBytesInfo?.value
        if (contextBytesPairs != null) {
            try {
                val mapBytes = Base64.decode(contextBytesPairs, Base64.NO_WRAP)
                // Unreadable Base64 or serialized data, or an object that is not a map, is logged
                // and ends in the empty map below, the same as when nothing is stored.
                ObjectInputStream(ByteArrayInputStream(mapBytes)).use { `in` ->
                    @Suppress("UNCHECKED_CAST")
                    return `in`.readObject() as MutableMap<String, ByteArray>
                }
            } catch (e: Exception) {
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, e, "Error while getting map of search context bytes from preferences::error")
                }
            }
        }
        // A new map on every call. Changes to it are not written back to the preferences.
        return mutableMapOf()
    }

    /**
     * Wipes the state of the current search session and returns the search
     * context data that existed before reset.
     */
    @Synchronized
    fun resetSearchSession2(): MutableMap<String, ByteArray> {
        // Must be read before the clear below, or the caller would get an empty map.
        val searchContextMap = getSearchContextMap()

        if (LogForest.isLoggable(Log.DEBUG, null)) {
            LogForest.log(Log.DEBUG, null, null, "resetSearchSession()::lastUsedQuery=${getLastUsedQuery()}")
        }

        // Clear out search context values from shared preferences
        prefs.searchContextBytesInfo?.clear()
        lastUsedQuery = null
        return searchContextMap
    }


    /**
     * Sends the log request on the io scheduler; errors are logged and
     * swallowed.
     */
    fun sendSearchLogRequest(logRequest: LogRequest): io.reactivex.Completable {
        return io.reactivex.Completable
                .fromAction {
                    val accountSession = EvernoteService.getSessionForAccount(account)
                    accountSession.syncConnection.client.sendLogRequest(accountSession.authenticationToken, logRequest)
                    // The formatted request is logged only on internal builds with debug logging
                    // enabled.
                    if (ServiceLocator.features().isInternalBuild) {
                        if (LogForest.isLoggable(Log.DEBUG, null)) {
                            LogForest.log(Log.DEBUG, null, null, "*** Sent search log info: " + SearchLogFormatter.format(logRequest))
                        }
                    }
                }
                .doOnError { e ->
                    if (LogForest.isLoggable(Log.ERROR, null)) {
                        LogForest.log(Log.ERROR, null, e, "Error while sending search log request::error")
                    }
                }
                .onErrorComplete()
                .subscribeOn(Schedulers.io())
    }
}
