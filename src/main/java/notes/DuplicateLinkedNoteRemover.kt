package notes

import android.database.sqlite.SQLiteDatabase

import database.cursor.CursorMapper
import database.cursor.CursorReader

import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

/**
 * Cleans up the database to remove duplicate linked notes.
 *
 * The logic is implemented so:
 *
 * - A linked note is considered duplicated, if a note with the same guid exists in the notes table, that note's
 *   notebook exists in the notebooks table, and the linked note's notebook_guid equals its linked_notebook_guid.
 * - The linked note will be deleted
 */
class DuplicateLinkedNoteRemover {
    /**
     * The deletion is wrapped in Completable.r rather than run directly in this call.
     */
    fun removeDuplicateLinkedNotes(db: SQLiteDatabase): Completable =
        Completable.fromAction { this.deleteDuplicateLinkedNotes(db) }
            .subscribeOn(Schedulers.io())
            .onErrorComplete()

    private fun deleteDuplicateLinkedNotes(db: SQLiteDatabase) {
        db.beginTransaction()

        // The query and delete share one transaction. endTransaction in finally rolls back if
        // anything throws before setTransactionSuccessful.
        try {
            // An empty guid list skips the delete, since reduce throws on an empty list.
            queryDuplicateNoteGuids(db)
                .takeIf { it.isNotEmpty() }
                ?.also { guids ->
                    guids
                        .map { "'$it'" }
                        .reduce { acc, s -> "$acc, $s" }
                        .also {
                            db.delete(
                                "linked_notes",
                                "guid IN ($it)",
                                arrayOf()
                            )
                        }
                }

            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Returns the guids in notes that also have a linked_notes row whose notebook_guid equals its
     * linked_notebook_guid, and whose own notebook exists in notebooks.
     */
    private fun queryDuplicateNoteGuids(db: SQLiteDatabase): List<String> =
        db.rawQuery(
            """
                SELECT A.guid FROM notes A
                WHERE A.guid IN (
                    SELECT B.guid FROM linked_notes B
                    WHERE A.guid = B.guid
                    AND B.notebook_guid = B.linked_notebook_guid
                )
                AND A.notebook_guid IN (
                    SELECT C.guid FROM notebooks C
                );
            """.trimIndent(),
            arrayOf()
        ).use {
            CursorReader.of(it).toList(CursorMapper.STRING_MAPPER)
        }
}
