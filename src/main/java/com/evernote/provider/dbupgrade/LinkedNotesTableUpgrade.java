/*
 * Rebuilds the linked_notes SQLite table to the layout of a given schema version, and can also
 * create it from nothing at the newest layout. upgrade builds a copy table named linked_notes_new
 * with createTable, empties it, and has migrateRows copy every row from linked_notes, filling the
 * columns that version adds with defaults. It then drops the old table, renames the copy, and
 * calls addTriggers and createIndices for the same version. Each copy statement reads the columns
 * of the layout just before its target, so steps must run in ascending order, one version at a
 * time. Triggers keep the derived sort columns string_group and title_num_val, and the was_moved
 * flag, in step with row changes; the class keeps no state besides its logger.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import logging2.TagLogger;

/**
 * Creates and upgrades the linked notes table, its triggers and its indices.
 */
public final class LinkedNotesTableUpgrade {

    /**
     * Logger used by migrateRows to report how long the version 118 back-fill of the sort columns
     * took.
     */
    static final TagLogger LOGGER = TagLogger.forClass(LinkedNotesTableUpgrade.class);

    /**
     * Recreates the triggers that belong to the given schema version; below 118 it creates none.
     * Each trigger is dropped with IF EXISTS before it is created, so a repeated call replaces the
     * trigger instead of failing on a duplicate name.
     */
    public static void addTriggers(SQLiteDatabase db, int last_version) {
        final String tableName = "linked_notes";

        // The was_moved column exists only from the 126 layout on, so this trigger is built only
        // for those versions.
        if (last_version >= 126) {
            db.execSQL(
                "DROP TRIGGER IF EXISTS " + "linked_notes_update_was_moved"
            );

            // After an update that leaves a row clean (dirty=0) with was_moved=1, the trigger
            // resets was_moved to 0 in every row with that guid. The match is on guid alone, so
            // rows sharing the guid under another linked_notebook_guid are reset too. The nested
            // update writes was_moved=0, so the WHEN clause cannot match it again.
            db.execSQL("CREATE TRIGGER " + "linked_notes_update_was_moved"
                + " AFTER UPDATE ON " + tableName
                + " WHEN NEW." + "dirty" +"=0"
                + " AND NEW." + "was_moved" + "=1"
                + " BEGIN"
                + " UPDATE " + tableName
                + " SET " + "was_moved" + "=0"
                + " WHERE " + "guid"
                + "=NEW." + "guid"
                + "; END;");
        }

        // From 118 on the table has string_group and title_num_val, which the next two triggers
        // derive from title.
        if (last_version >= 118) {
            // Body shared by the insert and title-update triggers, run against the row NEW.guid.
            // It first looks up a group for the title's first character in string_grouping_lookup;
            // with no matching row the subquery yields NULL, and the second statement falls back
            // to that character upper-cased, so "apple" with no entry for "a" gets "A". The third
            // stores title * 1, which SQLite takes from the title's leading numeric text: "42
            // notes" gives 42, "notes" gives 0. Only %1$s is referenced, so the extra format
            // arguments go unused.
            String createStringGroup = String.format(
                     " UPDATE %1$s" +
                     " SET string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1))" +
                     " WHERE %1$s.guid = NEW.guid;" +
                     " UPDATE %1$s" +
                     " SET string_group=UPPER(substr(NEW.title, 1, 1))" +
                     " WHERE %1$s.guid = NEW.guid AND string_group IS NULL;" +
                     " UPDATE %1$s" +
                     " SET title_num_val=NEW.title * 1" +
                     " WHERE %1$s.guid = NEW.guid;",
                    tableName, tableName, tableName, tableName, tableName, tableName);

            // re-creating insert trigger
            db.execSQL("DROP TRIGGER IF EXISTS " + "linked_notes_insert_string_group");
            // Fills the two sort columns for each newly inserted row.
            db.execSQL("CREATE TRIGGER " + "linked_notes_insert_string_group"
                    + " AFTER INSERT ON " + tableName
                    + " FOR EACH ROW BEGIN "
                    + createStringGroup
                    + " END;");

            // re-creating update trigger
            db.execSQL("DROP TRIGGER IF EXISTS " + "linked_notes_update_string_group");
            // Fires whenever title appears in an UPDATE's SET list, even with an unchanged value;
            // updates that touch only other columns leave the derived values alone.
            db.execSQL("CREATE TRIGGER " + "linked_notes_update_string_group"
                    + " AFTER UPDATE OF title ON " + tableName
                    + " FOR EACH ROW BEGIN "
                    + createStringGroup
                    + " END;");

            db.execSQL("DROP TRIGGER IF EXISTS linked_notes_update_upload_state");
            // When a row's dirty flag is set to 1 and note_upload_state holds a row for its guid,
            // that row gets edited_during_upload=1. No BEFORE or AFTER is given, so SQLite runs it
            // as a BEFORE trigger, testing the WHEN clause once per updated row.
            db.execSQL("CREATE TRIGGER linked_notes_update_upload_state "
                    + "UPDATE OF dirty ON linked_notes "
                    + "FOR EACH ROW WHEN NEW.dirty=1 "
                    + "AND EXISTS (SELECT s.note_guid FROM note_upload_state s WHERE s.note_guid=OLD.guid) "
                    + "BEGIN UPDATE note_upload_state SET edited_during_upload=1 WHERE note_guid=OLD.guid; END;");
        } else if (last_version >= 118) {
            String createStringGroup = String.format(
                    " UPDATE %1$s" +
                            " SET string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1))" +
                            " WHERE %1$s.guid = NEW.guid;" +
                            " UPDATE %1$s" +
                            " SET string_group=UPPER(substr(NEW.title, 1, 1))" +
                            " WHERE %1$s.guid = NEW.guid AND string_group IS NULL;" +
                            " UPDATE %1$s" +
                            " SET title_num_val=NEW.title * 1" +
                            " WHERE %1$s.guid = NEW.guid;",
                    tableName, tableName, tableName, tableName, tableName, tableName);

            // re-creating insert trigger
            db.execSQL("DROP TRIGGER IF EXISTS " + "linked_notes_insert_string_group");
            db.execSQL("CREATE TRIGGER " + "linked_notes_insert_string_group"
                    + " AFTER INSERT ON " + tableName
                    + " FOR EACH ROW BEGIN "
                    + createStringGroup
                    + " END;");

            // re-creating update trigger
            db.execSQL("DROP TRIGGER IF EXISTS " + "linked_notes_update_string_group");
            db.execSQL("CREATE TRIGGER " + "linked_notes_update_string_group"
                    + " AFTER UPDATE OF title ON " + tableName
                    + " FOR EACH ROW BEGIN "
                    + createStringGroup
                    + " END;");
        }
   }

