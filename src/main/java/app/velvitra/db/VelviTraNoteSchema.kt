package app.velvitra.db

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

object VelviTraNoteSchema {

    /**
     * Creates the cooperation space note table
     *
     * @param db the sqlite database
     */
    @JvmStatic
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase) {
        // Any version from 130 up builds the same layout; 132 only has to pass the guard.
        createTableForVersion(db, "co_space_note", 132)
    }

    /**
     * Creates the cooperation space note table by version
     *
     * @param db the sqlite database
     * @param version the version code
     */
    @Throws(SQLException::class)
    private fun createTableForVersion(db: SQLiteDatabase, tableName: String, version: Int) {
        // Versions below 130 have no migration, so they fail loudly.
        if (version < 130) {
            throw RuntimeException("Please write the upgrade routine for version:" + version)
        }

        // With IF NOT EXISTS, a rerun on upgrade does not fail, and an existing table keeps its
        // old columns. No index is created for this table.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                        ("guid VARCHAR PRIMARY KEY NOT NULL, " +
                                "space_notebook_guid VARCHAR," +
                                "space_id VARCHAR," +
                                "has_outer_user INTEGER," +
                                "outer_user_count INTEGER," +
                                "is_active INTEGER" +
                                ");")
        )
    }

    /**
     * Upgrades the schema to the specified version.
     *
     * @throws RuntimeException if you need to upgrade, just write the routine.
     */
    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(db: SQLiteDatabase, version: Int) {
        // This reuses the create routine, so an upgrade never alters an existing table.
        createTableForVersion(db, "co_space_note", version)
    }

}
