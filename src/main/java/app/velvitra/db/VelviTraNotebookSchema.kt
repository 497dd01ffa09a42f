/*
 * Creates the co_space_notebook SQLite table and an index on its space_id column. createTable and
 * upgrade both go through one private builder. createTable always passes 132, and upgrade passes
 * the caller's version. Any version that passes the check produces the same table and index.
 */
package app.velvitra.db

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

object VelviTraNotebookSchema {

    @JvmStatic
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase) {
        createTableForVersion(db, "co_space_notebook", 132)
    }

    @Throws(SQLException::class)
    private fun createTableForVersion(db: SQLiteDatabase, tableName: String, version: Int) {
        // Versions below 130 have no routine and throw a RuntimeException before any SQL runs. For
        // example, upgrade(db, 129) throws, while upgrade(db, 130) runs the same statements as
        // createTable.
        if (version < 130) {
            throw RuntimeException("Please write the upgrade routine for version:" + version)
        }

        // IF NOT EXISTS on both the table and the index means a repeated call leaves an existing
        // table and its rows untouched.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                        ("guid VARCHAR PRIMARY KEY NOT NULL," +
                                "name VARCHAR," +
                                "space_id VARCHAR," +
                                "create_user_id VARCHAR," +
                                "update_user_id VARCHAR," +
                                "create_time INTEGER," +
                                "update_time INTEGER," +
                                "has_outer INTEGER," +
                                "is_active INTEGER" +
                                ");")
        )

        db.execSQL(
                "CREATE INDEX IF NOT EXISTS " + tableName +
                        "_space_id" + " ON " + tableName +
                        " (" +
                        "space_id" +
                        ")"
        )
    }

    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(db: SQLiteDatabase, version: Int) {
        createTableForVersion(db, "co_space_notebook", version)
    }

}
