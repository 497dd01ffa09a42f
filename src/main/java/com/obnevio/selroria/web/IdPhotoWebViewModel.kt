/*
 * Keeps the search history as one preference string under a fixed key. updateSearchHistory stores
 * whatever string the page sends, clearSearchHistory stores an empty string, and getSearchHistory
 * parses the stored value as a JSON string array with a lazily created Gson. Each call logs at
 * INFO first.
 */
package com.obnevio.selroria.web

import android.util.Log
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.logging.LogForest
import app.selroria.PreferenceHelper

class IdPhotoWebViewModel : ViewModel() {

    fun clearSearchHistory() {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "clearSearchHistory")
        }
        PreferenceHelper.putString(key = searchHistoryKey, value = "")
    }

    fun getSearchHistory(): List<String> {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "getSearchHistory")
        }
        // A missing or empty value gives an empty list; a parse failure is caught, logged at
        // ERROR, and also gives an empty list.
        val result: Result<List<String>> = kotlin.runCatching {
            var list: MutableList<String> = mutableListOf()
            PreferenceHelper.getString(key = searchHistoryKey, defaultValue = "")?.let { json ->
                if (json.isNotEmpty()) {
                    list = gson.fromJson(json, object : TypeToken<ArrayList<String>>() {}.type)
                }
            }
            list
        }
        result.exceptionOrNull()?.let { ex ->
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "getSearchHistory exception:$ex")
            }
        }
        return if (result.isFailure) {
            return mutableListOf()
        } else {
            result.getOrThrow()
        }
    }

    /**
     * The value is stored unchanged; if it is not a JSON string array, the next getSearchHistory
     * parse fails and returns an empty list.
     */
    fun updateSearchHistory(historyList: String) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "updateSearchHistory:$historyList")
        }
        PreferenceHelper.putString(key = searchHistoryKey, value = historyList)
    }

    private val searchHistoryKey: String
        get() = "sp_id_photo_search_history_key"

    private val gson by lazy {
        Gson()
    }
}
