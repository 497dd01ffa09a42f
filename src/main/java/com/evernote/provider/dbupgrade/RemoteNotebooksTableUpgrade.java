/*
 * Creates and migrates the SQLite table of remote notebook records, one schema step per upgrade
 * call. createTable(db) builds the newest schema under remote_notebooks, then installs its
 * triggers and indexes. upgrade builds a copy named with a "_new" suffix, using the schema the
 * private createTable keys by oldVersion. It then fills the copy with the matching INSERT ...
 * SELECT from migrateRows, drops the old table, renames the copy into place and adds triggers and
 * indexes, which exist only for keys 118 and up. The step at 122 also moves the data from
 * linked_notebooks to remote_notebooks, and a version with no branch throws RuntimeException.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class RemoteNotebooksTableUpgrade {

   /**
    * Table name that createTable(db) creates, and the name every upgrade at or above 122 ends
    * with; the step at 122 is where rows first move into it.
    */
   public static final String TABLE_NAME_VERSION_8_0          = "remote_notebooks";
   /**
    * Table name used by every upgrade below 122, and the source table read by the step at 122.
    */
   public static final String TABLE_NAME_VERSION_PRE_8_0      = "linked_notebooks";

   // ------- trigger ------- //
   private static void addTriggers(SQLiteDatabase db, int newVersion, String tableName) {
      // Installs two triggers that keep the derived sort columns (name_string_group, name_num_val,
      // stack_string_group, stack_num_val) in line with share_name and stack after a row is
      // inserted or its share_name is written. Below 118 the table has none of these columns, so
      // nothing is created. It has to run once the table has its final name, because each trigger
      // is bound to the table name given here.
      if (newVersion >= 118) {

         // Body shared by both triggers: six UPDATEs keyed by NEW.guid, so only the row that fired
         // changes. Each group column first takes group_char from string_grouping_lookup for the
         // first character. When no lookup row matches, the subquery yields NULL, and the next
         // UPDATE falls back to the upper-cased first character, so "recipes" gives "R". The num
         // columns use SQLite's text-to-number coercion through "* 1": "42 Recipes" gives 42 and
         // "Recipes" gives 0. None of these UPDATEs set share_name, so they don't fire the update
         // trigger again.
         String updateOrderByFieldsViews = ""
               + " UPDATE " + tableName
               + " SET name_string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.share_name, 1, 1)) WHERE " + tableName + ".guid = NEW.guid;"
               + " UPDATE " + tableName
               + " SET name_string_group=UPPER(substr(NEW.share_name, 1, 1)) WHERE " + tableName + ".guid = NEW.guid AND name_string_group IS NULL;"
               + " UPDATE " + tableName
               + " SET name_num_val=NEW.share_name * 1 WHERE " + tableName + ".guid = NEW.guid;"

               + " UPDATE " + tableName
               + " SET stack_num_val=NEW.stack * 1 WHERE " + tableName + ".guid = NEW.guid;"

               + " UPDATE " + tableName
               + " SET stack_string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.stack, 1, 1)) WHERE " + tableName + ".guid = NEW.guid;"
               + " UPDATE " + tableName
               + " SET stack_string_group=UPPER(substr(NEW.stack, 1, 1)) WHERE " + tableName + ".guid = NEW.guid AND stack_string_group IS NULL;"
               ;


         // CREATE TRIGGER here has no IF NOT EXISTS, so the old trigger of this name (for example
         // remote_notebooks_insert_name_string_group) is dropped first; otherwise a second run
         // would fail.
         String insertTrigger = tableName + "_insert_name_string_group";
         db.execSQL("DROP TRIGGER IF EXISTS " + insertTrigger);
         db.execSQL("CREATE TRIGGER " + insertTrigger + " AFTER INSERT"
               + " ON " + tableName
               + " FOR EACH ROW BEGIN "
               + updateOrderByFieldsViews
               + " END;");

         // Fires only when an UPDATE's SET list names share_name, even if the value is unchanged.
         // A change to stack alone leaves the stack sort columns as they were until share_name is
         // next written.
         String updateTrigger = tableName + "_update_name_string_group";
         db.execSQL("DROP TRIGGER IF EXISTS " + updateTrigger);
         db.execSQL("CREATE TRIGGER " + updateTrigger + " AFTER UPDATE OF share_name"
               + " ON " + tableName
               + " FOR EACH ROW BEGIN "
               + updateOrderByFieldsViews
               + " END;");
      }
   }

   // ------- index ------- //
   private static void createIndices(SQLiteDatabase ldb, int version, String tableName) {
      // For versions 118 and up, builds an index on notebook_guid and a composite index for the
      // localized name order. Below 118 nothing is made here, and the private createTable builds
      // the notebook_guid index itself for keys 89 through 112. Each index is dropped before being
      // created, so a same-named index with an older column list is replaced rather than kept by
      // IF NOT EXISTS.
      if (version >= 118) {
         String guidField = "notebook_guid";
         // Index name comes from the table name, e.g. "remote_notebooks_notebook_guid".
         String guidIndex = tableName + "_" + guidField;
         ldb.execSQL("DROP INDEX IF EXISTS " + guidIndex);
         ldb.execSQL("CREATE INDEX IF NOT EXISTS " + guidIndex + " ON " + tableName + " (" + guidField + ");");

         // Column order and collations define the sort: first the grouping character, then the
         // numeric prefix, then the name under Android's locale-aware LOCALIZED collation, with
         // UNICODE as the last tie-break. A query whose ORDER BY lists the same columns and
         // collations in this order can read rows from the index instead of sorting them.
         String localizedSortIndexFields = ""
               + "name_string_group" + " COLLATE LOCALIZED ASC, "
               + "name_num_val" + " ASC, "
               + "share_name" + " COLLATE LOCALIZED ASC, "
               + "share_name" + " COLLATE UNICODE ASC";
         // Named after the table plus share_name, e.g. "remote_notebooks_share_name".
         String localizedSortIndex = tableName + "_" + "share_name";
         ldb.execSQL("DROP INDEX IF EXISTS " + localizedSortIndex);
         ldb.execSQL("CREATE INDEX IF NOT EXISTS " + localizedSortIndex + " ON " + tableName + " (" + localizedSortIndexFields + ");");
      }
   }

    // create
   public static void createTable(SQLiteDatabase db) throws SQLException {
      // Builds a new table at the newest schema; key 132 has the same columns as key 123, the
      // result of the last listed step. With CREATE TABLE IF NOT EXISTS, an existing
      // remote_notebooks keeps its columns and rows, while its triggers and indexes are still
      // dropped and rebuilt. The 132 passed to the helpers only has to clear their 118 threshold.
      createTable(db, TABLE_NAME_VERSION_8_0, 132);
      addTriggers(db, 132, TABLE_NAME_VERSION_8_0);
      createIndices(db, 132, TABLE_NAME_VERSION_8_0);
   }

   // upgrade
   public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
      // Rebuilds the table for a single step by copy-and-rename: the new columns come from a full
      // CREATE TABLE rather than ALTER TABLE ADD COLUMN. Each migration reads columns that only
      // the step before it adds, so the step for 89 reads needs_catch_up, which the step for 86
      // adds. Reaching the newest schema from an old one therefore takes one call per listed
      // version, in ascending order.
      String originalTableName;
      String tableName;

      // version 122 renames linked_notebooks to remote_notebooks
      if (oldVersion == 122) {
         // Only this step reads linked_notebooks and leaves remote_notebooks; after it,
         // linked_notebooks no longer exists.
         originalTableName = TABLE_NAME_VERSION_PRE_8_0;
         tableName = TABLE_NAME_VERSION_8_0;
      } else if (oldVersion < 122) {
         // Below 122 the table is rebuilt under its old name, linked_notebooks.
         originalTableName = TABLE_NAME_VERSION_PRE_8_0;
         tableName = TABLE_NAME_VERSION_PRE_8_0;
      } else {
         // Above 122 both source and target are remote_notebooks.
         originalTableName = TABLE_NAME_VERSION_8_0;
         tableName = TABLE_NAME_VERSION_8_0;
      }

      String origTableName = originalTableName;
      // A temporary name such as "linked_notebooks_new" lets the old and new schemas exist side by
      // side while rows are copied.
      String newTableNameStr = tableName + "_new";

      // create the new table with the new schema, but using a new name
      createTable(db, newTableNameStr, oldVersion);

      // CREATE TABLE IF NOT EXISTS keeps an existing table of this name together with its rows.
      // Emptying it first keeps leftover guids from clashing with the primary key during the copy.
      // An oldVersion without a schema branch has already thrown before this point, with the
      // original table still untouched.
      db.execSQL("DELETE FROM " + newTableNameStr + ";");

      // copy data from the original table into the new one.
      migrateRows(db, newTableNameStr, origTableName, oldVersion);

      // get rid of the original table
      db.execSQL("DROP TABLE " + origTableName);

      // rename the new table into place
      db.execSQL("ALTER TABLE " + newTableNameStr + " RENAME TO " + tableName);

      // DROP TABLE also removes the triggers and indexes tied to the old table, so they are made
      // again here on the renamed one; both helpers do nothing below 118. For keys 89 through 112,
      // the notebook_guid index that createTable put on the "_new" table moves with it through the
      // rename.
      addTriggers(db, oldVersion, tableName);
      createIndices(db, oldVersion, tableName);
   }



   /** Actual schema version upgrade code, one small step at a time, moves data from the original
   table into the new one. */
   private static void migrateRows(SQLiteDatabase db, String newTableName, String origTableName, int oldVersion) {
      // Each branch copies every row with one INSERT ... SELECT that has no column list, so the
      // SELECT items are matched by position. Their order must equal the column order that the
      // private createTable builds for the same key, with each new column given a constant or
      // computed value at its place at the end. Exactly one branch runs and returns; an empty
      // source table copies nothing and still succeeds.
      if (oldVersion == 86) {
         // Adds needs_catch_up as the last column, set to 0 for every copied row.
         String sql = "INSERT INTO " + newTableName +
         " SELECT guid, usn, share_name, user_name, shard_id, share_key, uri, uploaded, sync_mode, notebook_guid, notestore_url, web_prefix_url, stack, dirty, permissions, business_id, subscription_settings, are_subscription_settings_dirty, share_id, user_id, 0 AS needs_catch_up FROM " +
            origTableName;
         db.execSQL(sql);
         return;
      }
      if (oldVersion == 89) {
         // note_count for each row is the number of linked_notes rows with the same notebook_guid
         // and is_active=1. A notebook with three linked notes, two of them active, gets 2, and a
         // NULL notebook_guid matches nothing and gets 0. nb_order starts at 0.
         String sql = "INSERT INTO " + newTableName +
         " SELECT guid, usn, share_name, user_name, shard_id, share_key, uri, uploaded, sync_mode, notebook_guid, notestore_url, web_prefix_url, stack, dirty, permissions, business_id, subscription_settings, are_subscription_settings_dirty, share_id, user_id, needs_catch_up, (SELECT COUNT(*) FROM linked_notes WHERE linked_notes.notebook_guid=" + origTableName + ".notebook_guid AND linked_notes.is_active=1)  AS note_count,0 AS nb_order FROM " +
            origTableName;
         db.execSQL(sql);
         return;
      }
      if (oldVersion == 91) {
         // The old usn moves into the new last column linked_update_count, and usn restarts at 0:
         // a row with usn 57 becomes usn 0, linked_update_count 57.
         String sql = "INSERT INTO " + newTableName +
         " SELECT guid, 0 AS usn, share_name, user_name, shard_id, share_key, uri, uploaded, sync_mode, notebook_guid, notestore_url, web_prefix_url, stack, dirty, permissions, business_id, subscription_settings, are_subscription_settings_dirty, share_id, user_id, needs_catch_up, note_count, nb_order, usn AS linked_update_count FROM " +
            origTableName;
         db.execSQL(sql);
         return;
      }
      if (oldVersion == 92) {
         // Adds contact, NULL for every copied row.
         String sql = "INSERT INTO " + newTableName +
         " SELECT guid, usn, share_name, user_name, shard_id, share_key, uri, uploaded, sync_mode, notebook_guid, notestore_url, web_prefix_url, stack, dirty, permissions, business_id, subscription_settings, are_subscription_settings_dirty, share_id, user_id, needs_catch_up, note_count, nb_order, linked_update_count, NULL AS contact FROM " +
            origTableName;
         db.execSQL(sql);
         return;
      }
      if (oldVersion == 94) {
         // Adds user_last_updated, set to 0.
         String sql = "INSERT INTO " + newTableName +
            " SELECT guid, usn, share_name, user_name, shard_id, share_key, uri, uploaded, sync_mode, notebook_guid, notestore_url, web_prefix_url, stack, dirty, permissions, business_id, subscription_settings, are_subscription_settings_dirty, share_id, user_id, needs_catch_up, note_count, nb_order, linked_update_count, contact, 0 AS user_last_updated FROM " +
            origTableName;
         db.execSQL(sql);
         return;
      }
      if (oldVersion == 95) {
         // Adds published_to_business, set to 0.
         String sql = "INSERT INTO " + newTableName +
            " SELECT guid, usn, share_name, user_name, shard_id, share_key, uri, uploaded, sync_mode, notebook_guid, notestore_url, web_prefix_url, stack, dirty, permissions, business_id, subscription_settings, are_subscription_settings_dirty, share_id, user_id, needs_catch_up, note_count, nb_order, linked_update_count, contact, user_last_updated, 0 AS published_to_business FROM " +
            origTableName;
         db.execSQL(sql);
         return;
      }
      if (oldVersion == 110) {
         // Adds both share_name_dirty and stack_dirty, each set to 0.
         String sql = "INSERT INTO " + newTableName +
            " SELECT guid, usn, share_name, user_name, shard_id, share_key, uri, uploaded, sync_mode, notebook_guid, notestore_url, web_prefix_url, stack, dirty, permissions, business_id, subscription_settings, are_subscription_settings_dirty, share_id, user_id, needs_catch_up, note_count, nb_order, linked_update_count, contact, user_last_updated, published_to_business, 0 AS share_name_dirty, 0 AS stack_dirty FROM " +
            origTableName;
         db.execSQL(sql);
         return;
      }

      if (oldVersion == 112) {
         // Adds downloaded, set to 0.
         String sql = "INSERT INTO " + newTableName +
            " SELECT guid, usn, share_name, user_name, shard_id, share_key, uri, uploaded, sync_mode, notebook_guid, notestore_url, web_prefix_url, stack, dirty, permissions, business_id, subscription_settings, are_subscription_settings_dirty, share_id, user_id, needs_catch_up, note_count, nb_order, linked_update_count, contact, user_last_updated, published_to_business, share_name_dirty, stack_dirty, 0 AS downloaded FROM " +
            origTableName;
         db.execSQL(sql);
         return;
      }

      if (oldVersion == 118) {
         // Copies the rows with the four sort columns set to NULL or 0, then the UPDATEs below
         // compute them. The triggers are only added after the rename, so for rows already present
         // these statements are the only source of values.
         String sql = "INSERT INTO " + newTableName +
            " SELECT guid, usn, share_name, user_name, shard_id, share_key, uri, uploaded, sync_mode, notebook_guid, notestore_url, web_prefix_url, stack, dirty, permissions, business_id, subscription_settings, are_subscription_settings_dirty, share_id, user_id, needs_catch_up, note_count, nb_order, linked_update_count, contact, user_last_updated, published_to_business, share_name_dirty, stack_dirty, downloaded,  NULL AS name_string_group,  0 AS name_num_val,  NULL AS stack_string_group,  0 AS stack_num_val FROM " +
            origTableName;
         db.execSQL(sql);

         // fill in the grouping and numeric sort columns for names and stacks
         db.execSQL("UPDATE " + newTableName + " SET name_string_group= ( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(share_name, 1, 1) )");
         // Same fallback as the trigger: a name with no lookup match gets its upper-cased first
         // character, e.g. "travel" becomes "T"; a NULL share_name keeps a NULL group.
         db.execSQL("UPDATE " + newTableName + " SET name_string_group=UPPER(substr(share_name, 1, 1)) WHERE name_string_group IS NULL ");
         // Takes the leading number of the name through SQLite coercion: "3 Trips" gives 3,
         // "Trips" gives 0.
         db.execSQL(" UPDATE " + newTableName + " SET name_num_val=share_name * 1");

         // Same two-stage grouping for stack as for share_name, first the lookup table and then
         // the upper-cased first character.
         db.execSQL("UPDATE " + newTableName + " SET stack_string_group= ( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(stack, 1, 1) )");
         db.execSQL("UPDATE " + newTableName + " SET stack_string_group=UPPER(substr(stack, 1, 1)) WHERE stack_string_group IS NULL ");
         // The stack's leading number, computed as for names; a NULL stack yields NULL here rather
         // than the column default 0.
         db.execSQL(" UPDATE " + newTableName + " SET stack_num_val=stack * 1");

         // The table here is still the "_new" copy, which upgrade drops into place before adding
         // the triggers.
         return;
      }

      if (oldVersion == 122) {
         // remote_source is NOT NULL with no default in the new schema, so the SELECT must supply
         // it. All four new columns start at 0, and this copy reads from linked_notebooks while
         // writing remote_notebooks_new.
         String sql = "INSERT INTO " + newTableName +
               " SELECT guid, usn, share_name, user_name, shard_id, share_key, uri, uploaded, sync_mode, notebook_guid, notestore_url, web_prefix_url, stack, dirty, permissions, business_id, subscription_settings, are_subscription_settings_dirty, share_id, user_id, needs_catch_up, note_count, nb_order, linked_update_count, contact, user_last_updated, published_to_business, share_name_dirty, stack_dirty, downloaded, name_string_group, name_num_val, stack_string_group, stack_num_val,  0 AS remote_source,  0 AS notebook_usn,  0 AS service_created,  0 AS service_updated FROM " +
               origTableName;
         db.execSQL(sql);
         return;
      }

      if (oldVersion == 123) {
         // Adds workspace_association_dirty, set to 0.
         String sql = "INSERT INTO " + newTableName +
               " SELECT guid, usn, share_name, user_name, shard_id, share_key, uri, uploaded, sync_mode, notebook_guid, notestore_url, web_prefix_url, stack, dirty, permissions, business_id, subscription_settings, are_subscription_settings_dirty, share_id, user_id, needs_catch_up, note_count, nb_order, linked_update_count, contact, user_last_updated, published_to_business, share_name_dirty, stack_dirty, downloaded, name_string_group, name_num_val, stack_string_group, stack_num_val, remote_source, notebook_usn, service_created, service_updated, 0 AS workspace_association_dirty FROM " +
               origTableName;
         db.execSQL(sql);
         return;
      }

      // Reached only for a version without a branch here. For versions the private createTable
      // does not know, upgrade has already thrown before any copy.
      throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
   }

   /** Creates the table with the schema of the given version. */
   private static void createTable(SQLiteDatabase db, String tableName, int oldVersion)
      throws SQLException {

      // Holds one branch per upgrade key, each building the schema that results from upgrading
      // from that version. Key 86 already includes needs_catch_up, which migrateRows fills for 86,
      // and each later key appends that step's new columns. Key 132 serves createTable(db) for a
      // new table. With IF NOT EXISTS, a table already under the given name keeps its schema.
      if (oldVersion == 132) {
         // Newest column list. remote_source is NOT NULL with no default, so every insert into
         // this table must set it.
         db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +

               "guid VARCHAR(36) PRIMARY KEY," +
               "usn INTEGER NOT NULL," +
               "share_name TEXT," +
               "user_name TEXT," +
               "shard_id TEXT," +
               "share_key TEXT," +
               "uri TEXT," +
               "uploaded INTEGER NOT NULL," +
               "sync_mode INTEGER NOT NULL," +
               "notebook_guid VARCHAR(36)," +
               "notestore_url TEXT," +
               "web_prefix_url TEXT," +

               "stack VARCHAR(100)," +

               "dirty INTEGER," +

               "permissions INTEGER," +

               "business_id INTEGER," +

               "subscription_settings INTEGER DEFAULT 0," +
               "are_subscription_settings_dirty INTEGER DEFAULT 0," +
               "share_id INTEGER," +
               "user_id INTEGER DEFAULT 0," +
               "needs_catch_up INTEGER DEFAULT 0," +

               "note_count INTEGER DEFAULT 0," +

               "nb_order INTEGER DEFAULT 0," +

               "linked_update_count INTEGER DEFAULT 0," +

               "contact TEXT," +

               "user_last_updated INTEGER DEFAULT 0," +

               "published_to_business INTEGER DEFAULT 0," +

               "share_name_dirty INTEGER DEFAULT 0," +
               "stack_dirty INTEGER DEFAULT 0," +

               "downloaded INTEGER DEFAULT 0," +

               "name_string_group TEXT," +
               "name_num_val INTEGER DEFAULT 0," +

               "stack_string_group TEXT, " +
               "stack_num_val INTEGER DEFAULT 0, " +

               "remote_source INTEGER NOT NULL, " +
               "notebook_usn INTEGER DEFAULT 0, " +

               "service_created INTEGER DEFAULT 0, " +
               "service_updated INTEGER DEFAULT 0, " +

               "workspace_association_dirty INTEGER DEFAULT 0" +

               ");");
         // The public createTable adds the triggers and indexes for this schema after this
         // returns.
         return;
      }

      // Unlike keys 89 through 112, this branch creates no notebook_guid index.
      if (oldVersion == 86) {
         db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
         "guid VARCHAR(36) PRIMARY KEY," +
         "usn INTEGER NOT NULL," +
         "share_name TEXT," +
         "user_name TEXT," +
         "shard_id TEXT," +
         "share_key TEXT," +
         "uri TEXT," +
         "uploaded INTEGER NOT NULL," +
         "sync_mode INTEGER NOT NULL," +
         "notebook_guid VARCHAR(36)," +
         "notestore_url TEXT," +
         "web_prefix_url TEXT," +
         "stack VARCHAR(100)," +
         "dirty INTEGER," +
         "permissions INTEGER," +
         "business_id INTEGER," +
         "subscription_settings INTEGER DEFAULT 0," +
         "are_subscription_settings_dirty INTEGER DEFAULT 0," +
         "share_id INTEGER," +
         "user_id INTEGER DEFAULT 0," +
         "needs_catch_up INTEGER DEFAULT 0" +
         ");"
         );
         return;
      }
      if (oldVersion == 89) {
         db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
         "guid VARCHAR(36) PRIMARY KEY," +
         "usn INTEGER NOT NULL," +
         "share_name TEXT," +
         "user_name TEXT," +
         "shard_id TEXT," +
         "share_key TEXT," +
         "uri TEXT," +
         "uploaded INTEGER NOT NULL," +
         "sync_mode INTEGER NOT NULL," +
         "notebook_guid VARCHAR(36)," +
         "notestore_url TEXT," +
         "web_prefix_url TEXT," +
         "stack VARCHAR(100)," +
         "dirty INTEGER," +
         "permissions INTEGER," +
         "business_id INTEGER," +
         "subscription_settings INTEGER DEFAULT 0," +
         "are_subscription_settings_dirty INTEGER DEFAULT 0," +
         "share_id INTEGER," +
         "user_id INTEGER DEFAULT 0," +
         "needs_catch_up INTEGER DEFAULT 0," +
         "note_count INTEGER DEFAULT 0," +
         "nb_order INTEGER DEFAULT 0" +
         ");"
         );
         // Keys 89 through 112 build the notebook_guid index here because createIndices does
         // nothing below 118. The index name comes from the table name passed in, which during
         // upgrade carries the "_new" suffix.
         String guidField = "notebook_guid";
         String guidIndex = tableName + "_" + guidField;
         db.execSQL("DROP INDEX IF EXISTS " + guidIndex);
         db.execSQL("CREATE INDEX IF NOT EXISTS " + guidIndex + " ON " + tableName + " (" + guidField + ");");
         return;
      }
      // Adds linked_update_count, filled from the old usn by migrateRows.
      if (oldVersion == 91) {
         String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
         "guid VARCHAR(36) PRIMARY KEY," +
         "usn INTEGER NOT NULL," +
         "share_name TEXT," +
         "user_name TEXT," +
         "shard_id TEXT," +
         "share_key TEXT," +
         "uri TEXT," +
         "uploaded INTEGER NOT NULL," +
         "sync_mode INTEGER NOT NULL," +
         "notebook_guid VARCHAR(36)," +
         "notestore_url TEXT," +
         "web_prefix_url TEXT," +
         "stack VARCHAR(100)," +
         "dirty INTEGER," +
         "permissions INTEGER," +
         "business_id INTEGER," +
         "subscription_settings INTEGER DEFAULT 0," +
         "are_subscription_settings_dirty INTEGER DEFAULT 0," +
         "share_id INTEGER," +
         "user_id INTEGER DEFAULT 0," +
         "needs_catch_up INTEGER DEFAULT 0," +
         "note_count INTEGER DEFAULT 0," +
         "nb_order INTEGER DEFAULT 0," +
         "linked_update_count INTEGER DEFAULT 0" +
         ");";
         // Same notebook_guid index as key 89, rebuilt after the table is made.
         db.execSQL(sql);
         String guidField = "notebook_guid";
         String guidIndex = tableName + "_" + guidField;
         db.execSQL("DROP INDEX IF EXISTS " + guidIndex);
         db.execSQL("CREATE INDEX IF NOT EXISTS " + guidIndex + " ON " + tableName + " (" + guidField + ");");
         return;
      }
      // Adds contact.
      if (oldVersion == 92) {
         String sql = "CREATE TABLE IF NOT EXISTS "+tableName + " (" +
         "guid VARCHAR(36) PRIMARY KEY," +
         "usn INTEGER NOT NULL," +
         "share_name TEXT," +
         "user_name TEXT," +
         "shard_id TEXT," +
         "share_key TEXT," +
         "uri TEXT," +
         "uploaded INTEGER NOT NULL," +
         "sync_mode INTEGER NOT NULL," +
         "notebook_guid VARCHAR(36)," +
         "notestore_url TEXT," +
         "web_prefix_url TEXT," +
         "stack VARCHAR(100)," +
         "dirty INTEGER," +
         "permissions INTEGER," +
         "business_id INTEGER," +
         "subscription_settings INTEGER DEFAULT 0," +
         "are_subscription_settings_dirty INTEGER DEFAULT 0," +
         "share_id INTEGER," +
         "user_id INTEGER DEFAULT 0," +
         "needs_catch_up INTEGER DEFAULT 0," +
         "note_count INTEGER DEFAULT 0," +
         "nb_order INTEGER DEFAULT 0," +
         "linked_update_count INTEGER DEFAULT 0," +
         "contact TEXT" +
         ");";
         // Same notebook_guid index, dropped and recreated under the passed table name.
         db.execSQL(sql);
         String guidField = "notebook_guid";
         String guidIndex = tableName + "_" + guidField;
         db.execSQL("DROP INDEX IF EXISTS " + guidIndex);
         db.execSQL("CREATE INDEX IF NOT EXISTS " + guidIndex + " ON " + tableName + " (" + guidField + ");");
         return;
      }
      // Adds user_last_updated.
      if (oldVersion == 94) {
         String sql = "CREATE TABLE IF NOT EXISTS "+tableName + " (" +
            "guid VARCHAR(36) PRIMARY KEY," +
            "usn INTEGER NOT NULL," +
            "share_name TEXT," +
            "user_name TEXT," +
            "shard_id TEXT," +
            "share_key TEXT," +
            "uri TEXT," +
            "uploaded INTEGER NOT NULL," +
            "sync_mode INTEGER NOT NULL," +
            "notebook_guid VARCHAR(36)," +
            "notestore_url TEXT," +
            "web_prefix_url TEXT," +
            "stack VARCHAR(100)," +
            "dirty INTEGER," +
            "permissions INTEGER," +
            "business_id INTEGER," +
            "subscription_settings INTEGER DEFAULT 0," +
            "are_subscription_settings_dirty INTEGER DEFAULT 0," +
            "share_id INTEGER," +
            "user_id INTEGER DEFAULT 0," +
            "needs_catch_up INTEGER DEFAULT 0," +
            "note_count INTEGER DEFAULT 0," +
            "nb_order INTEGER DEFAULT 0," +
            "linked_update_count INTEGER DEFAULT 0," +
            "contact TEXT," +
            "user_last_updated INTEGER DEFAULT 0" +
            ");";
         // Same notebook_guid index step as the keys before it.
         db.execSQL(sql);
         String guidField = "notebook_guid";
         String guidIndex = tableName + "_" + guidField;
         db.execSQL("DROP INDEX IF EXISTS " + guidIndex);
         db.execSQL("CREATE INDEX IF NOT EXISTS " + guidIndex + " ON " + tableName + " (" + guidField + ");");
         return;
      }
      // Adds published_to_business.
      if (oldVersion == 95) {
         String sql = "CREATE TABLE IF NOT EXISTS "+tableName + " (" +
            "guid VARCHAR(36) PRIMARY KEY," +
            "usn INTEGER NOT NULL," +
            "share_name TEXT," +
            "user_name TEXT," +
            "shard_id TEXT," +
            "share_key TEXT," +
            "uri TEXT," +
            "uploaded INTEGER NOT NULL," +
            "sync_mode INTEGER NOT NULL," +
            "notebook_guid VARCHAR(36)," +
            "notestore_url TEXT," +
            "web_prefix_url TEXT," +
            "stack VARCHAR(100)," +
            "dirty INTEGER," +
            "permissions INTEGER," +
            "business_id INTEGER," +
            "subscription_settings INTEGER DEFAULT 0," +
            "are_subscription_settings_dirty INTEGER DEFAULT 0," +
            "share_id INTEGER," +
            "user_id INTEGER DEFAULT 0," +
            "needs_catch_up INTEGER DEFAULT 0," +
            "note_count INTEGER DEFAULT 0," +
            "nb_order INTEGER DEFAULT 0," +
            "linked_update_count INTEGER DEFAULT 0," +
            "contact TEXT," +
            "user_last_updated INTEGER DEFAULT 0," +
            "published_to_business INTEGER DEFAULT 0" +
            ");";
         // Same notebook_guid index step.
         db.execSQL(sql);
         String guidField = "notebook_guid";
         String guidIndex = tableName + "_" + guidField;
         db.execSQL("DROP INDEX IF EXISTS " + guidIndex);
         db.execSQL("CREATE INDEX IF NOT EXISTS " + guidIndex + " ON " + tableName + " (" + guidField + ");");
         return;
      }
      // Adds share_name_dirty and stack_dirty.
      if (oldVersion == 110) {
         String sql = "CREATE TABLE IF NOT EXISTS "+tableName + " (" +
            "guid VARCHAR(36) PRIMARY KEY," +
            "usn INTEGER NOT NULL," +
            "share_name TEXT," +
            "user_name TEXT," +
            "shard_id TEXT," +
            "share_key TEXT," +
            "uri TEXT," +
            "uploaded INTEGER NOT NULL," +
            "sync_mode INTEGER NOT NULL," +
            "notebook_guid VARCHAR(36)," +
            "notestore_url TEXT," +
            "web_prefix_url TEXT," +
            "stack VARCHAR(100)," +
            "dirty INTEGER," +
            "permissions INTEGER," +
            "business_id INTEGER," +
            "subscription_settings INTEGER DEFAULT 0," +
            "are_subscription_settings_dirty INTEGER DEFAULT 0," +
            "share_id INTEGER," +
            "user_id INTEGER DEFAULT 0," +
            "needs_catch_up INTEGER DEFAULT 0," +
            "note_count INTEGER DEFAULT 0," +
            "nb_order INTEGER DEFAULT 0," +
            "linked_update_count INTEGER DEFAULT 0," +
            "contact TEXT," +
            "user_last_updated INTEGER DEFAULT 0," +
            "published_to_business INTEGER DEFAULT 0," +
            "share_name_dirty INTEGER DEFAULT 0," +
            "stack_dirty INTEGER DEFAULT 0" +
            ");";
         // Same notebook_guid index step.
         db.execSQL(sql);
         String guidField = "notebook_guid";
         String guidIndex = tableName + "_" + guidField;
         db.execSQL("DROP INDEX IF EXISTS " + guidIndex);
         db.execSQL("CREATE INDEX IF NOT EXISTS " + guidIndex + " ON " + tableName + " (" + guidField + ");");
         return;
      }

      // Adds downloaded.
      if (oldVersion == 112) {
         String sql = "CREATE TABLE IF NOT EXISTS "+tableName + " (" +
            "guid VARCHAR(36) PRIMARY KEY," +
            "usn INTEGER NOT NULL," +
            "share_name TEXT," +
            "user_name TEXT," +
            "shard_id TEXT," +
            "share_key TEXT," +
            "uri TEXT," +
            "uploaded INTEGER NOT NULL," +
            "sync_mode INTEGER NOT NULL," +
            "notebook_guid VARCHAR(36)," +
            "notestore_url TEXT," +
            "web_prefix_url TEXT," +
            "stack VARCHAR(100)," +
            "dirty INTEGER," +
            "permissions INTEGER," +
            "business_id INTEGER," +
            "subscription_settings INTEGER DEFAULT 0," +
            "are_subscription_settings_dirty INTEGER DEFAULT 0," +
            "share_id INTEGER," +
            "user_id INTEGER DEFAULT 0," +
            "needs_catch_up INTEGER DEFAULT 0," +
            "note_count INTEGER DEFAULT 0," +
            "nb_order INTEGER DEFAULT 0," +
            "linked_update_count INTEGER DEFAULT 0," +
            "contact TEXT," +
            "user_last_updated INTEGER DEFAULT 0," +
            "published_to_business INTEGER DEFAULT 0," +
            "share_name_dirty INTEGER DEFAULT 0," +
            "stack_dirty INTEGER DEFAULT 0," +
            "downloaded INTEGER DEFAULT 0" +
            ");";
         // Last key that builds its own index; from 118 on, createIndices does it.
         db.execSQL(sql);
         String guidField = "notebook_guid";
         String guidIndex = tableName + "_" + guidField;
         db.execSQL("DROP INDEX IF EXISTS " + guidIndex);
         db.execSQL("CREATE INDEX IF NOT EXISTS " + guidIndex + " ON " + tableName + " (" + guidField + ");");
         return;
      }

      // Adds the four sort columns. No index is made here because upgrade calls createIndices once
      // the table has its final name.
      if (oldVersion == 118) {
         String sql = "CREATE TABLE IF NOT EXISTS "+tableName + " (" +
            "guid VARCHAR(36) PRIMARY KEY," +
            "usn INTEGER NOT NULL," +
            "share_name TEXT," +
            "user_name TEXT," +
            "shard_id TEXT," +
            "share_key TEXT," +
            "uri TEXT," +
            "uploaded INTEGER NOT NULL," +
            "sync_mode INTEGER NOT NULL," +
            "notebook_guid VARCHAR(36)," +
            "notestore_url TEXT," +
            "web_prefix_url TEXT," +
            "stack VARCHAR(100)," +
            "dirty INTEGER," +
            "permissions INTEGER," +
            "business_id INTEGER," +
            "subscription_settings INTEGER DEFAULT 0," +
            "are_subscription_settings_dirty INTEGER DEFAULT 0," +
            "share_id INTEGER," +
            "user_id INTEGER DEFAULT 0," +
            "needs_catch_up INTEGER DEFAULT 0," +
            "note_count INTEGER DEFAULT 0," +
            "nb_order INTEGER DEFAULT 0," +
            "linked_update_count INTEGER DEFAULT 0," +
            "contact TEXT," +
            "user_last_updated INTEGER DEFAULT 0," +
            "published_to_business INTEGER DEFAULT 0," +
            "share_name_dirty INTEGER DEFAULT 0," +
            "stack_dirty INTEGER DEFAULT 0," +
            "downloaded INTEGER DEFAULT 0," +
            "name_string_group TEXT," +
            "name_num_val INTEGER DEFAULT 0," +
            "stack_string_group TEXT, " +
            "stack_num_val INTEGER DEFAULT 0" +
            ");";
         // The sort columns stay empty here; migrateRows fills them after the copy.
         db.execSQL(sql);
         return;
      }

      // Adds remote_source, notebook_usn, service_created and service_updated; this is the schema
      // remote_notebooks first gets.
      if (oldVersion == 122) {
         String sql = "CREATE TABLE IF NOT EXISTS "+tableName + " (" +
               "guid VARCHAR(36) PRIMARY KEY," +
               "usn INTEGER NOT NULL," +
               "share_name TEXT," +
               "user_name TEXT," +
               "shard_id TEXT," +
               "share_key TEXT," +
               "uri TEXT," +
               "uploaded INTEGER NOT NULL," +
               "sync_mode INTEGER NOT NULL," +
               "notebook_guid VARCHAR(36)," +
               "notestore_url TEXT," +
               "web_prefix_url TEXT," +
               "stack VARCHAR(100)," +
               "dirty INTEGER," +
               "permissions INTEGER," +
               "business_id INTEGER," +
               "subscription_settings INTEGER DEFAULT 0," +
               "are_subscription_settings_dirty INTEGER DEFAULT 0," +
               "share_id INTEGER," +
               "user_id INTEGER DEFAULT 0," +
               "needs_catch_up INTEGER DEFAULT 0," +
               "note_count INTEGER DEFAULT 0," +
               "nb_order INTEGER DEFAULT 0," +
               "linked_update_count INTEGER DEFAULT 0," +
               "contact TEXT," +
               "user_last_updated INTEGER DEFAULT 0," +
               "published_to_business INTEGER DEFAULT 0," +
               "share_name_dirty INTEGER DEFAULT 0," +
               "stack_dirty INTEGER DEFAULT 0," +
               "downloaded INTEGER DEFAULT 0," +
               "name_string_group TEXT," +
               "name_num_val INTEGER DEFAULT 0," +
               "stack_string_group TEXT, " +
               "stack_num_val INTEGER DEFAULT 0, " +
               "remote_source INTEGER NOT NULL, " +
               "notebook_usn INTEGER DEFAULT 0, " +
               "service_created INTEGER DEFAULT 0, " +
               "service_updated INTEGER DEFAULT 0" +
               ");";
         // Triggers and indexes come later from upgrade, since 122 clears their 118 threshold.
         db.execSQL(sql);
         return;
      }

      // Adds workspace_association_dirty, giving the same columns as key 132.
      if (oldVersion == 123) {
         String sql = "CREATE TABLE IF NOT EXISTS "+tableName + " (" +
               "guid VARCHAR(36) PRIMARY KEY," +
               "usn INTEGER NOT NULL," +
               "share_name TEXT," +
               "user_name TEXT," +
               "shard_id TEXT," +
               "share_key TEXT," +
               "uri TEXT," +
               "uploaded INTEGER NOT NULL," +
               "sync_mode INTEGER NOT NULL," +
               "notebook_guid VARCHAR(36)," +
               "notestore_url TEXT," +
               "web_prefix_url TEXT," +
               "stack VARCHAR(100)," +
               "dirty INTEGER," +
               "permissions INTEGER," +
               "business_id INTEGER," +
               "subscription_settings INTEGER DEFAULT 0," +
               "are_subscription_settings_dirty INTEGER DEFAULT 0," +
               "share_id INTEGER," +
               "user_id INTEGER DEFAULT 0," +
               "needs_catch_up INTEGER DEFAULT 0," +
               "note_count INTEGER DEFAULT 0," +
               "nb_order INTEGER DEFAULT 0," +
               "linked_update_count INTEGER DEFAULT 0," +
               "contact TEXT," +
               "user_last_updated INTEGER DEFAULT 0," +
               "published_to_business INTEGER DEFAULT 0," +
               "share_name_dirty INTEGER DEFAULT 0," +
               "stack_dirty INTEGER DEFAULT 0," +
               "downloaded INTEGER DEFAULT 0," +
               "name_string_group TEXT," +
               "name_num_val INTEGER DEFAULT 0," +
               "stack_string_group TEXT, " +
               "stack_num_val INTEGER DEFAULT 0, " +
               "remote_source INTEGER NOT NULL, " +
               "notebook_usn INTEGER DEFAULT 0, " +
               "service_created INTEGER DEFAULT 0, " +
               "service_updated INTEGER DEFAULT 0, " +
               "workspace_association_dirty INTEGER DEFAULT 0" +
               ");";
         db.execSQL(sql);
         return;
      }

      // Thrown before any statement runs for an unlisted version, so under upgrade the original
      // table and its rows stay as they were.
      throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
   }


}
