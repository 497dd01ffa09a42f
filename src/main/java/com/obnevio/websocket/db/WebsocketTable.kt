/*
 * Builds the websocket SQLite table with id, type and data text columns and logs the SQL at INFO
 * before running it. Both wrappers use the default table name, and versions below 128 throw before
 * anything is created.
 */
package com.obnevio.websocket.db

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import org.jetbrains.anko.AnkoLogger

/**
 * websocket 数据表
 */
object WebsocketTable : AnkoLogger {
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase, tableName: String = "websocket", version: Int = 132) {
        val sql: String
        // Version 127 throws, while 128, 132 and any higher version all get the same schema.
        if (version < 128)
            throw RuntimeException("Please write the upgrade routine for version:" + version)
        else
            sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (id VARCHAR (36) NOT NULL PRIMARY KEY, type VARCHAR (36) DEFAULT ('')," +
                    " data  VARCHAR (4096) DEFAULT (''));"
        val tag = loggerTag
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, sql)
        }
        // IF NOT EXISTS leaves an existing table as it is.
        db.execSQL(sql)
    }

    @Throws(SQLException::class)
    fun createTableForVersion(db: SQLiteDatabase, version: Int) {
        WebsocketTable.createTable(db, version = version)
    }

    @Throws(SQLException::class)
    fun createDefaultTable(db: SQLiteDatabase) {
        WebsocketTable.createTable(db)
    }
}
