package app.velvitra.db

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

object VelviTraMemberSchema {

    /**
     * Creates the cooperation space member table
     *
     * @param db the sqlite database
     */
    @JvmStatic
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase) {
        // Any version from 130 up builds the same layout; 132 only has to pass the guard.
        createTableForVersion(db, "co_space_member", 132)
    }

    /**
     * Creates the cooperation space member table by version
     *
     * @param db the sqlite database
     * @param version the version code
     */
    @Throws(SQLException::class)
    private fun createTableForVersion(db: SQLiteDatabase, tableName: String, version: Int) {
        // Versions below 130 have no migration, so they fail loudly instead of getting a guessed
        // schema.
        if (version < 130) {
            throw RuntimeException("Please write the upgrade routine for version:" + version)
        }

        // With IF NOT EXISTS, a rerun on an existing table does not fail but adds no columns. The
        // composite key allows one row per user and space pair.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                        "user_id VARCHAR," +
                        "space_id VARCHAR," +
                        "avatar_url VARCHAR," +
                        "user_name VARCHAR," +
                        "role INTEGER," +
                        "join_time INTEGER," +
                        "is_active BOOLEAN," +
                        "PRIMARY KEY (user_id, space_id)" +
                        ");"
        )

        db.execSQL(
                "CREATE INDEX IF NOT EXISTS " + tableName +
                        "_user_id" + " ON " + tableName +
                        " (" +
                        "user_id" +
                        ")"
        )

        // This separate index serves queries that filter on space_id alone.
        db.execSQL(
                "CREATE INDEX IF NOT EXISTS " + tableName +
                        "_space_id" + " ON " + tableName +
                        " (" +
                        "space_id" +
                        ")"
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
        // This reuses the create routine, so an upgrade only adds a missing table or index and
        // never alters an existing one.
        createTableForVersion(db, "co_space_member", version)
    }

}
