/*
 * Rebuilds the notebooks table of an Android SQLite database for a given schema version, or
 * creates it at version 132 on a fresh install. An upgrade builds a copy named notebooks_new with
 * the layout picked by the version, fills it from the current notebooks table with an INSERT ...
 * SELECT that supplies values for newly added columns, then drops the old table and renames the
 * copy into its place. Triggers and the name index are attached after the rename, so they bind to
 * the final table; both are skipped below version 118. Each version-dispatching method throws a
 * RuntimeException for a version it has no case for.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class NotebooksTableUpgrade {
    /**
     * Fresh-install path: builds the latest layout directly under its final name, so no rows are
     * migrated; version 132 falls into the >= 130 branch and passes the >= 118 checks for triggers
     * and index.
     */
    public static void createTable(SQLiteDatabase db) throws SQLException {
        final int version = 132;
        final String tableName = "notebooks";
        createTable(db, tableName, version);
        NotebooksTableUpgrade.addTriggers(db, version);
        NotebooksTableUpgrade.createIndices(db, version);
    }

    /**
     * Runs the CREATE TABLE for the layout selected by oldVersion; the ranged checks come first,
     * so 130 and above get is_cooperation_space, 123 to 129 get the layout ending in
     * service_updated, and lower versions must match one of the exact values or throw. Column
     * order here must line up with the SELECT lists in migrateRows, because those inserts name no
     * target columns. IF NOT EXISTS leaves an existing table of that name untouched, whatever its
     * columns.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int oldVersion) throws SQLException {
        if (oldVersion >= 130) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "guid VARCHAR(36) PRIMARY KEY," + "name VARCHAR(100)," + "usn INTEGER NOT NULL," + "dirty INTEGER NOT NULL," + "stack VARCHAR(100)," + "offline INTEGER NOT NULL," + "published INTEGER NOT NULL," + "published_uri TEXT," + "published_description TEXT," + "shared_notebook_ids TEXT," + "note_count INTEGER DEFAULT 0," + "nb_order INTEGER DEFAULT 0," + "deleted INTEGER NOT NULL DEFAULT 0," + "size INTEGER NOT NULL DEFAULT 0," + "downloaded INTEGER DEFAULT 0, " + "name_string_group TEXT, " + "name_num_val INTEGER DEFAULT 0, " + "stack_string_group TEXT, " + "stack_num_val INTEGER DEFAULT 0, " + "service_created INTEGER DEFAULT 0, " + "service_updated INTEGER DEFAULT 0," + "is_cooperation_space INTEGER DEFAULT 0" + " );");
        } else if (oldVersion >= 123) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "guid VARCHAR(36) PRIMARY KEY," + "name VARCHAR(100)," + "usn INTEGER NOT NULL," + "dirty INTEGER NOT NULL," + "stack VARCHAR(100)," + "offline INTEGER NOT NULL," + "published INTEGER NOT NULL," + "published_uri TEXT," + "published_description TEXT," + "shared_notebook_ids TEXT," + "note_count INTEGER DEFAULT 0," + "nb_order INTEGER DEFAULT 0," + "deleted INTEGER NOT NULL DEFAULT 0," + "size INTEGER NOT NULL DEFAULT 0," + "downloaded INTEGER DEFAULT 0, " + "name_string_group TEXT, " + "name_num_val INTEGER DEFAULT 0, " + "stack_string_group TEXT, " + "stack_num_val INTEGER DEFAULT 0, " + "service_created INTEGER DEFAULT 0, " + "service_updated INTEGER DEFAULT 0" + " );");
        } else if (oldVersion == 89) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "guid VARCHAR(36) PRIMARY KEY," + "name VARCHAR(100)," + "usn INTEGER NOT NULL," + "dirty INTEGER NOT NULL," + "stack VARCHAR(100)," + "offline INTEGER NOT NULL," + "published INTEGER NOT NULL," + "published_uri TEXT," + "published_description TEXT," + "shared_notebook_ids TEXT," + "note_count INTEGER DEFAULT 0," + "nb_order INTEGER DEFAULT 0);");
        } else if (oldVersion == 96) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "guid VARCHAR(36) PRIMARY KEY," + "name VARCHAR(100)," + "usn INTEGER NOT NULL," + "dirty INTEGER NOT NULL," + "stack VARCHAR(100)," + "offline INTEGER NOT NULL," + "published INTEGER NOT NULL," + "published_uri TEXT," + "published_description TEXT," + "shared_notebook_ids TEXT," + "note_count INTEGER DEFAULT 0," + "nb_order INTEGER DEFAULT 0," + "deleted INTEGER NOT NULL DEFAULT 0);");
        } else if (oldVersion == 111) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "guid VARCHAR(36) PRIMARY KEY," + "name VARCHAR(100)," + "usn INTEGER NOT NULL," + "dirty INTEGER NOT NULL," + "stack VARCHAR(100)," + "offline INTEGER NOT NULL," + "published INTEGER NOT NULL," + "published_uri TEXT," + "published_description TEXT," + "shared_notebook_ids TEXT," + "note_count INTEGER DEFAULT 0," + "nb_order INTEGER DEFAULT 0," + "deleted INTEGER NOT NULL DEFAULT 0," + "size INTEGER NOT NULL DEFAULT 0 " + " );");
        } else if (oldVersion == 112) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "guid VARCHAR(36) PRIMARY KEY," + "name VARCHAR(100)," + "usn INTEGER NOT NULL," + "dirty INTEGER NOT NULL," + "stack VARCHAR(100)," + "offline INTEGER NOT NULL," + "published INTEGER NOT NULL," + "published_uri TEXT," + "published_description TEXT," + "shared_notebook_ids TEXT," + "note_count INTEGER DEFAULT 0," + "nb_order INTEGER DEFAULT 0," + "deleted INTEGER NOT NULL DEFAULT 0," + "size INTEGER NOT NULL DEFAULT 0," + "downloaded INTEGER DEFAULT 0 " + " );");
        } else if (oldVersion == 118) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "guid VARCHAR(36) PRIMARY KEY," + "name VARCHAR(100)," + "usn INTEGER NOT NULL," + "dirty INTEGER NOT NULL," + "stack VARCHAR(100)," + "offline INTEGER NOT NULL," + "published INTEGER NOT NULL," + "published_uri TEXT," + "published_description TEXT," + "shared_notebook_ids TEXT," + "note_count INTEGER DEFAULT 0," + "nb_order INTEGER DEFAULT 0," + "deleted INTEGER NOT NULL DEFAULT 0," + "size INTEGER NOT NULL DEFAULT 0," + "downloaded INTEGER DEFAULT 0, " + "name_string_group TEXT, " + "name_num_val INTEGER DEFAULT 0," + "stack_string_group TEXT, " + "stack_num_val INTEGER DEFAULT 0" + " );");
        } else if (oldVersion == 122) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "guid VARCHAR(36) PRIMARY KEY," + "name VARCHAR(100)," + "usn INTEGER NOT NULL," + "dirty INTEGER NOT NULL," + "stack VARCHAR(100)," + "offline INTEGER NOT NULL," + "published INTEGER NOT NULL," + "published_uri TEXT," + "published_description TEXT," + "shared_notebook_ids TEXT," + "note_count INTEGER DEFAULT 0," + "nb_order INTEGER DEFAULT 0," + "deleted INTEGER NOT NULL DEFAULT 0," + "size INTEGER NOT NULL DEFAULT 0," + "downloaded INTEGER DEFAULT 0, " + "name_string_group TEXT, " + "name_num_val INTEGER DEFAULT 0, " + "stack_string_group TEXT, " + "stack_num_val INTEGER DEFAULT 0, " + "service_created INTEGER DEFAULT 0, " + "service_updated INTEGER DEFAULT 0" + " );");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }

    /**
     * Copies every row of the current notebooks table into tableName by column position, appending
     * constant values for the columns the target layout adds; for example at 111 the 13 existing
     * columns are followed by 0 AS size to fill the 14-column layout. Only the listed versions
     * have a case; any other throws.
     */
    private static void migrateRows(SQLiteDatabase db, String tableName, int oldVersion) {
        // note_count is recomputed rather than copied: for each notebook the subquery counts notes
        // rows with that notebook_guid and is_active=1, and nb_order starts at 0.
        if (oldVersion == 89) {
            db.execSQL("INSERT INTO " + tableName + " SELECT guid, name, usn , dirty, stack, offline, published, published_uri, published_description, shared_notebook_ids, (SELECT COUNT(*) FROM notes WHERE notes.notebook_guid=notebooks.guid AND notes.is_active=1)  AS note_count,0 AS nb_order FROM notebooks");
        } else if (oldVersion == 96) {
            // Also recounts active notes per notebook, keeps nb_order, and marks every copied
            // notebook as not deleted.
            db.execSQL("INSERT INTO " + tableName + " SELECT guid, name, usn , dirty, stack, offline, published, published_uri, published_description, shared_notebook_ids, (SELECT COUNT(*) FROM notes WHERE notes.notebook_guid=notebooks.guid AND notes.is_active=1)  AS note_count,nb_order, 0 AS deleted FROM notebooks");
        } else if (oldVersion == 111) {
            db.execSQL("INSERT INTO " + tableName + " SELECT guid, name, usn , dirty, stack, offline, published, published_uri, published_description, shared_notebook_ids, note_count, nb_order, deleted, 0 AS size FROM notebooks");
        } else if (oldVersion == 112) {
            db.execSQL("INSERT INTO " + tableName + " SELECT guid, name, usn , dirty, stack, offline, published, published_uri, published_description, shared_notebook_ids, note_count, nb_order, deleted, size, 0 AS downloaded FROM notebooks");
        } else if (oldVersion == 118) {
            // The four sort-helper columns go in as NULL and 0 and are then derived by the updates
            // below, because the old layout has no values for them.
            db.execSQL("INSERT INTO " + tableName + " SELECT guid, name, usn , dirty, stack, offline, published, published_uri, published_description, shared_notebook_ids, note_count, nb_order, deleted, size, downloaded,  NULL AS name_string_group,  0 AS name_num_val,  NULL AS stack_string_group,  0 AS stack_num_val FROM notebooks");
            // Looks up the group for the first character of name in string_grouping_lookup; a
            // first character with no row there yields NULL.
            db.execSQL("UPDATE " + tableName + " SET name_string_group= ( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(name, 1, 1) )");
            // Fallback for characters missing from the lookup: the upper-cased first character, so
            // "travel" with no lookup row gets group "T".
            db.execSQL("UPDATE " + tableName + " SET name_string_group=UPPER(substr(name, 1, 1)) WHERE name_string_group IS NULL ");
            // SQLite converts text to its leading numeric prefix when multiplying, so a name "12
            // Trips" gives 12 and "Travel" gives 0.
            db.execSQL(" UPDATE " + tableName + " SET name_num_val=name * 1");
            // Same three derivations for stack; a NULL stack leaves both its group and its numeric
            // value NULL.
            db.execSQL("UPDATE " + tableName + " SET stack_string_group= ( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(stack, 1, 1) )");
            db.execSQL("UPDATE " + tableName + " SET stack_string_group=UPPER(substr(stack, 1, 1)) WHERE stack_string_group IS NULL ");
            db.execSQL(" UPDATE " + tableName + " SET stack_num_val=stack * 1");
        } else if (oldVersion == 122) {
            // Existing sort-helper values carry over; service_created and service_updated start at
            // 0.
            db.execSQL("INSERT INTO " + tableName + " SELECT guid, name, usn , dirty, stack, offline, published, published_uri, published_description, shared_notebook_ids, note_count, nb_order, deleted, size, downloaded, name_string_group, name_num_val, stack_string_group, stack_num_val, 0 AS service_created, 0 AS service_updated FROM notebooks");
        } else if (oldVersion == 130) {
            // Copies all 21 existing columns and sets is_cooperation_space to 0 for every row.
            db.execSQL("INSERT INTO " + tableName + " SELECT guid, name, usn , dirty, stack, offline, published, published_uri, published_description, shared_notebook_ids, note_count, nb_order, deleted, size, downloaded, name_string_group, name_num_val, stack_string_group, stack_num_val, service_created, service_updated, 0 AS is_cooperation_space FROM notebooks");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }

    /**
     * The copy is created and filled before the original is dropped, so a version that createTable
     * or migrateRows rejects throws before any DROP; triggers and the index are added last because
     * DROP TABLE removes those attached to the old table.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        String tableName = "notebooks";
        String oldTableName = tableName + "_new";
        createTable(db, oldTableName, oldVersion);
        // Empties the copy in case notebooks_new already exists from an earlier attempt, since
        // CREATE TABLE IF NOT EXISTS would keep it with its rows.
        db.execSQL("DELETE FROM " + oldTableName + ";");
        migrateRows(db, oldTableName, oldVersion);
        db.execSQL("DROP TABLE " + tableName);
        db.execSQL("ALTER TABLE " + oldTableName + " RENAME TO " + tableName);
        // The trigger bodies refer to notebooks by name, so they are created only once the copy
        // carries that name.
        addTriggers(db, oldVersion);
        createIndices(db, oldVersion);
    }

    /**
     * For version 118 and above, installs an AFTER INSERT trigger and an AFTER UPDATE OF name
     * trigger on notebooks that run one shared action for the affected row: derive the name and
     * stack groups from string_grouping_lookup with the upper-cased first character as fallback,
     * and set the numeric values by multiplying by 1. The update trigger fires only when name is
     * in the UPDATE's column list, so changing stack alone doesn't refresh the stack fields; the
     * action never sets name, so it doesn't re-fire itself.
     */
    private static void addTriggers(SQLiteDatabase db, int version) {
        String tableName = "notebooks";
        String triggerName = tableName + "_insert_name_string_group";
        String triggerAction = " UPDATE notebooks SET name_string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.name, 1, 1)) WHERE notebooks.guid = NEW.guid; UPDATE notebooks SET name_string_group=UPPER(substr(NEW.name, 1, 1)) WHERE notebooks.guid = NEW.guid AND name_string_group IS NULL; UPDATE notebooks SET name_num_val=NEW.name * 1 WHERE notebooks.guid = NEW.guid; UPDATE notebooks SET stack_num_val=NEW.stack * 1 WHERE notebooks.guid = NEW.guid; UPDATE notebooks SET stack_string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.stack, 1, 1)) WHERE notebooks.guid = NEW.guid; UPDATE notebooks SET stack_string_group=UPPER(substr(NEW.stack, 1, 1)) WHERE notebooks.guid = NEW.guid AND stack_string_group IS NULL;";
        if (version >= 118) {
            // CREATE TRIGGER here has no IF NOT EXISTS, so any trigger of that name is dropped
            // first and the body replaced.
            db.execSQL("DROP TRIGGER IF EXISTS " + triggerName);
            db.execSQL("CREATE TRIGGER " + triggerName + " AFTER INSERT ON " + tableName + " FOR EACH ROW BEGIN " + triggerAction + " END;");
            // Reassigned to the same text as the insert trigger's action.
            triggerAction = " UPDATE notebooks SET name_string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.name, 1, 1)) WHERE notebooks.guid = NEW.guid; UPDATE notebooks SET name_string_group=UPPER(substr(NEW.name, 1, 1)) WHERE notebooks.guid = NEW.guid AND name_string_group IS NULL; UPDATE notebooks SET name_num_val=NEW.name * 1 WHERE notebooks.guid = NEW.guid; UPDATE notebooks SET stack_num_val=NEW.stack * 1 WHERE notebooks.guid = NEW.guid; UPDATE notebooks SET stack_string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.stack, 1, 1)) WHERE notebooks.guid = NEW.guid; UPDATE notebooks SET stack_string_group=UPPER(substr(NEW.stack, 1, 1)) WHERE notebooks.guid = NEW.guid AND stack_string_group IS NULL;";
            tableName = "notebooks";
            triggerName = tableName + "_update_name_string_group";
            db.execSQL("DROP TRIGGER IF EXISTS " + triggerName);
            db.execSQL("CREATE TRIGGER " + triggerName + " AFTER UPDATE OF " + "name" + " ON " + tableName + " FOR EACH ROW BEGIN " + triggerAction + " END;");
        }
    }

    /**
     * For version 118 and above, rebuilds the notebooks_name index keyed by name group, numeric
     * value, then name under Android's LOCALIZED and UNICODE collations, so a query ordering
     * notebooks by those same keys can read them in index order. Dropping first replaces an index
     * whose definition may differ, which CREATE INDEX IF NOT EXISTS alone would keep.
     */
    private static void createIndices(SQLiteDatabase db, int version) {
        if (version >= 118) {
            String tableName = "notebooks";
            String indexName = tableName + "_name";
            db.execSQL("DROP INDEX IF EXISTS " + indexName);
            db.execSQL("CREATE INDEX IF NOT EXISTS " + indexName + " ON " + tableName + " (" + "name_string_group" + " COLLATE LOCALIZED ASC, name_num_val ASC, " + "name" + " COLLATE LOCALIZED ASC, " + "name" + " COLLATE UNICODE ASC);");
        }
    }
}