    /**
     * Creates the indices of the 118 and later layouts; for earlier versions it does nothing,
     * since createTable builds those layouts' indices itself. Index names share one namespace
     * across the whole database, so each index is dropped before it is made: IF NOT EXISTS alone
     * would keep whatever older definition already uses that name.
     */
    private static void createIndices(SQLiteDatabase db, int last_version) {
        final String tableName = "linked_notes";

        // Layouts 85 to 104 get their indices in createTable; this method serves only 118 and
        // later.
        if (last_version >= 118) {

            // The city, state and country indices of layouts 86 to 104 are removed here and not
            // rebuilt from 118 on.
            db.execSQL("DROP INDEX IF EXISTS " + "linked_notes_city");

            db.execSQL("DROP INDEX IF EXISTS " + "linked_notes_state");

            db.execSQL("DROP INDEX IF EXISTS " + "linked_notes_country");

            db.execSQL("DROP INDEX IF EXISTS " + "linked_notes_linked_notebook_guid");
            // Single-column index on the owning linked notebook, unchanged from the earlier
            // layouts.
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_notes_linked_notebook_guid"
                    + " ON " + tableName + " (" + "linked_notebook_guid" + ");");

            db.execSQL("DROP INDEX IF EXISTS " + "linked_notes_title");
            // Composite index ordered by the active flag, then string_group under Android's
            // LOCALIZED and then UNICODE collations, then the numeric title value, then the title
            // under LOCALIZED.
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_notes_title"
                    + " ON " + tableName + " (" + "is_active" + "," +
                    "string_group" + " COLLATE LOCALIZED ASC, " +
                    "string_group" + " COLLATE UNICODE ASC, " +
                    "title_num_val" + " ASC, " +
                    "title" + " COLLATE LOCALIZED ASC" + ");");

