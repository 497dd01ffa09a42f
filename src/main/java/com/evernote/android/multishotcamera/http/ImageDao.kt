/*
 * Room DAO for the images table. It finds images by their own guid, by their document's guid
 * (ordered by position), or by their raw or colored guid. It inserts, updates and deletes images
 * singly, in lists, or all images of one document at once.
 */
package com.evernote.android.multishotcamera.http

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.evernote.android.multishotcamera.database.Image

@Dao
interface ImageDao {

    /**
     * 使用此方法来返回所有和DocumentGuid匹配的图片（位置按照预览来）
     */
    @Query("SELECT * FROM images where document_guid LIKE :documentGuid ORDER BY position")
    fun loadImagesByDocumentGuidSync(documentGuid: String): List<Image>

    /**
     * Returns a list even for one guid. LIKE without wildcards matches the whole value, ignoring
     * ASCII case, and any % or _ in the argument acts as a wildcard.
     */
    @Query("SELECT * FROM images where guid LIKE :guid")
    fun loadImageByGuid(guid: String): List<Image>


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(image: Image)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertList(images: List<Image>)

    @Update
    fun update(image: Image)

    @Update
    fun update(images: List<Image>)

    @Delete
    fun delete(image: Image)

    /**
     * Removes all images of one document in a single statement, using the same LIKE matching as
     * the lookups.
     */
    @Query("DELETE FROM images where document_guid LIKE :documentGuid")
    fun deleteImageInDoc(documentGuid: String)


    @Delete
    fun deleteList(images: List<Image>)

    @Query("SELECT * FROM images where document_guid LIKE :documentGuid ORDER BY position LIMIT 1")
    fun loadFirstImagesByDocumentGuid(documentGuid: String): List<Image>


    @Query("SELECT * FROM images where colored_guid LIKE :coloredGuid")
    fun loadImageByColoredGuid(coloredGuid: String): List<Image>

    @Query("SELECT * FROM images where raw_guid LIKE :rawGuid")
    fun loadImageByRawGuid(rawGuid: String): List<Image>
}
