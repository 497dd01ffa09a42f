/*
 * Reads and deletes local records of notes that belong to shared spaces, and answers lookups about
 * them: membership counts, the space owner, the current user's role, the notebook or space a note
 * is in, and whether notes are stored locally. Each public method returns an RxJava Observable
 * that emits exactly one value and then completes. A null or empty input gives a default at once,
 * without touching the database. Otherwise the query runs when the Observable is subscribed to,
 * either as raw SQL on the account's readable database or through a provider query on this
 * repository's content URI. Any exception is caught, so subscribers see an empty or default value
 * instead of an error.
 */
package app.velvitra

import android.database.Cursor
import android.text.TextUtils
import com.evernote.publicinterface.ScannableUris.VelvitraNotes
import ext.toInt
import io.reactivex.Observable
import app.obveto.VelviTraNote
import java.util.Collections

/**
 * Passes the space-note content URI to the base DAO, so every provider query and delete here that
 * uses contentUri works on that table.
 */
class VelviTraNoteRepository : BaseDao<VelviTraNote>(VelvitraNotes.uri) {

    // Loads the space's notes with the given active flag, each with its total member count
    private fun listSpaceNotesInSpace(isValidSpaceNote: Boolean, spaceId: String?): Observable<List<VelviTraNote>> {
        // The list is created before the null check, so a null space id emits an empty list rather
        // than an error.
        val velviTraNotes = mutableListOf<VelviTraNote>()
        if (spaceId == null) {
            return Observable.just(velviTraNotes)
        }

        return Observable.create {
            var cursor: Cursor? = null
            try {
                // The LEFT JOIN keeps notes whose space has no member rows, and GROUP BY guid
                // gives one row per note. For example, outer_user_count 2 with three member rows
                // gives total_user_count 5. With no members, COUNT of the null user_id is 0, so
                // the total equals outer_user_count.
                cursor = account.databaseHelper.readableDatabase.rawQuery("SELECT *, co_space_note.outer_user_count+COUNT(co_space_member.user_id) AS total_user_count FROM co_space_note LEFT JOIN co_space_member ON co_space_note.space_id=co_space_member.space_id WHERE co_space_note.is_active=? AND co_space_note.space_id=? GROUP BY co_space_note.guid;", arrayOf(isValidSpaceNote.toInt().toString(), spaceId))
                cursor?.let {
                    while (it.moveToNext()) {
                        VelviTraNote.fromCursor(it)?.let { velviTraNote ->
                            velviTraNotes.add(velviTraNote)
                        }
                    }
                }
            } catch (e: Exception) {
            } finally {
                cursor?.close()
            }
            // Still emits when the query failed, in which case the list holds only the notes read
            // before the exception.
            it.onNext(velviTraNotes)
            it.onComplete()
        }

    }

    override val spaceIdKey: String
        get() = "space_id"

    /**
     * Emits true only when the note's space has an owner id whose text equals the current
     * account's user id. A missing note, a missing space or a query error emits false.
     */
    override fun isSpaceOwner(guid: String?): Observable<Boolean> {
        if (guid == null) {
            return Observable.just(false)
        }

        // These variables are declared outside the create block, so every subscription to the same
        // returned Observable shares them.
        var result: String? = null
        var cursor: Cursor? = null
        return Observable.create {
            try {
                cursor = account.databaseHelper.readableDatabase.rawQuery("SELECT co_space.owner_user_id FROM co_space_note JOIN co_space ON co_space_note.space_id=co_space.guid WHERE co_space_note.guid=?;", arrayOf(guid))
                cursor?.let {
                    // If several rows match, the loop keeps the owner from the last one.
                    while (it.moveToNext()) {
                        result = it.getString(it.getColumnIndex("owner_user_id"))
                    }
                }

            } catch (e: Exception) {
            } finally {
                cursor?.close()
            }
            it.onNext(TextUtils.equals(result, account.getAccountInfo().userId.toString()))
            it.onComplete()
        }
    }

    /**
     * Emits true when the provider reports at least one deleted row. Zero rows or an exception
     * emits false.
     */
    fun deleteNotesInNotebook(notebookGuid: String?): Observable<Boolean> {
        return if (notebookGuid == null) {
            Observable.just(false)
        } else Observable.create {
            try {
                val deletedCount = account.accountFacade.delete(contentUri, "space_notebook_guid", arrayOf(notebookGuid))
                it.onNext(deletedCount > 0)
            } catch (e: Exception) {
                it.onNext(false)
            }
            it.onComplete()
        }
    }

