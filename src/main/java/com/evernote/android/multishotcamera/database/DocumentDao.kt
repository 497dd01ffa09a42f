/*
 * Declares the Room queries over the documents table. The LiveData variants re-emit whenever the
 * table changes, while the Sync variants return once on the calling thread. Inserts replace any
 * row with a conflicting key, and update writes an existing row back by its primary key.
 */
package com.evernote.android.multishotcamera.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface DocumentDao {
    @Query ("SELECT * FROM documents")
    fun loadAllDocuments (): LiveData<List<Document>>

    /**
     * Orders by share_time, newest first. The LiveData variant above has no ORDER BY, so its rows
     * come in whatever order SQLite returns.
     */
    @Query ("SELECT * FROM documents ORDER BY share_time DESC ")
    fun loadAllDocumentsSync (): List<Document>

    @Query ("SELECT * FROM documents WHERE title LIKE :title")
    fun loadDocumentByTitle (title: String): Document

    @Query ("select * from documents where guid = :documentGuid")
    fun loadDocumentByGuid (documentGuid: String): LiveData<Document>

    @Query ("select * from documents where guid = :documentGuid")
    fun loadDocumentByGuidSync (documentGuid: String): Document?

    @Query ("SELECT * FROM documents WHERE guid IN (:documentGuids)")
    fun loadDocuments (vararg documentGuids: String): LiveData<List<Document>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert (document: Document)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertList (documents: List<Document>)

    @Delete
    fun deleteList (document: List<Document?>)

    @Delete
    fun delete (document: Document?)

    @Query("DELETE FROM documents")
    fun deleteAll()

    @Update
    fun update (document: Document?)

    /**
     * There is no WHERE clause, so every document row receives the same value.
     */
    @Query (value = "UPDATE documents SET local_save_days = :localSaveDays")
    fun updateLocalSaveDays (localSaveDays: Int)

}