            db.execSQL("DROP INDEX IF EXISTS " + "linked_notes_title_nb_guid");
            // Same ordering as linked_notes_title, but led by notebook_guid so entries are grouped
            // per notebook first.
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_notes_title_nb_guid"
                    + " ON " + tableName + " (" + "notebook_guid" + ","
                    + "is_active" + ","
                    + "string_group" + " COLLATE LOCALIZED ASC, " +
                    "string_group" + " COLLATE UNICODE ASC, " +
                    "title_num_val" + " COLLATE LOCALIZED ASC," +
                    "title" + " COLLATE LOCALIZED ASC" + ");");

            db.execSQL("DROP INDEX IF EXISTS " + "linked_notes_content_class");
            // content_class index, with the same definition as in the earlier layouts.
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_notes_content_class"
                    + " ON " + tableName + " (" + "content_class" + ");");

            db.execSQL("DROP INDEX IF EXISTS " + "linked_notes_updated");
            // From 118 the updated index is composite on is_active, note_restrictions and updated
            // descending, replacing the single-column index built for layout 104.
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_notes_updated"
                    + " ON " + tableName + " ("
                    + "is_active" + ","
                    + "note_restrictions" + ","
                    + "updated"
                    + " DESC);");

            db.execSQL("DROP INDEX IF EXISTS " + "linked_notes_created");
            // Same shape as linked_notes_updated, keyed on created instead.
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_notes_created"
                    + " ON " + tableName + " ("
                    + "is_active" + ","
                    + "note_restrictions" + ","
                    + "created"
                    + " DESC);");
        }
    }

    /**
     * Builds linked_notes from nothing at the newest layout: 132 takes the 126-and-later branch of
     * createTable, gives addTriggers every trigger set, and gives createIndices its 118-and-later
     * indices. No rows are copied, and CREATE TABLE IF NOT EXISTS leaves an existing table
     * untouched.
     */
    public static void createTable(SQLiteDatabase db) throws SQLException {
        // The same number goes to all three calls so that table, triggers and indices describe one
        // layout.
        createTable(db, "linked_notes", 132);
        addTriggers(db,  132);
        createIndices(db, 132);
    }

    /**
     * Creates tableName with the column layout of the given version, plus, for layouts 85 to 104,
     * that layout's indices. The column order in each branch must match the SELECT list of the
     * matching MIGRATE_VERSION_ string, because those inserts name no destination columns and fill
     * them by position. Listed versions are matched exactly; any other number below 126 throws,
     * and any number of 126 or more builds the newest layout.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int last_version) throws SQLException {
        // Layout 85 adds state_mask with default 0 and keys rows by (linked_notebook_guid, guid).
        if ( last_version == 85 ) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "guid VARCHAR(36),"
                    + "notebook_guid VARCHAR(36) NOT NULL,"
                    + "title VARCHAR(255) NOT NULL,"
                    + "content_length INTEGER NOT NULL,"
                    + "content_hash char(16) NOT NULL,"
                    + "created INTEGER NOT NULL,"
                    + "updated INTEGER NOT NULL,"
                    + "deleted INTEGER NOT NULL DEFAULT 0,"
                    + "is_active INTEGER NOT NULL,"
                    + "usn INTEGER NOT NULL,"
                    + "cached INTEGER NOT NULL,"
                    + "dirty INTEGER NOT NULL,"
                    + "city TEXT,"
                    + "state TEXT,"
                    + "country TEXT,"
                    + "subject_date INTEGER,"
                    + "latitude REAL,"
                    + "longitude REAL,"
                    + "altitude REAL,"
                    + "author TEXT,"
                    + "source TEXT,"
                    + "source_url TEXT,"
                    + "source_app TEXT,"
                    + "task_date INTEGER,"
                    + "task_complete_date INTEGER,"
                    + "task_due_date INTEGER,"
                    + "place_name TEXT,"
                    + "content_class TEXT,"
                    + "note_share_date INTEGER, "
                    + "note_share_key TEXT, "
                    + "linked_notebook_guid VARCHAR(36) NOT NULL,"
                    + "creator_id INTEGER NOT NULL DEFAULT 0, "
                    + "last_editor_id INTEGER NOT NULL DEFAULT 0, "
                    + "state_mask INTEGER DEFAULT 0, "
                    + "PRIMARY KEY (" + "linked_notebook_guid" + "," + "guid" + ")"
                    + ");");
            // create other indices
            db.execSQL("DROP INDEX IF EXISTS "+ "linked_notes_linked_notebook_guid");
            // The drop is needed because, when the copy table is built, the old table still holds
            // an index of this name; with IF NOT EXISTS alone the create would be skipped, and the
            // index would vanish when upgrade drops the old table.
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_notes_linked_notebook_guid"
                    + " ON " + tableName + " (" + "linked_notebook_guid" + ");");
            // Same drop-then-create reason as above, for content_class.
            db.execSQL("DROP INDEX IF EXISTS "+ "linked_notes_content_class");
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_notes_content_class"
                    + " ON " + tableName + " (" + "content_class" + ");");
        } else if (last_version == 86){
            // Layout 86 inserts conflict_guid ahead of state_mask and reverses the primary key to
            // (guid, linked_notebook_guid).
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "guid VARCHAR(36),"
                    + "notebook_guid VARCHAR(36) NOT NULL,"
                    + "title VARCHAR(255) NOT NULL,"
                    + "content_length INTEGER NOT NULL,"
                    + "content_hash char(16) NOT NULL,"
                    + "created INTEGER NOT NULL,"
                    + "updated INTEGER NOT NULL,"
                    + "deleted INTEGER NOT NULL DEFAULT 0,"
                    + "is_active INTEGER NOT NULL,"
                    + "usn INTEGER NOT NULL,"
                    + "cached INTEGER NOT NULL,"
                    + "dirty INTEGER NOT NULL,"
                    + "city TEXT,"
                    + "state TEXT,"
                    + "country TEXT,"
                    + "subject_date INTEGER,"
                    + "latitude REAL,"
                    + "longitude REAL,"
                    + "altitude REAL,"
                    + "author TEXT,"
                    + "source TEXT,"
                    + "source_url TEXT,"
                    + "source_app TEXT,"
                    + "task_date INTEGER,"
                    + "task_complete_date INTEGER,"
                    + "task_due_date INTEGER,"
                    + "place_name TEXT,"
                    + "content_class TEXT,"
                    + "note_share_date INTEGER, "
                    + "note_share_key TEXT, "
                    + "linked_notebook_guid VARCHAR(36) NOT NULL,"
                    + "creator_id INTEGER NOT NULL DEFAULT 0, "
                    + "last_editor_id INTEGER NOT NULL DEFAULT 0, "
                    + "conflict_guid TEXT,"
                    + "state_mask INTEGER DEFAULT 0, "
                    + "PRIMARY KEY (" + "guid" +","+ "linked_notebook_guid" + ")"
                    + ");");
            // create other indices
            db.execSQL("DROP INDEX IF EXISTS "+ "linked_notes_linked_notebook_guid");
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_notes_linked_notebook_guid"
                    + " ON " + tableName + " (" + "linked_notebook_guid" + ");");
            db.execSQL("DROP INDEX IF EXISTS "+ "linked_notes_content_class");
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_notes_content_class"
                    + " ON " + tableName + " (" + "content_class" + ");");
            // Layout 86 adds single-column indices on city, state and country; each drop clears
            // the old table's same-named index so the create is not skipped.
            db.execSQL("DROP INDEX IF EXISTS "+ "linked_notes_city");
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_notes_city"
                    + " ON " + tableName + " (" + "city" + ");");
            db.execSQL("DROP INDEX IF EXISTS "+ "linked_notes_state");
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_notes_state"
                    + " ON " + tableName + " (" + "state" + ");");
            db.execSQL("DROP INDEX IF EXISTS "+ "linked_notes_country");
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_notes_country"
                    + " ON " + tableName + " (" + "country" + ");");

        } else if ( last_version == 88 ){
            // Layout 88 appends titleQuality with default -1.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "guid VARCHAR(36),"
                    + "notebook_guid VARCHAR(36) NOT NULL,"
                    + "title VARCHAR(255) NOT NULL,"
                    + "content_length INTEGER NOT NULL,"
                    + "content_hash char(16) NOT NULL,"
                    + "created INTEGER NOT NULL,"
                    + "updated INTEGER NOT NULL,"
                    + "deleted INTEGER NOT NULL DEFAULT 0,"
                    + "is_active INTEGER NOT NULL,"
                    + "usn INTEGER NOT NULL,"
                    + "cached INTEGER NOT NULL,"
                    + "dirty INTEGER NOT NULL,"
                    + "city TEXT,"
                    + "state TEXT,"
                    + "country TEXT,"
                    + "subject_date INTEGER,"
                    + "latitude REAL,"
                    + "longitude REAL,"
                    + "altitude REAL,"
                    + "author TEXT,"
                    + "source TEXT,"
                    + "source_url TEXT,"
                    + "source_app TEXT,"
                    + "task_date INTEGER,"
                    + "task_complete_date INTEGER,"
                    + "task_due_date INTEGER,"
                    + "place_name TEXT,"
                    + "content_class TEXT,"
                    + "note_share_date INTEGER, "
                    + "note_share_key TEXT, "
                    + "linked_notebook_guid VARCHAR(36) NOT NULL,"
                    + "creator_id INTEGER NOT NULL DEFAULT 0, "
                    + "last_editor_id INTEGER NOT NULL DEFAULT 0, "
                    + "conflict_guid TEXT,"
                    + "state_mask INTEGER DEFAULT 0, "
                    + "titleQuality INTEGER DEFAULT -1,"
                    + "PRIMARY KEY (" + "guid" +","+ "linked_notebook_guid" + ")"
                    + ");");
            // create other indices
            db.execSQL("DROP INDEX IF EXISTS "+ "linked_notes_linked_notebook_guid");
            // Same five indices as layout 86, with the same drop-first reasoning.
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_notes_linked_notebook_guid"
                    + " ON " + tableName + " (" + "linked_notebook_guid" + ");");
            db.execSQL("DROP INDEX IF EXISTS "+ "linked_notes_content_class");
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_notes_content_class"
                    + " ON " + tableName + " (" + "content_class" + ");");
            db.execSQL("DROP INDEX IF EXISTS "+ "linked_notes_city");
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_notes_city"
                    + " ON " + tableName + " (" + "city" + ");");
            db.execSQL("DROP INDEX IF EXISTS "+ "linked_notes_state");
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_notes_state"
                    + " ON " + tableName + " (" + "state" + ");");
            db.execSQL("DROP INDEX IF EXISTS "+ "linked_notes_country");
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_notes_country"
                    + " ON " + tableName + " (" + "country" + ");");
        } else if ( last_version == 97 ){
            // Layout 97 appends note_restrictions, NOT NULL with default 0.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "guid VARCHAR(36),"
                    + "notebook_guid VARCHAR(36) NOT NULL,"
                    + "title VARCHAR(255) NOT NULL,"
                    + "content_length INTEGER NOT NULL,"
                    + "content_hash char(16) NOT NULL,"
                    + "created INTEGER NOT NULL,"
                    + "updated INTEGER NOT NULL,"
                    + "deleted INTEGER NOT NULL DEFAULT 0,"
                    + "is_active INTEGER NOT NULL,"
                    + "usn INTEGER NOT NULL,"
                    + "cached INTEGER NOT NULL,"
                    + "dirty INTEGER NOT NULL,"
                    + "city TEXT,"
                    + "state TEXT,"
                    + "country TEXT,"
                    + "subject_date INTEGER,"
                    + "latitude REAL,"
                    + "longitude REAL,"
                    + "altitude REAL,"
                    + "author TEXT,"
                    + "source TEXT,"
                    + "source_url TEXT,"
                    + "source_app TEXT,"
                    + "task_date INTEGER,"
                    + "task_complete_date INTEGER,"
                    + "task_due_date INTEGER,"
                    + "place_name TEXT,"
                    + "content_class TEXT,"
                    + "note_share_date INTEGER, "
                    + "note_share_key TEXT, "
                    + "linked_notebook_guid VARCHAR(36) NOT NULL,"
                    + "creator_id INTEGER NOT NULL DEFAULT 0, "
                    + "last_editor_id INTEGER NOT NULL DEFAULT 0, "
                    + "conflict_guid TEXT,"
                    + "state_mask INTEGER DEFAULT 0, "
                    + "titleQuality INTEGER DEFAULT -1,"
                    + "note_restrictions INTEGER NOT NULL DEFAULT 0, "
                    + "PRIMARY KEY (" + "guid" +","+ "linked_notebook_guid" + ")"
                    + ");");
            // create other indices
            db.execSQL("DROP INDEX IF EXISTS "+ "linked_notes_linked_notebook_guid");
            // Same five indices as layouts 86 and 88.
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_notes_linked_notebook_guid"
                    + " ON " + tableName + " (" + "linked_notebook_guid" + ");");
            db.execSQL("DROP INDEX IF EXISTS "+ "linked_notes_content_class");
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_notes_content_class"
                    + " ON " + tableName + " (" + "content_class" + ");");
            db.execSQL("DROP INDEX IF EXISTS "+ "linked_notes_city");
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_notes_city"
                    + " ON " + tableName + " (" + "city" + ");");
            db.execSQL("DROP INDEX IF EXISTS "+ "linked_notes_state");
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_notes_state"
                    + " ON " + tableName + " (" + "state" + ");");
            db.execSQL("DROP INDEX IF EXISTS "+ "linked_notes_country");
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_notes_country"
                    + " ON " + tableName + " (" + "country" + ");");
        } else if ( last_version == 104 ){
            // Layout 104 appends last_viewed, NOT NULL with default 0.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "guid VARCHAR(36),"
                    + "notebook_guid VARCHAR(36) NOT NULL,"
                    + "title VARCHAR(255) NOT NULL,"
                    + "content_length INTEGER NOT NULL,"
                    + "content_hash char(16) NOT NULL,"
                    + "created INTEGER NOT NULL,"
                    + "updated INTEGER NOT NULL,"
                    + "deleted INTEGER NOT NULL DEFAULT 0,"
                    + "is_active INTEGER NOT NULL,"
                    + "usn INTEGER NOT NULL,"
                    + "cached INTEGER NOT NULL,"
                    + "dirty INTEGER NOT NULL,"
                    + "city TEXT,"
                    + "state TEXT,"
                    + "country TEXT,"
                    + "subject_date INTEGER,"
                    + "latitude REAL,"
                    + "longitude REAL,"
                    + "altitude REAL,"
                    + "author TEXT,"
                    + "source TEXT,"
                    + "source_url TEXT,"
                    + "source_app TEXT,"
                    + "task_date INTEGER,"
                    + "task_complete_date INTEGER,"
                    + "task_due_date INTEGER,"
                    + "place_name TEXT,"
                    + "content_class TEXT,"
                    + "note_share_date INTEGER, "
                    + "note_share_key TEXT, "
                    + "linked_notebook_guid VARCHAR(36) NOT NULL,"
                    + "creator_id INTEGER NOT NULL DEFAULT 0, "
                    + "last_editor_id INTEGER NOT NULL DEFAULT 0, "
                    + "conflict_guid TEXT,"
                    + "state_mask INTEGER DEFAULT 0, "
                    + "titleQuality INTEGER DEFAULT -1,"
                    + "note_restrictions INTEGER NOT NULL DEFAULT 0, "
                    + "last_viewed INTEGER NOT NULL DEFAULT 0, "
                    + "PRIMARY KEY (" + "guid" +","+ "linked_notebook_guid" + ")"
                    + ");");
            // create other indices
            db.execSQL("DROP INDEX IF EXISTS "+ "linked_notes_linked_notebook_guid");
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_notes_linked_notebook_guid"
                    + " ON " + tableName + " (" + "linked_notebook_guid" + ");");
            db.execSQL("DROP INDEX IF EXISTS "+ "linked_notes_content_class");
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_notes_content_class"
                    + " ON " + tableName + " (" + "content_class" + ");");
            db.execSQL("DROP INDEX IF EXISTS "+ "linked_notes_city");
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_notes_city"
                    + " ON " + tableName + " (" + "city" + ");");
            db.execSQL("DROP INDEX IF EXISTS "+ "linked_notes_state");
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_notes_state"
                    + " ON " + tableName + " (" + "state" + ");");
            db.execSQL("DROP INDEX IF EXISTS "+ "linked_notes_country");
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_notes_country"
                    + " ON " + tableName + " (" + "country" + ");");
            // Layout 104 adds plain single-column indices on updated and created; from 118 on,
            // createIndices replaces them with composite ones.
            db.execSQL("DROP INDEX IF EXISTS "+ "linked_notes_updated");
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_notes_updated"
                    + " ON " + tableName + " (" + "updated" + ");");
            db.execSQL("DROP INDEX IF EXISTS "+ "linked_notes_created");
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_notes_created"
                    + " ON " + tableName + " (" + "created" + ");");
        } else if ( last_version == 118 ){
            // Layout 118 appends string_group and title_num_val. title_num_val declares no type,
            // so SQLite keeps each value in the type it is given. No indices are built here,
            // because createIndices handles 118 and later.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "guid VARCHAR(36),"
                    + "notebook_guid VARCHAR(36) NOT NULL,"
                    + "title VARCHAR(255) NOT NULL,"
                    + "content_length INTEGER NOT NULL,"
                    + "content_hash char(16) NOT NULL,"
                    + "created INTEGER NOT NULL,"
                    + "updated INTEGER NOT NULL,"
                    + "deleted INTEGER NOT NULL DEFAULT 0,"
                    + "is_active INTEGER NOT NULL,"
                    + "usn INTEGER NOT NULL,"
                    + "cached INTEGER NOT NULL,"
                    + "dirty INTEGER NOT NULL,"
                    + "city TEXT,"
                    + "state TEXT,"
                    + "country TEXT,"
                    + "subject_date INTEGER,"
                    + "latitude REAL,"
                    + "longitude REAL,"
                    + "altitude REAL,"
                    + "author TEXT,"
                    + "source TEXT,"
                    + "source_url TEXT,"
                    + "source_app TEXT,"
                    + "task_date INTEGER,"
                    + "task_complete_date INTEGER,"
                    + "task_due_date INTEGER,"
                    + "place_name TEXT,"
                    + "content_class TEXT,"
                    + "note_share_date INTEGER, "
                    + "note_share_key TEXT, "
                    + "linked_notebook_guid VARCHAR(36) NOT NULL,"
                    + "creator_id INTEGER NOT NULL DEFAULT 0, "
                    + "last_editor_id INTEGER NOT NULL DEFAULT 0, "
                    + "conflict_guid TEXT,"
                    + "state_mask INTEGER DEFAULT 0, "
                    + "titleQuality INTEGER DEFAULT -1,"
                    + "note_restrictions INTEGER NOT NULL DEFAULT 0, "
                    + "last_viewed INTEGER NOT NULL DEFAULT 0, "
                    + "string_group TEXT, "
                    + "title_num_val NOT NULL DEFAULT 0, "
                    + "PRIMARY KEY (" + "guid" + ","
                    + "linked_notebook_guid" + ")"
                    + ");");
        } else {
            // Unlisted numbers below 126 have no layout and stop with a RuntimeException before
            // anything is created: 100 throws, while 130 builds the layout below.
            if (last_version < 126) {
                throw new RuntimeException("Please write the upgrade routine for version:"+ last_version);
            }
            // Newest layout: the 118 columns plus was_moved, NOT NULL with default 0.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "guid VARCHAR(36),"
                    + "notebook_guid VARCHAR(36) NOT NULL,"
                    + "title VARCHAR(255) NOT NULL,"
                    + "content_length INTEGER NOT NULL,"
                    + "content_hash char(16) NOT NULL,"
                    + "created INTEGER NOT NULL,"
                    + "updated INTEGER NOT NULL,"
                    + "deleted INTEGER NOT NULL DEFAULT 0,"
                    + "is_active INTEGER NOT NULL,"
                    + "usn INTEGER NOT NULL,"
                    + "cached INTEGER NOT NULL,"
                    + "dirty INTEGER NOT NULL,"
                    + "city TEXT,"
                    + "state TEXT,"
                    + "country TEXT,"
                    + "subject_date INTEGER,"
                    + "latitude REAL,"
                    + "longitude REAL,"
                    + "altitude REAL,"
                    + "author TEXT,"
                    + "source TEXT,"
                    + "source_url TEXT,"
                    + "source_app TEXT,"
                    + "task_date INTEGER,"
                    + "task_complete_date INTEGER,"
                    + "task_due_date INTEGER,"
                    + "place_name TEXT,"
                    + "content_class TEXT,"
                    + "note_share_date INTEGER, "
                    + "note_share_key TEXT, "
                    + "linked_notebook_guid VARCHAR(36) NOT NULL,"
                    + "creator_id INTEGER NOT NULL DEFAULT 0, "
                    + "last_editor_id INTEGER NOT NULL DEFAULT 0, "
                    + "conflict_guid TEXT,"
                    + "state_mask INTEGER DEFAULT 0, "
                    + "titleQuality INTEGER DEFAULT -1,"
                    + "note_restrictions INTEGER NOT NULL DEFAULT 0, "
                    + "last_viewed INTEGER NOT NULL DEFAULT 0, "
                    + "string_group TEXT, "
                    + "title_num_val NOT NULL DEFAULT 0, "
                    + "was_moved INTEGER NOT NULL DEFAULT 0, "
                    + "PRIMARY KEY (" + "guid" + ","
                    + "linked_notebook_guid" + ")"
                    + ");");
        }
    }

    /**
     * Copy statement for the 85 step. It selects the columns linked_notes had before state_mask
     * existed and supplies 0 for state_mask; %1$s becomes the destination table name. As in every
     * MIGRATE_VERSION_ string, the SELECT list must line up one for one with the destination's
     * column order.
     */
    private static final String MIGRATE_VERSION_85 = "INSERT INTO " +
            "%1$s " +
            "SELECT " +
            "guid, " +
            "notebook_guid, " +
            "title, " +
            "content_length, " +
            "content_hash, " +
            "created, " +
            "updated, " +
            "deleted, " +
            "is_active, " +
            "usn, " +
            "cached, " +
            "dirty, " +
            "city, " +
            "state, " +
            "country, " +
            "subject_date, " +
            "latitude, " +
            "longitude, " +
            "altitude, " +
            "author, " +
            "source, " +
            "source_url, " +
            "source_app, " +
            "task_date, " +
            "task_complete_date, " +
            "task_due_date, " +
            "place_name, " +
            "content_class, " +
            "note_share_date, " +
            "note_share_key, " +
            "linked_notebook_guid, " +
            "creator_id, " +
            "last_editor_id, " +
            "0 AS state_mask " +
            "FROM linked_notes";

    /**
     * 86 step: reads state_mask from the 85 layout and supplies NULL for the new conflict_guid,
     * placed ahead of state_mask to match the 86 column order.
     */
    private static final String MIGRATE_VERSION_86 = "INSERT INTO " +
            "%1$s " +
            "SELECT " +
            "guid, " +
            "notebook_guid, " +
            "title, " +
            "content_length, " +
            "content_hash, " +
            "created, " +
            "updated, " +
            "deleted, " +
            "is_active, " +
            "usn, " +
            "cached, " +
            "dirty, " +
            "city, " +
            "state, " +
            "country, " +
            "subject_date, " +
            "latitude, " +
            "longitude, " +
            "altitude, " +
            "author, " +
            "source, " +
            "source_url, " +
            "source_app, " +
            "task_date, " +
            "task_complete_date, " +
            "task_due_date, " +
            "place_name, " +
            "content_class, " +
            "note_share_date, " +
            "note_share_key, " +
            "linked_notebook_guid, " +
            "creator_id, " +
            "last_editor_id, " +
            "NULL AS conflict_guid, " +
            "state_mask" + " " +
            "FROM linked_notes";

    /**
     * 88 step: reads conflict_guid, so the source must already be at layout 86; titleQuality
     * starts at -1, the same value as its column default.
     */
    private static final String MIGRATE_VERSION_88 = "INSERT INTO " +
            "%1$s " +
            "SELECT " +
            "guid, " +
            "notebook_guid, " +
            "title, " +
            "content_length, " +
            "content_hash, " +
            "created, " +
            "updated, " +
            "deleted, " +
            "is_active, " +
            "usn, " +
            "cached, " +
            "dirty, " +
            "city, " +
            "state, " +
            "country, " +
            "subject_date, " +
            "latitude, " +
            "longitude, " +
            "altitude, " +
            "author, " +
            "source, " +
            "source_url, " +
            "source_app, " +
            "task_date, " +
            "task_complete_date, " +
            "task_due_date, " +
            "place_name, " +
            "content_class, " +
            "note_share_date, " +
            "note_share_key, " +
            "linked_notebook_guid, " +
            "creator_id, " +
            "last_editor_id, " +
            "conflict_guid, " +
            "state_mask" + "," +
            "-1 AS titleQuality " +
            "FROM linked_notes";

    /**
     * 97 step: reads titleQuality, present from layout 88 on, and sets note_restrictions to 0 for
     * every copied row.
     */
    private static final String MIGRATE_VERSION_97 = "INSERT INTO " +
            "%1$s " +
            "SELECT " +
            "guid, " +
            "notebook_guid, " +
            "title, " +
            "content_length, " +
            "content_hash, " +
            "created, " +
            "updated, " +
            "deleted, " +
            "is_active, " +
            "usn, " +
            "cached, " +
            "dirty, " +
            "city, " +
            "state, " +
            "country, " +
            "subject_date, " +
            "latitude, " +
            "longitude, " +
            "altitude, " +
            "author, " +
            "source, " +
            "source_url, " +
            "source_app, " +
            "task_date, " +
            "task_complete_date, " +
            "task_due_date, " +
            "place_name, " +
            "content_class, " +
            "note_share_date, " +
            "note_share_key, " +
            "linked_notebook_guid, " +
            "creator_id, " +
            "last_editor_id, " +
            "conflict_guid, " +
            "state_mask," +
            "titleQuality, " +
            "0 AS " + "note_restrictions" + " " +
            "FROM linked_notes";


    /**
     * 104 step: carries note_restrictions over and starts last_viewed at 0 for every row.
     */
    private static final String MIGRATE_VERSION_104 = "INSERT INTO " +
            "%1$s " +
            "SELECT " +
            "guid, " +
            "notebook_guid, " +
            "title, " +
            "content_length, " +
            "content_hash, " +
            "created, " +
            "updated, " +
            "deleted, " +
            "is_active, " +
            "usn, " +
            "cached, " +
            "dirty, " +
            "city, " +
            "state, " +
            "country, " +
            "subject_date, " +
            "latitude, " +
            "longitude, " +
            "altitude, " +
            "author, " +
            "source, " +
            "source_url, " +
            "source_app, " +
            "task_date, " +
            "task_complete_date, " +
            "task_due_date, " +
            "place_name, " +
            "content_class, " +
            "note_share_date, " +
            "note_share_key, " +
            "linked_notebook_guid, " +
            "creator_id, " +
            "last_editor_id, " +
            "conflict_guid, " +
            "state_mask," +
            "titleQuality," +
            "note_restrictions, " +
            "0 AS " + "last_viewed" + " " +
            "FROM linked_notes";

    /**
     * 118 step: string_group goes in as NULL and title_num_val as 0; migrateRows computes the real
     * values right after the copy.
     */
    private static final String MIGRATE_VERSION_118 = "INSERT INTO " +
            "%1$s " +
            "SELECT " +
            "guid, " +
            "notebook_guid, " +
            "title, " +
            "content_length, " +
            "content_hash, " +
            "created, " +
            "updated, " +
            "deleted, " +
            "is_active, " +
            "usn, " +
            "cached, " +
            "dirty, " +
            "city, " +
            "state, " +
            "country, " +
            "subject_date, " +
            "latitude, " +
            "longitude, " +
            "altitude, " +
            "author, " +
            "source, " +
            "source_url, " +
            "source_app, " +
            "task_date, " +
            "task_complete_date, " +
            "task_due_date, " +
            "place_name, " +
            "content_class, " +
            "note_share_date, " +
            "note_share_key, " +
            "linked_notebook_guid, " +
            "creator_id, " +
            "last_editor_id, " +
            "conflict_guid, " +
            "state_mask," +
            "titleQuality," +
            "note_restrictions," +
            "last_viewed, " +
            "NULL AS " + "string_group" + ", " +
            "0 AS " + "title_num_val" + " " +
            "FROM linked_notes";

    /**
     * 126 step: keeps the already computed sort columns and starts was_moved at 0.
     */
    private static final String MIGRATE_VERSION_126 = "INSERT INTO " +
            "%1$s " +
            "SELECT " +
            "guid, " +
            "notebook_guid, " +
            "title, " +
            "content_length, " +
            "content_hash, " +
            "created, " +
            "updated, " +
            "deleted, " +
            "is_active, " +
            "usn, " +
            "cached, " +
            "dirty, " +
            "city, " +
            "state, " +
            "country, " +
            "subject_date, " +
            "latitude, " +
            "longitude, " +
            "altitude, " +
            "author, " +
            "source, " +
            "source_url, " +
            "source_app, " +
            "task_date, " +
            "task_complete_date, " +
            "task_due_date, " +
            "place_name, " +
            "content_class, " +
            "note_share_date, " +
            "note_share_key, " +
            "linked_notebook_guid, " +
            "creator_id, " +
            "last_editor_id, " +
            "conflict_guid, " +
            "state_mask," +
            "titleQuality," +
            "note_restrictions," +
            "last_viewed," +
            "string_group," +
            "title_num_val, " +
            "0 AS " + "was_moved" + " " +
            "FROM linked_notes";


    /**
     * Fills the copy table from linked_notes with the statement for the given version. Each
     * statement names its source columns, so linked_notes must be at the layout just before that
     * version; a missing source column makes execSQL throw an SQLException. A version with no
     * statement throws a RuntimeException.
     */
    private static void migrateRows(SQLiteDatabase db, String tableName, int last_version) {
        if ( last_version == 85 ) {
            // Versions are matched exactly; each branch formats the destination name into that
            // step's copy statement.
            db.execSQL(String.format(MIGRATE_VERSION_85, tableName));
        } else if ( last_version == 86 ) {
            db.execSQL(String.format(MIGRATE_VERSION_86, tableName));
        } else if ( last_version == 88 ){
            db.execSQL(String.format(MIGRATE_VERSION_88, tableName));
        } else if ( last_version == 97 ){
            db.execSQL(String.format(MIGRATE_VERSION_97, tableName));
        } else if ( last_version == 104 ){
            db.execSQL(String.format(MIGRATE_VERSION_104, tableName));
        } else if ( last_version == 118 ){
            db.execSQL(String.format(MIGRATE_VERSION_118, tableName));
            // Start time, in milliseconds, for the log line that reports how long the back-fill
            // took.
            long startFillInData = System.currentTimeMillis();

                // The copy table has no triggers yet, so the values the triggers would set on
                // insert are computed here for every row, in the same order: the lookup group
                // first.
                db.execSQL("UPDATE " + tableName + " SET " + "string_group" + "= " +
                        "( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(" + "title" + ", 1, 1) )");
                // Rows whose first character had no lookup entry are still NULL after the step
                // above; they get that character upper-cased.
                db.execSQL("UPDATE " + tableName + " SET " + "string_group" + "=UPPER(substr(" + "title" + ", 1, 1)) WHERE " + "string_group" + " IS NULL ");
                // title * 1 takes the title's leading numeric part: "7 days" gives 7, and a title
                // with no leading number gives 0.
                db.execSQL(" UPDATE " + tableName + " SET " + "title_num_val" + "=" + "title" + " * 1");

            LOGGER.info("Time to fill in string group column for linked notes table: " + (System.currentTimeMillis() - startFillInData));

        } else if ( last_version == 126 ) {
            db.execSQL(String.format(MIGRATE_VERSION_126, tableName));
        } else {
            // Same unknown-version guard as createTable. It fires before upgrade drops
            // linked_notes, so the original table is still present when the exception leaves.
            throw new RuntimeException("Please write the upgrade routine for version:"+ last_version);
        }
    }

    /**
     * Moves linked_notes to the layout of last_version by copy and swap. This lets a step reorder
     * columns or change the primary key, which SQLite's ALTER TABLE cannot do in place. Nothing
     * here opens a transaction, so whether the steps apply as one unit depends on the caller.
     */
    public static void upgrade(SQLiteDatabase db, int last_version) throws SQLException {
        // If a table of this name survives an earlier interrupted run, CREATE TABLE IF NOT EXISTS
        // reuses it, and the DELETE below empties it before rows are copied.
        final String tempTableName = "linked_notes_new";
        // Create a temp table with last version so that we can copy all rows from current table to it.
        createTable(db, tempTableName, last_version);

        // Clear the temp table so that we make sure no garbage data.
        db.execSQL("DELETE FROM " + tempTableName + ";");

        // Copy rows from current table to the temp table (last version to new version).
        migrateRows(db, tempTableName, last_version);

        // Drop the old table as you should have all required data in temp table.
        db.execSQL("DROP TABLE " + "linked_notes");

        // Now, rename the temporary table
        db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + "linked_notes");

        // create triggers and indices
        addTriggers(db, last_version);
        // Runs after the rename so triggers and indices attach to the final table; dropping the
        // old table has already removed its own triggers and indices.
        createIndices(db, last_version);
    }

}