    /**
     * Emits the guid and name of the notebook that contains the note. A null guid still goes
     * through create and emits two empty strings.
     */
    fun getNotebookInfoByNote(noteGuid: String?): Observable<Pair<String, String>> {
        return Observable.create {
            var cursor: Cursor? = null
            var result = Pair("", "")
            noteGuid?.let {
                try {
                    cursor = account.databaseHelper.readableDatabase.rawQuery("SELECT co_space_notebook.guid, co_space_notebook.name FROM co_space_notebook JOIN co_space_note ON co_space_notebook.guid=co_space_note.space_notebook_guid WHERE co_space_note.guid=?;", arrayOf(noteGuid))
                    cursor?.let {
                        // Only the first matching row is used.
                        if (it.moveToNext()) {
                            result = Pair(it.getString(it.getColumnIndex("guid")),
                                    it.getString(it.getColumnIndex("name")))
                        }
                    }
                } catch (e: Exception) {
                } finally {
                    cursor?.close()
                }
            }
            it.onNext(result)
            it.onComplete()
        }
    }

    /**
     * Emits 0 when the current account has no membership row for the note's space, because that is
     * the default role in getRoleAndSpaceInfo.
     */
    fun getRoleByNoteId(noteId: String?): Observable<Int> {
        return getRoleAndSpaceInfo(noteId).map { it.first }
    }

    /**
     * Joins member, space and note so that the role is the given user's role in the space that
     * owns the note. The user defaults to the current account's id. If no row matches, it emits
     * role 0 with an empty space id.
     */
    fun getRoleAndSpaceInfo(noteId: String?, userId: String = account.id.toString()): Observable<Pair<Int, String>> {
        // The default pair is created once per call, outside create, so a second subscription
        // starts from whatever the first one left.
        var result = Pair(0, "")
        if (noteId == null) {
            return Observable.just(result)
        }
        return Observable.create {
            var cursor: Cursor? = null
            try {
                cursor = account.databaseHelper.readableDatabase.rawQuery("SELECT co_space_member.role, co_space_member.space_id FROM co_space_member JOIN co_space ON co_space_member.space_id=co_space.guid JOIN co_space_note ON co_space.guid=co_space_note.space_id WHERE co_space_note.guid=? AND co_space_member.user_id=?;", arrayOf(noteId, userId))
                cursor?.let {
                    if (it.moveToNext()) {
                        result = Pair(it.getInt(it.getColumnIndex("role")),
                                it.getString(it.getColumnIndex("space_id")))
                    }
                }
            } catch (e: Exception) {
            } finally {
                cursor?.close()
            }
            it.onNext(result)
            it.onComplete()
        }
    }

    /**
     * Same result as getRoleAndSpaceInfo for the current account.
     */
    fun getRoleInfoByNote(noteId: String?): Observable<Pair<Int, String>> {
        return getRoleAndSpaceInfo(noteId)
    }

    /**
     * Emits the note's space id, or an empty string when the note is null, missing or the query
     * fails.
     */
    fun getSpaceIdByNote(noteGuid: String?): Observable<String> {
        if (noteGuid == null) {
            return Observable.just("")
        }

        return Observable.create {
            var result = ""
            var cursor: Cursor? = null
            try {
                // Reads through the tag provider on this repository's content URI, not through raw
                // SQL.
                cursor = account.tagProvider.query(contentUri,
                        arrayOf("space_id"),
                        "guid=?",
                        arrayOf(noteGuid), null)
                cursor?.let {
                    if (it.moveToNext()) {
                        result = it.getString(it.getColumnIndex("space_id"))
                    }
                }
            } catch (e: Exception) {
            } finally {
                cursor?.close()
            }
            it.onNext(result)
            it.onComplete()
        }
    }

    /**
     * Emits the guid and name of the space that holds the note. A null guid still emits through
     * create, giving two empty strings.
     */
    fun getSpaceInfoByNote(noteGuid: String?): Observable<Pair<String, String>> {
        return Observable.create {
            var cursor: Cursor? = null
            var result = Pair("", "")
            noteGuid?.let {
                try {
                    cursor = account.databaseHelper.readableDatabase.rawQuery("SELECT co_space.guid, co_space.name FROM co_space_note JOIN co_space ON co_space_note.space_id=co_space.guid WHERE co_space_note.guid=?", arrayOf(noteGuid))
                    cursor?.let {
                        if (it.moveToNext()) {
                            result = Pair(it.getString(it.getColumnIndex("guid")),
                                    it.getString(it.getColumnIndex("name")))
                        }
                    }
                } catch (e: Exception) {
                } finally {
                    cursor?.close()
                }
            }
            it.onNext(result)
            it.onComplete()
        }
    }

    /**
     * Emits the pair (space id, space notebook guid) for the note. A null, missing or failed
     * lookup emits two empty strings.
     */
    fun getSpaceNoteInfo(noteId: String?): Observable<Pair<String, String>> {
        if (noteId == null) {
            return Observable.just(Pair("", ""))
        }
        return Observable.create {
            var result = Pair("", "")
            var cursor: Cursor? = null
            try {
                cursor = account.tagProvider.query(contentUri,
                        arrayOf("space_id", "space_notebook_guid"),
                        "guid=?",
                        arrayOf(noteId), null)
                cursor?.let {
                    if (it.moveToNext()) {
                        result = Pair(it.getString(it.getColumnIndex("space_id")),
                                it.getString(it.getColumnIndex("space_notebook_guid")))
                    }
                }
            } catch (e: Exception) {
            } finally {
                cursor?.close()
            }
            it.onNext(result)
            it.onComplete()
        }
    }

