/*
 * Stores a SpaceSyncRequest.SpaceList as JSON under one preferences key and lets callers drop a
 * single space from it. removeSpace loads the list, falling back to an empty list, removes the
 * first entry whose spaceId matches, and writes the whole list back. The read-modify-write holds a
 * lock on the SpaceSyncRequest class object, so other code locking that class cannot interleave
 * with it.
 */
package app.garnerel

import android.util.Log
import app.common.support.ListPreferences
import com.evernote.Evernote
import com.google.gson.Gson
import com.obnevio.velvitra.request.SpaceSyncRequest
import java.io.Serializable
import org.jetbrains.anko.AnkoLogger

/**
 * Keeps the update counts of the space sync list in preferences.
 */
object SpaceUpdateCountStore : AnkoLogger {

    private fun toJson4(person: Serializable): String {
        var result = ""
        try {
            val gson = Gson()
            result = gson.toJson(person)
        } catch (e: Exception) {
            val tag = loggerTag
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, e.toString())
            }
        }

        return result
    }

    private fun <T> fromJson(json: String, classOfT: Class<T>): T? {
        var person: T?
        try {
            val gson = Gson()
            person = gson.fromJson(json, classOfT)
        } catch (e: Exception) {
            val tag = loggerTag
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, e.toString())
            }
            person = null
        }

        return person
    }

    private fun loadUpdateCount(): SpaceSyncRequest.SpaceList {
        val spaceCountJson = ListPreferences.getString(Evernote.getAppContext(), "sp_co_space_space_update_count", "")
        var spaceList: SpaceSyncRequest.SpaceList? = null

        spaceList = fromJson(spaceCountJson, SpaceSyncRequest.SpaceList::class.java)
        // An absent key reads as an empty string, which Gson parses to null. A corrupt value also
        // comes back as null from fromJson, so the fallback covers both cases.
        return spaceList ?: SpaceSyncRequest.SpaceList()
    }

    fun removeSpace(spaceId: String) { synchronized(SpaceSyncRequest::class.java) {
        try {
            val spaceList = loadUpdateCount()
            for (i in 0 until spaceList.spaces.size) {
                if (spaceId == spaceList.spaces.get(i).spaceId) {
                    spaceList.spaces.removeAt(i)
                    // break stops after the first match, which also keeps the loop from indexing
                    // past the shortened list.
                    break
                }
            }
            ListPreferences.putString(Evernote.getAppContext(), "sp_co_space_space_update_count", toJson4(spaceList))
        } catch (e: Exception) {
            val tag = loggerTag
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, e.toString())
            }
        }
    } }

}
