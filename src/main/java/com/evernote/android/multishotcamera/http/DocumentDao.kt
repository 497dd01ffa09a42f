/*
 * Room DAO for the documents table. Its list queries return one user's documents in four orders,
 * by share_time or update_time, ascending or descending. Its writes match rows by primary key,
 * delete by guid, set local_save_days for all of a user's documents, and select documents by their
 * dirty value.
 */
package com.evernote.android.multishotcamera.http

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.evernote.android.multishotcamera.database.Document

@Dao
interface DocumentDao {
    /**
     * Newest share_time first; loadAllDocumentsAsc returns the same rows in the reverse order.
     */
    @Query("SELECT * FROM documents where user_id = :userId ORDER BY share_time DESC ")
    fun loadAllDocumentsSync(userId: Int): List<Document>

    @Query("SELECT * FROM documents where user_id = :userId ORDER BY update_time DESC ")
    fun loadAllDocumentsUpdateTimeDesc(userId: Int): List<Document>

    @Query("SELECT * FROM documents where user_id = :userId ORDER BY update_time ASC ")
    fun loadAllDocumentsUpdateTimeAsc(userId: Int): List<Document>

    @Query("SELECT * FROM documents where user_id = :userId ORDER BY share_time ASC ")
    fun loadAllDocumentsAsc(userId: Int): List<Document>


    /**
     * REPLACE overwrites any existing row with the same primary key instead of failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertList(documents: List<Document>)


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(document: Document)


    @Delete
    fun delete(document: Document)

    /**
     * Deletes without loading the row first; a guid with no row deletes nothing.
     */
    @Query("delete from documents where guid = :documentGuid")
    fun deleteDocumentByGuid(documentGuid: String)

    @Delete
    fun deleteList(documents: List<Document>)


    @Query("select * from documents where guid = :documentGuid")
    fun loadDocumentByGuidSync(documentGuid: String): Document?

    @Update
    fun update(document: Document)

    /**
     * Each document is matched by primary key; documents with no row in the table change nothing.
     */
    @Update
    fun update(documents: List<Document>)

    /**
     * 批量更新
     */
    @Query("UPDATE documents SET local_save_days = :localSaveDays where user_id = :userId ")
    fun updateLocalSaveDays(localSaveDays: Int, userId: Int)

    /**
     * 找出所有需要同步的documents
     */
    @Query("SELECT * FROM documents where user_id = :userId AND dirty = :dirty")
    fun loadAllDirty(userId: Int, dirty: Int): List<Document>


}