    /**
     * Emits the note's is_active value, or -1 when the note is null, has no row, lacks that
     * column, or the query fails.
     */
    fun getNoteActiveStatus(noteId: String?): Observable<Int> {
        if (noteId == null) {
            return Observable.just(-1)
        }
        return Observable.create {
            var result = -1
            var cursor: Cursor? = null
            try {
                cursor = account.tagProvider.query(contentUri,
                        arrayOf("space_id",
                                "is_active"),
                        "guid=?",
                        arrayOf(noteId), null)
                cursor?.let {
                    if (it.moveToNext()) {
                        // Checks the column index first, because getColumnIndex returns -1 for a
                        // column that is absent.
                        if (it.getColumnIndex("is_active") != -1)
                            result = it.getInt(it.getColumnIndex("is_active"))
                    }
                }
            } catch (e: Exception) {
            } finally {
                cursor?.close()
            }
            it.onNext(result)
            it.onComplete()
        }
    }

    /**
     * Emits true when at least one row has this guid. Null or a query error emits false.
     */
    fun isSpaceNote(guid: String?): Observable<Boolean> {
        if (guid == null) {
            return Observable.just(false)
        }

        return Observable.create {
            var cursor: Cursor? = null
            var result = false
            try {
                cursor = account.tagProvider.query(contentUri,
                        null,
                        "guid=?",
                        arrayOf(guid), null)
                cursor?.let {
                    result = it.count > 0
                }
            } catch (e: Exception) {
            } finally {
                cursor?.close()
            }
            it.onNext(result)
            it.onComplete()
        }
    }

    /**
     * Emits true when every one of the given note guids has a row in the local space note table.
     * An empty list or a query error emits false.
     */
    fun checkLocalNotes(noteGuids: List<String>): Observable<Boolean> {
        if (noteGuids.isEmpty()) {
            return Observable.just(false)
        }
        return Observable.create {
            var cursor: Cursor? = null
            var result = false
            try {
                // Duplicates are removed so the row count can be compared with the number of
                // distinct guids. For example, ["a", "a", "b"] becomes two guids, which builds
                // "guid IN (?,?)" and needs a count of at least 2.
                val uniqueGuids = noteGuids.distinct()
                cursor = account.tagProvider.query(contentUri,
                        arrayOf("guid"),
                        "guid IN (" + uniqueGuids.joinToString(",") { "?" } + ")",
                        uniqueGuids.toTypedArray(), null)
                cursor?.let {
                    result = it.count >= uniqueGuids.size
                }
            } catch (e: Exception) {
            } finally {
                cursor?.close()
            }
            it.onNext(result)
            it.onComplete()
        }
    }

    /**
     * Keeps only the note guids from the default call, which returns active notes. Any error that
     * reaches this chain becomes an empty list.
     */
    fun listAllNoteGuids(): Observable<List<String>> {
        return listNoteGuidsAndSpaces().map { it.map { velviTraNote -> velviTraNote.first } }.onErrorReturnItem(Collections.emptyList())
    }

    /**
     * Emits (guid, space_id) pairs. With the default active = 1, the filter is "is_active=?" with
     * argument "1". Passing null leaves the where clause empty.
     */
    fun listNoteGuidsAndSpaces(active: Int? = 1): Observable<List<Pair<String, String>>> {
        return Observable.create {
            var cursor: Cursor? = null
            val uniqueNoteGuids = mutableListOf<Pair<String, String>>()
            try {
                var whereClause = ""
                // A one-slot array, so that the active value can be filled in inside the let
                // block.
                val whereArgs = arrayOf("")
                active?.let {
                    whereClause = "is_active=?"
                    whereArgs[0] = active.toString()
                }
                cursor = account.tagProvider.query(contentUri,
                        arrayOf("guid", "space_id"),
                        whereClause,
                        whereArgs, null)
                cursor?.let {
                    while (it.moveToNext()) {
                        uniqueNoteGuids.add(Pair(
                                it.getString(it.getColumnIndex("guid")),
                                it.getString(it.getColumnIndex("space_id"))))
                    }
                }
            } catch (e: Exception) {
            } finally {
                cursor?.close()
            }
            it.onNext(uniqueNoteGuids)
            it.onComplete()
        }
    }

    /**
     * Lists the guids of the space's inactive notes and drops notes whose guid is null.
     */
    fun listTrashNoteGuids(spaceId: String?): Observable<List<String>> {
        return listInactiveSpaceNotes(spaceId).map { it.mapNotNull { velviTraNote -> velviTraNote.guid } }
    }

    private fun listInactiveSpaceNotes(spaceId: String?): Observable<List<VelviTraNote>> {
        return listSpaceNotesInSpace(false, spaceId)
    }

    /**
     * Supplies the base DAO with the selection that identifies a single note by guid.
     */
    override val uniqueWhereClause: String
        get() = "guid=?"
}
