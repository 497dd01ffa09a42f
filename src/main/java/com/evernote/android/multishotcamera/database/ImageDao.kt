/*
 * Declares the Room queries for images, which link to a document through document_guid and are
 * ordered within it by position. Deleting by guid removes all of a document's images in one
 * statement.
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
interface ImageDao {
    @Query ("SELECT * FROM images")
    fun loadAllImages (): LiveData<List<Image?>?>?

    @Query ("SELECT * FROM images where document_guid LIKE :documentGuid ORDER BY position")
    /**
     * With a plain guid, LIKE works as an equality test, except that SQLite compares ASCII letters
     * case-insensitively.
     */
    fun loadImagesByDocumentGuidSync (documentGuid: String): List<Image>

    @Query ("SELECT * FROM images where document_guid LIKE :documentGuid ORDER BY position")
    fun loadImagesByDocumentGuid (documentGuid: String): LiveData<List<Image>>?

    @Query("DELETE FROM images where document_guid LIKE :documentGuid")
    fun deleteImageInDoc(documentGuid: String)

    @Update
    fun update (image: Image?)

    @Update
    fun update (images: List<Image>?)

    /**
     * REPLACE deletes an existing row with the same primary key before inserting, so inserting an
     * image again overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(image: Image?)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertList (images: List<Image>)

    @Delete
    fun deleteList (images: List<Image>)

    @Delete
    fun delete (image: Image?)

    @Query("DELETE FROM images")
    fun deleteAll()
}
