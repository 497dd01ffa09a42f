/*
 * Creates the co_space SQLite table and indexes on owner_user_id and update_user_id. createTable
 * uses a fixed version of 132, and upgrade forwards the caller's version. Both reach one private
 * builder that checks the version, logs a message and then runs the statements. Every version of
 * 130 or above yields the same schema. All statements use IF NOT EXISTS, so running them against a
 * table that is already present changes nothing.
 */
package app.velvitra.db

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import java.util.logging.Logger

object VelviTraSchema {
    /**
     * The logger is named after the object's simple class name and is used only for the info
     * message before the table is created.
     */
    private val logger = Logger.getLogger(VelviTraSchema::class.java.simpleName)

    @JvmStatic
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase) {
        createTableForVersion(db, "co_space", 132)
    }

    @Throws(SQLException::class)
    private fun createTableForVersion(db: SQLiteDatabase, tableName: String, version: Int) {
        // Anything below 130 is rejected with a RuntimeException before logging or SQL. For
        // example, upgrade(db, 120) fails with no side effects.
        if (version < 130) {
            throw RuntimeException("Please write the upgrade routine for version:" + version)
        }
        logger.info("Create cooperation space table.")
        db.execSQL("CREATE TABLE IF NOT EXISTS $tableName (" +
                        ("guid VARCHAR PRIMARY KEY NOT NULL," +
                                "name VARCHAR," +
                                "join_permission INTEGER," +
                                "owner_user_id VARCHAR," +
                                "owner_user_name VARCHAR," +
                                "update_user_id VARCHAR," +
                                "update_user_name VARCHAR," +
                                "create_time INTEGER," +
                                "update_time VARCHAR," +
                                "is_sharing INTEGER," +
                                "note_count INTEGER," +
                                "notebook_count INTEGER," +
                                "member_count INTEGER," +
                                "is_active INTEGER," +
                                "shardId VARCHAR" +
                                ");")
        )

        db.execSQL("CREATE INDEX IF NOT EXISTS co_space_owner_user_id ON co_space (owner_user_id)")
        db.execSQL("CREATE INDEX IF NOT EXISTS co_space_update_user_id ON co_space (update_user_id)")
    }

    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(db: SQLiteDatabase, version: Int) {
        createTableForVersion(db, "co_space", version)
    }

}
