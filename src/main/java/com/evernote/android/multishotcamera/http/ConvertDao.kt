/*
 * Room DAO for the converts table: it reads one user's rows, looks rows up by guid, and inserts,
 * updates and deletes them, with Room generating the implementation that
 * MagicDatabase.convertDao() returns.
 */
package com.evernote.android.multishotcamera.http

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.evernote.android.multishotcamera.database.Convert

@Dao
interface ConvertDao {


    /**
     * 通过userid，查询自己创建的convert
     */
    @Query("SELECT * FROM converts where user_id = :userId ORDER BY from_local DESC, create_time DESC")
    fun loadConvertsByUseridSync(userId: Int): List<Convert>



    /**
     * LIKE with no wildcard in the argument matches the whole guid, ignoring ASCII case in SQLite,
     * and Room returns null when no row matches.
     */
    @Query("SELECT * FROM converts where guid LIKE :guid")
    fun loadConvertsByGuidSync(guid: String): Convert?


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertList(converts: List<Convert>)


    /**
     * REPLACE removes any row with the same primary key before inserting, so inserting an existing
     * guid overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(convert: Convert)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(convert: Convert)

    @Delete
    fun delete(convert: Convert)


    @Query("SELECT * FROM converts where user_id = :userId")
    fun loadAllConverts(userId: Int): List<Convert>

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(converts: List<Convert>)

}
