/*
 * Builds and rebuilds the SQLite notes table of an Android app, one schema step at a time. upgrade
 * creates notes_new with the column set for the given version and copies the old rows into it,
 * giving each added column a literal value. It then drops notes, renames notes_new into its place,
 * and reinstalls the triggers and indices that the drop removed. createTable(db) instead builds
 * the newest schema directly by passing the fixed version 132 through the same helpers. The
 * private createTable and migrateRows must agree column for column for each version, because every
 * copy is a positional INSERT ... SELECT, while addTriggers and createIndices name the notes table
 * directly.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import logging2.TagLogger;

/**
 * Has only static members, so every call works on the SQLiteDatabase passed in and keeps nothing
 * between calls.
 */
public final class NotesTableUpgrade {

    /**
     * Used only by the version 118 row copy, which logs how many milliseconds the string_group and
     * title_num_val backfill took.
     */
    static final TagLogger LOGGER = TagLogger.forClass(NotesTableUpgrade.class);

    /**
     * Installs the triggers that keep the derived columns of notes current, choosing the set by
     * version: 120 and above get the two string_group triggers plus the upload-state trigger, 118
     * and 119 get only the two string_group triggers, and lower versions get none. Every trigger
     * names the notes table directly, so notes must already exist when this runs; upgrade calls it
     * only after the rename.
     */
    public static void addTriggers(SQLiteDatabase db, int version) {
        // Example: createTable passes 132 and lands here, while upgrade(db, 119) falls through to
        // the next branch and gets no upload-state trigger.
        if (version >= 120) {
            // CREATE TRIGGER is issued without IF NOT EXISTS, so a trigger already present under
            // this name would make the create fail; dropping it first also replaces any older body
            // with the one below.
            db.execSQL(new StringBuilder().append("DROP TRIGGER IF EXISTS ").append(
                    "notes_insert_string_group").toString());
            // After each inserted row, the first statement looks up the title's first character in
            // string_grouping_lookup; when no lookup row matches, the subquery yields NULL and the
            // second statement falls back to the upper-cased first character, touching only rows
            // still NULL, so the order matters. Example: title "apple" with no lookup row for "a"
            // ends with string_group "A". The third statement multiplies the title by 1, which
            // SQLite turns into the title's leading number: "42 ideas" gives 42 and "Groceries"
            // gives 0.
            db.execSQL(new StringBuilder().append("CREATE TRIGGER ").append(
                    "notes_insert_string_group")
                    .append(" AFTER INSERT ON ").append("notes")
                    .append(" FOR EACH ROW BEGIN ")
                    // set new string_group for insert
                    .append(
                            " UPDATE notes SET string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid;"
                                    + " UPDATE notes SET string_group=UPPER(substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid AND string_group IS NULL;" +
                                    // set numeric value of the title
                                    " UPDATE notes SET title_num_val=NEW.title * 1 WHERE notes.guid = NEW.guid;")
                    .append(" END;")
                    .toString());

            // Same drop-before-create rule as the insert trigger, here for the trigger that reacts
            // to title edits.
            db.execSQL(new StringBuilder().append("DROP TRIGGER IF EXISTS ").append(
                    "notes_update_string_group").toString());
            // Fires only when an UPDATE names title in its SET clause, and recomputes both derived
            // columns with the same three statements as the insert trigger. Those statements set
            // string_group and title_num_val but never title, so they do not fire this trigger
            // again; an update that leaves title out of its SET list keeps the old derived values.
            db.execSQL(new StringBuilder().append("CREATE TRIGGER ").append(
                    "notes_update_string_group")
                    .append(" AFTER UPDATE OF ").append("title").append(" ON ")
                    .append("notes")
                    .append(" FOR EACH ROW BEGIN ")
                    // set new string_group for update
                    .append(
                            " UPDATE notes SET string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid;"
                                    + " UPDATE notes SET string_group=UPPER(substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid AND string_group IS NULL;" +
                                    // set numeric value of the title
                                    " UPDATE notes SET title_num_val=NEW.title * 1 WHERE notes.guid = NEW.guid;")
                    .append(" END;")
                    .toString());

            // Dropped by name before the create for the same reason as the two triggers above;
            // only version 120 and above install this one.
            db.execSQL("DROP TRIGGER IF EXISTS notes_update_upload_state");
            // Runs for each row whose dirty column is written, and only when the new value is 1
            // and note_upload_state already holds a row for that note's guid. It then sets
            // edited_during_upload=1 on that upload-state row, so a note marked dirty again while
            // its upload record exists is flagged. Writing dirty=0, or dirtying a note with no
            // upload-state row, leaves note_upload_state unchanged.
            db.execSQL("CREATE TRIGGER notes_update_upload_state" +
                    " UPDATE OF " + "dirty" + " ON " + "notes" +
                    " FOR EACH ROW" +
                    " WHEN NEW." + "dirty" + "=1" +
                    " AND EXISTS (SELECT s.note_guid FROM note_upload_state s WHERE s.note_guid=OLD.guid) BEGIN" +
                    " UPDATE note_upload_state SET edited_during_upload=1 WHERE note_guid=OLD.guid;" +
                    " END;");
        } else if (version >= 118) {
            // Versions 118 and 119 get the two string_group triggers with the same bodies as the
            // branch above but no upload-state trigger; a later upgrade at 120 adds it through the
            // first branch.
            db.execSQL(new StringBuilder().append("DROP TRIGGER IF EXISTS ").append(
                    "notes_insert_string_group").toString());
            // Same body as the version 120 insert trigger; both copies must change together so
            // tables upgraded at 118 or 119 derive string_group and title_num_val exactly as
            // tables created at 120 or later.
            db.execSQL(new StringBuilder().append("CREATE TRIGGER ").append(
                    "notes_insert_string_group")
                    .append(" AFTER INSERT ON ").append("notes")
                    .append(" FOR EACH ROW BEGIN ")
                    // set new string_group for insert
                    .append(
                            " UPDATE notes SET string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid;"
                                    + " UPDATE notes SET string_group=UPPER(substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid AND string_group IS NULL;" +
                                    // set numeric value of the title
                                    " UPDATE notes SET title_num_val=NEW.title * 1 WHERE notes.guid = NEW.guid;")
                    .append(" END;")
                    .toString());

            db.execSQL(new StringBuilder().append("DROP TRIGGER IF EXISTS ").append(
                    "notes_update_string_group").toString());
            // Same title-only update trigger as in the 120 branch, keeping string_group and
            // title_num_val in step when a note's title changes.
            db.execSQL(new StringBuilder().append("CREATE TRIGGER ").append(
                    "notes_update_string_group")
                    .append(" AFTER UPDATE OF ").append("title").append(" ON ")
                    .append("notes")
                    .append(" FOR EACH ROW BEGIN ")
                    // set new string_group for update
                    .append(
                            " UPDATE notes SET string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid;"
                                    + " UPDATE notes SET string_group=UPPER(substr(NEW.title, 1, 1)) WHERE notes.guid = NEW.guid AND string_group IS NULL;" +
                                    // set numeric value of the title
                                    " UPDATE notes SET title_num_val=NEW.title * 1 WHERE notes.guid = NEW.guid;")
                    .append(" END;")
                    .toString());
        }
    }

    /**
     * Rebuilds the notes indices for version 118 and above and does nothing for lower versions,
     * whose indices are made inside the private createTable instead. Every index is dropped by
     * name before it is created, because CREATE INDEX IF NOT EXISTS alone would keep an older
     * index of the same name with its old column list. Example: after the 111 step notes_updated
     * covers only updated; at 118 it is dropped and rebuilt on is_active, note_restrictions and
     * updated.
     */
    private static void createIndices(SQLiteDatabase db, int version) {
        if (version >= 118) {
            // The city, state and country indices made by the 86 to 111 schemas are removed here
            // and not recreated, so from 118 on those columns carry no index.
            db.execSQL("DROP INDEX IF EXISTS notes_city");
            db.execSQL("DROP INDEX IF EXISTS notes_state");
            db.execSQL("DROP INDEX IF EXISTS notes_country");

            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append(
                    "notes_notebook_guid").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append(
                    "notes_notebook_guid")
                    .append(" ON ").append("notes").append(" (").append("notebook_guid")
                    .append(");").toString());

            // the updated and created indices also include is_active and note_restrictions
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_updated").toString());
            // Puts the two filter columns first so rows sharing the same is_active and
            // note_restrictions sit together in the index, already ordered with the newest updated
            // value first.
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_updated")
                    .append(" ON ").append("notes").append(" (")
                    .append("is_active").append(",")
                    .append("note_restrictions").append(",")
                    .append("updated").append(" DESC);").toString());
            // Same layout as notes_updated, ordered by created with the newest first.
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_created").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_created")
                    .append(" ON ").append("notes").append(" (")
                    .append("is_active").append(",")
                    .append("note_restrictions").append(",")
                    .append("created").append(" DESC);").toString());

            // title indices include is_active, note_restrictions and the string_group sort columns
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_title").toString());
            // Sort key for title listings: string_group under the LOCALIZED collation, then again
            // under UNICODE to order groups the localized collation treats as equal, then
            // title_num_val, then the title itself. Example: "12 eggs" and "100 pens" share a
            // first character and so a group; title_num_val 12 against 100 puts "12 eggs" first,
            // although plain text order would put "100 pens" first.
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_title")
                    .append(" ON ").append("notes").append(" (")
                    .append("is_active").append(",")
                    .append("note_restrictions").append(",")
                    .append("string_group").append(" COLLATE LOCALIZED ASC, ")
                    .append("string_group").append(" COLLATE UNICODE ASC, ")
                    .append("title_num_val").append(" ASC, ")
                    .append("title").append(" COLLATE LOCALIZED ASC);").toString());

            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_title_nb_guid")
                    .toString());
            // Same title ordering with notebook_guid in front, so the notes of one notebook can be
            // read from the index already in title order.
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_title_nb_guid")
                    .append(" ON ").append("notes").append(" (").append("notebook_guid")
                    .append(",")
                    .append("is_active").append(",")
                    .append("note_restrictions").append(",")
                    .append("string_group").append(" COLLATE LOCALIZED ASC, ")
                    .append("string_group").append(" COLLATE UNICODE ASC, ")
                    .append("title_num_val").append(" COLLATE LOCALIZED ASC,")
                    .append("title").append(" COLLATE LOCALIZED ASC);").toString());

            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_content_class")
                    .toString());
            // Single-column index on content_class, the same definition every older schema step
            // also created.
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_content_class")
                    .append(" ON ").append("notes").append(" (").append("content_class")
                    .append(");").toString());

            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_size")
                    .toString());
            // Single-column index on size; the 111 schema built it inside createTable, and from
            // 118 on it is made here.
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_size")
                    .append(" ON ").append("notes").append(" (").append("size")
                    .append(");").toString());
        }
    }

    /**
     * Creates the newest notes table with its triggers and indices in one call. Because the table
     * DDL uses IF NOT EXISTS, an existing notes table keeps its columns and rows, while its
     * triggers and indices are still dropped and recreated.
     */
    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, "notes");
    }

    /**
     * Copies every row of the current notes table into tableName for one schema step, selecting
     * the old columns in the new table's order and inserting a literal for each column the step
     * adds. The statements carry no column list, so the select must match the CREATE TABLE for the
     * same version position by position; a missing or reordered column makes the insert fail or
     * puts data in the wrong column. Versions without a branch throw before any row is copied.
     */
    private static void migrateRows(SQLiteDatabase db, String tableName, int version) {
        if (version == 85) {
            // The 85 step adds state_mask; every old row gets 0, the same value as the column's
            // default.
            db.execSQL("INSERT INTO "
                    + tableName
                    + " SELECT "
                    + "guid,"
                    + "notebook_guid,"
                    + "title,"
                    + "content_length,"
                    + "content_hash,"
                    + "created,"
                    + "updated,"
                    + "deleted,"
                    + "is_active,"
                    + "usn,"
                    + "cached,"
                    + "dirty,"
                    + "city,"
                    + "state,"
                    + "country,"
                    + "subject_date,"
                    + "latitude,"
                    + "longitude,"
                    + "altitude,"
                    + "author,"
                    + "source,"
                    + "source_url,"
                    + "source_app," + "note_share_date," + "note_share_key," + "task_date," + "task_complete_date," + "task_due_date,"
                    + "place_name," + "content_class," + "0 AS state_mask" + " FROM notes;");
        } else if (version == 86) {
            // Adds conflict_guid as NULL, selected just before state_mask because the 86 table
            // declares it in that position.
            db.execSQL("INSERT INTO "
                    + tableName
                    + " SELECT "
                    + "guid,"
                    + "notebook_guid,"
                    + "title,"
                    + "content_length,"
                    + "content_hash,"
                    + "created,"
                    + "updated,"
                    + "deleted,"
                    + "is_active,"
                    + "usn,"
                    + "cached,"
                    + "dirty,"
                    + "city,"
                    + "state,"
                    + "country,"
                    + "subject_date,"
                    + "latitude,"
                    + "longitude,"
                    + "altitude,"
                    + "author,"
                    + "source,"
                    + "source_url,"
                    + "source_app," + "note_share_date," + "note_share_key," + "task_date," + "task_complete_date," + "task_due_date,"
                    + "place_name," + "content_class," + "NULL AS conflict_guid," + "state_mask" + " FROM notes;");
        } else if (version == 88) {
            // Adds titleQuality as -1, matching the default that the 88 table declares for it.
            db.execSQL("INSERT INTO " + tableName + " SELECT " + "guid," + "notebook_guid," + "title," + "content_length," + "content_hash," + "created,"
                    + "updated," + "deleted," + "is_active," + "usn," + "cached," + "dirty," + "city," + "state," + "country," + "subject_date," + "latitude," + "longitude," + "altitude,"
                    + "author," + "source," + "source_url," + "source_app," + "note_share_date," + "note_share_key," + "task_date," + "task_complete_date," + "task_due_date," + "place_name,"
                    + "content_class," + "conflict_guid," + "state_mask," + "-1 AS titleQuality" + " FROM notes;");
        } else if (version == 97) {
            // Adds two columns at once: last_editor_id between conflict_guid and state_mask, and
            // note_restrictions at the end, both 0 as in the 97 table's defaults.
            db.execSQL("INSERT INTO "
                    + tableName
                    + " SELECT "
                    + "guid,"
                    + "notebook_guid,"
                    + "title,"
                    + "content_length,"
                    + "content_hash,"
                    + "created,"
                    + "updated,"
                    + "deleted,"
                    + "is_active,"
                    + "usn,"
                    + "cached,"
                    + "dirty,"
                    + "city,"
                    + "state,"
                    + "country,"
                    + "subject_date,"
                    + "latitude,"
                    + "longitude,"
                    + "altitude,"
                    + "author,"
                    + "source,"
                    + "source_url,"
                    + "source_app,"
                    + "note_share_date,"
                    + "note_share_key,"
                    + "task_date,"
                    + "task_complete_date,"
                    + "task_due_date,"
                    + "place_name,"
                    + "content_class,"
                    + "conflict_guid,"
                    + " 0 AS last_editor_id,"
                    + "state_mask,"
                    + "titleQuality,"
                    + "0 AS note_restrictions"
                    + " FROM notes;");
        } else if (version == 104) {
            // Adds last_viewed as 0 after note_restrictions; every earlier column is copied
            // unchanged.
            db.execSQL("INSERT INTO "
                    + tableName
                    + " SELECT "
                    + "guid,"
                    + "notebook_guid,"
                    + "title,"
                    + "content_length,"
                    + "content_hash,"
                    + "created,"
                    + "updated,"
                    + "deleted,"
                    + "is_active,"
                    + "usn,"
                    + "cached,"
                    + "dirty,"
                    + "city,"
                    + "state,"
                    + "country,"
                    + "subject_date,"
                    + "latitude,"
                    + "longitude,"
                    + "altitude,"
                    + "author,"
                    + "source,"
                    + "source_url,"
                    + "source_app,"
                    + "note_share_date,"
                    + "note_share_key,"
                    + "task_date,"
                    + "task_complete_date,"
                    + "task_due_date,"
                    + "place_name,"
                    + "content_class,"
                    + "conflict_guid,"
                    + "last_editor_id,"
                    + "state_mask,"
                    + "titleQuality,"
                    + "note_restrictions,"
                    + " 0 AS last_viewed"
                    + " FROM notes;");
        } else if (version == 97) {
            db.execSQL("INSERT INTO "
                    + tableName
                    + " SELECT "
                    + "guid,"
                    + "notebook_guid,"
                    + "title,"
                    + "content_length,"
                    + "content_hash,"
                    + "created,"
                    + "updated,"
                    + "deleted,"
                    + "is_active,"
                    + "usn,"
                    + "cached,"
                    + "dirty,"
                    + "city,"
                    + "state,"
                    + "country,"
                    + "subject_date,"
                    + "latitude,"
                    + "longitude,"
                    + "altitude,"
                    + "author,"
                    + "source,"
                    + "source_url,"
                    + "source_app,"
                    + "note_share_date,"
                    + "note_share_key,"
                    + "task_date,"
                    + "task_complete_date,"
                    + "task_due_date,"
                    + "place_name,"
                    + "content_class,"
                    + "conflict_guid,"
                    + " 0 AS last_editor_id,"
                    + "state_mask,"
                    + "titleQuality,"
                    + "0 AS note_restrictions"
                    + " FROM notes;");
        } else if (version == 111) {
            // Adds size and size_delta, both 0, after last_viewed.
            db.execSQL("INSERT INTO "
                    + tableName
                    + " SELECT "
                    + "guid,"
                    + "notebook_guid,"
                    + "title,"
                    + "content_length,"
                    + "content_hash,"
                    + "created,"
                    + "updated,"
                    + "deleted,"
                    + "is_active,"
                    + "usn,"
                    + "cached,"
                    + "dirty,"
                    + "city,"
                    + "state,"
                    + "country,"
                    + "subject_date,"
                    + "latitude,"
                    + "longitude,"
                    + "altitude,"
                    + "author,"
                    + "source,"
                    + "source_url,"
                    + "source_app,"
                    + "note_share_date,"
                    + "note_share_key,"
                    + "task_date,"
                    + "task_complete_date,"
                    + "task_due_date,"
                    + "place_name,"
                    + "content_class,"
                    + "conflict_guid,"
                    + "last_editor_id,"
                    + "state_mask,"
                    + "titleQuality,"
                    + "note_restrictions,"
                    + "last_viewed,"
                    + " 0 AS size,"
                    + " 0 AS size_delta"
                    + " FROM notes;");
        } else if (version == 118) {
            // Adds string_group as NULL and title_num_val as 0, then fills both below. The rows go
            // into tableName, which has no triggers at this point since every trigger is defined
            // on notes, so nothing derives these values during the insert itself.
            db.execSQL("INSERT INTO "
                    + tableName
                    + " SELECT "
                    + "guid,"
                    + "notebook_guid,"
                    + "title,"
                    + "content_length,"
                    + "content_hash,"
                    + "created,"
                    + "updated,"
                    + "deleted,"
                    + "is_active,"
                    + "usn,"
                    + "cached,"
                    + "dirty,"
                    + "city,"
                    + "state,"
                    + "country,"
                    + "subject_date,"
                    + "latitude,"
                    + "longitude,"
                    + "altitude,"
                    + "author,"
                    + "source,"
                    + "source_url,"
                    + "source_app,"
                    + "note_share_date,"
                    + "note_share_key,"
                    + "task_date,"
                    + "task_complete_date,"
                    + "task_due_date,"
                    + "place_name,"
                    + "content_class,"
                    + "conflict_guid,"
                    + "last_editor_id,"
                    + "state_mask,"
                    + "titleQuality,"
                    + "note_restrictions,"
                    + "last_viewed,"
                    + "size,"
                    + "size_delta,"
                    + " NULL AS string_group, "
                    + " 0 AS title_num_val" + " FROM notes;");

            // Start time for the backfill duration that is logged once the three updates finish.
            long b4 = System.currentTimeMillis();
            // Runs over every copied row in one statement rather than per insert: each row takes
            // the group_char whose start_char equals its title's first character, or NULL when the
            // lookup has no such row, which the next update then fills.
            db.execSQL("UPDATE " + tableName + " SET string_group= "
                    + "( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(title, 1, 1) )");

            // fall back to the upper-cased first character
            db.execSQL("UPDATE " + tableName + " SET "
                    + "string_group=UPPER(substr(title, 1, 1)) " + "WHERE string_group IS NULL ");

            // Same numeric derivation as the triggers: "12 eggs" gives 12, and a title with no
            // leading number gives 0.
            db.execSQL(" UPDATE " + tableName + " SET title_num_val=title * 1");
            long fillInMillis = System.currentTimeMillis() - b4;
            LOGGER.info("Time to fill in string group column for notes table: "
                    + fillInMillis);
        } else if (version == 119) {
            // Adds unjoined_nb_shard as NULL after title_num_val; the string_group and
            // title_num_val values computed in the 118 step are copied as they are.
            db.execSQL("INSERT INTO "
                    + tableName
                    + " SELECT "
                    + "guid,"
                    + "notebook_guid,"
                    + "title,"
                    + "content_length,"
                    + "content_hash,"
                    + "created,"
                    + "updated,"
                    + "deleted,"
                    + "is_active,"
                    + "usn,"
                    + "cached,"
                    + "dirty,"
                    + "city,"
                    + "state,"
                    + "country,"
                    + "subject_date,"
                    + "latitude,"
                    + "longitude,"
                    + "altitude,"
                    + "author,"
                    + "source,"
                    + "source_url,"
                    + "source_app,"
                    + "note_share_date,"
                    + "note_share_key,"
                    + "task_date,"
                    + "task_complete_date,"
                    + "task_due_date,"
                    + "place_name,"
                    + "content_class,"
                    + "conflict_guid,"
                    + "last_editor_id,"
                    + "state_mask,"
                    + "titleQuality,"
                    + "note_restrictions,"
                    + "last_viewed,"
                    + "size,"
                    + "size_delta,"
                    + "string_group, "
                    + "title_num_val, "
                    + " NULL AS unjoined_nb_shard"
                    + " FROM notes;");
        } else if (version == 120) {
            // Copies every column unchanged, since createTable gives 120 the same column set as
            // 119; this step rebuilds the table and then removes the rows selected below.
            db.execSQL("INSERT INTO "
                    + tableName
                    + " SELECT "
                    + "guid,"
                    + "notebook_guid,"
                    + "title,"
                    + "content_length,"
                    + "content_hash,"
                    + "created,"
                    + "updated,"
                    + "deleted,"
                    + "is_active,"
                    + "usn,"
                    + "cached,"
                    + "dirty,"
                    + "city,"
                    + "state,"
                    + "country,"
                    + "subject_date,"
                    + "latitude,"
                    + "longitude,"
                    + "altitude,"
                    + "author,"
                    + "source,"
                    + "source_url,"
                    + "source_app,"
                    + "note_share_date,"
                    + "note_share_key,"
                    + "task_date,"
                    + "task_complete_date,"
                    + "task_due_date,"
                    + "place_name,"
                    + "content_class,"
                    + "conflict_guid,"
                    + "last_editor_id,"
                    + "state_mask,"
                    + "titleQuality,"
                    + "note_restrictions,"
                    + "last_viewed,"
                    + "size,"
                    + "size_delta,"
                    + "string_group, "
                    + "title_num_val,"
                    + " unjoined_nb_shard"
                    + " FROM notes;");
            // Deletes from the copy each note that has a note_attribs_map_data row with key
            // PUBLIC_SHARED_NOTE and whose note_restrictions is 0. It runs on the new table before
            // the rename, so the old notes table still holds those rows until upgrade drops it.
            db.execSQL("DELETE FROM " + tableName + " WHERE guid IN ( "
                    + "SELECT " + tableName + ".guid" + " FROM "
                    + tableName + " JOIN " + "note_attribs_map_data" + " ON "
                    + tableName + ".guid=" + "note_attribs_map_data" + ".guid WHERE key='PUBLIC_SHARED_NOTE'"
                    + " AND note_restrictions=0)");
        } else {
            // When upgrade reaches this, notes_new has already been created and emptied while
            // notes is untouched; versions above 120 with a valid table schema fail here rather
            // than in createTable.
            throw new RuntimeException(
                    "Please write the upgrade routine for version:"
                            + version);
        }
    }

    /**
     * Moves notes to the schema of one version; notes must still have the columns of the step
     * before, since migrateRows selects exactly those names. The steps run as separate execSQL
     * calls with no transaction opened here, so a failure part-way leaves the database at whatever
     * step was last completed. Versions below 118 get no triggers and no createIndices work at the
     * end.
     */
    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {
        // For versions 85 to 111 this also builds that version's indices on notes_new; versions
        // 118 and above build none here and rely on the createIndices call at the end.
        createTable(db, "notes_new", version);
        //delete rows in notes_new table in case it exists and is not empty
        db.execSQL(new StringBuilder().append("DELETE FROM ").append("notes_new").append(";")
                .toString());
        // notes_new is empty at this point, so the copy cannot collide on guid, which is its
        // primary key.
        migrateRows(db, "notes_new", version);
        // Dropping notes also removes its triggers and the indices still attached to it, which is
        // why addTriggers and createIndices run again at the end.
        db.execSQL("DROP TABLE notes");
        // Indices created on notes_new follow the table through the rename, so the 85 to 111
        // indices end up on notes.
        db.execSQL(new StringBuilder().append("ALTER TABLE ")
                .append("notes_new").append(" RENAME TO ").append("notes").toString());
        // Must come after the rename: the triggers name the notes table, which does not exist
        // between the drop and the rename.
        addTriggers(db, version);
        createIndices(db, version);
    }

    /**
     * Builds the newest schema under the given table name, fixed at version 132. The triggers and
     * indices that follow always attach to notes, not to tableName, so a table under another name
     * gets none of them, and a notes table must exist for the trigger creation to succeed.
     */
    public static void createTable(SQLiteDatabase db, String tableName) throws SQLException {
        // 132 falls into the version-119-and-above branch, so the table gets the same columns as
        // the 119 and 120 steps.
        createTable(db, tableName, 132);
        // 132 also selects the full trigger set, including the upload-state trigger.
        addTriggers(db, 132);
        createIndices(db, 132);
    }

    /**
     * Issues CREATE TABLE IF NOT EXISTS with the column set for one version; for 85 to 111 it also
     * builds that version's indices on tableName, while 118 and above leave indices to
     * createIndices. Branches are tried top-down, so every version from 119 up takes the first
     * branch. Lower versions with no branch, such as 90, throw.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
        if (version >= 119) {
            // Current column set. title_num_val has no declared type; an insert into notes that
            // omits it starts at 0 and the insert trigger then overwrites it from the title.
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS "
                            + tableName
                            + " ("
                            + "guid"
                            + " VARCHAR(36) PRIMARY KEY,"
                            + "notebook_guid"
                            + " VARCHAR(36) NOT NULL,"
                            + "title"
                            + " VARCHAR(255) NOT NULL,"
                            + "content_length"
                            + " INTEGER NOT NULL," + "content_hash" + " char(16) NOT NULL," + "created" + " INTEGER NOT NULL,"
                            + "updated" + " INTEGER NOT NULL,"
                            + "deleted" + " INTEGER NOT NULL DEFAULT 0,"
                            + "is_active" + " INTEGER NOT NULL,"
                            + "usn" + " INTEGER NOT NULL," + "cached" + " INTEGER NOT NULL," + "dirty" + " INTEGER NOT NULL,"
                            + "city" + " TEXT," + "state" + " TEXT," + "country" + " TEXT," + "subject_date" + " INTEGER,"
                            + "latitude" + " REAL," + "longitude" + " REAL," + "altitude" + " REAL," + "author" + " TEXT,"
                            + "source" + " TEXT," + "source_url" + " TEXT," + "source_app" + " TEXT,"
                            + "note_share_date" + " INTEGER, " + "note_share_key" + " TEXT, "
                            + "task_date" + " INTEGER," + "task_complete_date" + " INTEGER," + "task_due_date" + " INTEGER,"
                            + "place_name" + " TEXT,"
                            + "content_class" + " TEXT,"
                            + "conflict_guid" + " TEXT,"
                            + "last_editor_id" + " INTEGER NOT NULL DEFAULT 0, "
                            + "state_mask" + " INTEGER DEFAULT 0,"
                            + "titleQuality" + " INTEGER DEFAULT -1,"
                            + "note_restrictions" + " INTEGER NOT NULL DEFAULT 0, "
                            + "last_viewed" + " INTEGER NOT NULL DEFAULT 0, "
                            + "size" + " INTEGER NOT NULL DEFAULT 0, "
                            + "size_delta" + " INTEGER NOT NULL DEFAULT 0, "
                            + "string_group" + " TEXT, "
                            + "title_num_val" + " NOT NULL DEFAULT 0, "
                            + "unjoined_nb_shard" + " TEXT"
                            + ");");
        } else if (version == 85) {
            // Schema for the 85 step, which ends with state_mask, the column this step adds.
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS "
                            + tableName
                            + " ("
                            + "guid"
                            + " VARCHAR(36) PRIMARY KEY,"
                            + "notebook_guid"
                            + " VARCHAR(36) NOT NULL,"
                            + "title"
                            + " VARCHAR(255) NOT NULL,"
                            + "content_length"
                            + " INTEGER NOT NULL," + "content_hash" + " char(16) NOT NULL," + "created" + " INTEGER NOT NULL,"
                            + "updated" + " INTEGER NOT NULL,"
                            + "deleted" + " INTEGER NOT NULL DEFAULT 0,"
                            + "is_active" + " INTEGER NOT NULL,"
                            + "usn" + " INTEGER NOT NULL," + "cached" + " INTEGER NOT NULL," + "dirty" + " INTEGER NOT NULL,"
                            + "city" + " TEXT," + "state" + " TEXT," + "country" + " TEXT," + "subject_date" + " INTEGER,"
                            + "latitude" + " REAL," + "longitude" + " REAL," + "altitude" + " REAL," + "author" + " TEXT,"
                            + "source" + " TEXT," + "source_url" + " TEXT," + "source_app" + " TEXT,"
                            + "note_share_date" + " INTEGER, " + "note_share_key" + " TEXT, "
                            + "task_date" + " INTEGER," + "task_complete_date" + " INTEGER," + "task_due_date" + " INTEGER,"
                            + "place_name" + " TEXT,"
                            + "content_class" + " TEXT,"
                            + "state_mask" + " INTEGER DEFAULT 0);");
            // Index names are shared across the whole database, so notes_notebook_guid on the old
            // notes table would make the IF NOT EXISTS below skip creating it on tableName;
            // dropping it by name first lets the new index be built on the new table.
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append(
                    "notes_notebook_guid").toString());
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_notebook_guid ON " + tableName + " (notebook_guid);");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append(
                    "notes_content_class").toString());
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_content_class ON " + tableName + " (content_class);");

        } else if (version == 86) {
            // Schema for 86: conflict_guid sits between content_class and state_mask, the position
            // in which migrateRows selects it.
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS "
                            + tableName
                            + " ("
                            + "guid"
                            + " VARCHAR(36) PRIMARY KEY,"
                            + "notebook_guid"
                            + " VARCHAR(36) NOT NULL,"
                            + "title"
                            + " VARCHAR(255) NOT NULL,"
                            + "content_length"
                            + " INTEGER NOT NULL," + "content_hash" + " char(16) NOT NULL," + "created" + " INTEGER NOT NULL,"
                            + "updated" + " INTEGER NOT NULL,"
                            + "deleted" + " INTEGER NOT NULL DEFAULT 0,"
                            + "is_active" + " INTEGER NOT NULL,"
                            + "usn" + " INTEGER NOT NULL," + "cached" + " INTEGER NOT NULL," + "dirty" + " INTEGER NOT NULL,"
                            + "city" + " TEXT," + "state" + " TEXT," + "country" + " TEXT," + "subject_date" + " INTEGER,"
                            + "latitude" + " REAL," + "longitude" + " REAL," + "altitude" + " REAL," + "author" + " TEXT,"
                            + "source" + " TEXT," + "source_url" + " TEXT," + "source_app" + " TEXT,"
                            + "note_share_date" + " INTEGER, " + "note_share_key" + " TEXT, "
                            + "task_date" + " INTEGER," + "task_complete_date" + " INTEGER," + "task_due_date" + " INTEGER,"
                            + "place_name" + " TEXT,"
                            + "content_class" + " TEXT,"
                            + "conflict_guid" + " TEXT,"
                            + "state_mask" + " INTEGER DEFAULT 0);");
            // Same drop-then-create pairs as the 85 step, followed by city, state and country
            // indices that first appear at this step.
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append(
                    "notes_notebook_guid").toString());
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_notebook_guid ON " + tableName
                    + " (" + "notebook_guid" + ");");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append(
                    "notes_content_class").toString());
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_content_class ON "
                    + tableName + " (" + "content_class" + ");");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_city")
                    .toString());
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_city ON " + tableName
                    + " (" + "city" + ");");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_state")
                    .toString());
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_state ON " + tableName
                    + " (" + "state" + ");");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_country")
                    .toString());
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_country ON "
                    + tableName + " (" + "country" + ");");
        } else if (version == 88) {
            // The 88 schema adds titleQuality after state_mask with a default of -1.
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS "
                            + tableName
                            + " ("
                            + "guid"
                            + " VARCHAR(36) PRIMARY KEY,"
                            + "notebook_guid"
                            + " VARCHAR(36) NOT NULL,"
                            + "title"
                            + " VARCHAR(255) NOT NULL,"
                            + "content_length"
                            + " INTEGER NOT NULL," + "content_hash" + " char(16) NOT NULL," + "created" + " INTEGER NOT NULL,"
                            + "updated" + " INTEGER NOT NULL,"
                            + "deleted" + " INTEGER NOT NULL DEFAULT 0,"
                            + "is_active" + " INTEGER NOT NULL,"
                            + "usn" + " INTEGER NOT NULL," + "cached" + " INTEGER NOT NULL," + "dirty" + " INTEGER NOT NULL,"
                            + "city" + " TEXT," + "state" + " TEXT," + "country" + " TEXT," + "subject_date" + " INTEGER,"
                            + "latitude" + " REAL," + "longitude" + " REAL," + "altitude" + " REAL," + "author" + " TEXT,"
                            + "source" + " TEXT," + "source_url" + " TEXT," + "source_app" + " TEXT,"
                            + "note_share_date" + " INTEGER, " + "note_share_key" + " TEXT, "
                            + "task_date" + " INTEGER," + "task_complete_date" + " INTEGER," + "task_due_date" + " INTEGER,"
                            + "place_name" + " TEXT,"
                            + "content_class" + " TEXT,"
                            + "conflict_guid" + " TEXT,"
                            + "state_mask" + " INTEGER DEFAULT 0,"
                            + "titleQuality" + " INTEGER DEFAULT -1);");
            // Same five indices as the 86 step, each dropped by name before it is created.
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append(
                    "notes_notebook_guid").toString());
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_notebook_guid ON " + tableName + " (" + "notebook_guid" + ");");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append(
                    "notes_content_class").toString());
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_content_class ON " + tableName + " (" + "content_class" + ");");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_city")
                    .toString());
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_city ON " + tableName + " (" + "city" + ");");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_state")
                    .toString());
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_state ON " + tableName + " (" + "state" + ");");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_country")
                    .toString());
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_country ON " + tableName + " (" + "country" + ");");
        } else if (version == 97) {
            // The 97 schema adds last_editor_id before state_mask and note_restrictions at the
            // end, both NOT NULL with default 0.
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS "
                            + tableName
                            + " ("
                            + "guid"
                            + " VARCHAR(36) PRIMARY KEY,"
                            + "notebook_guid"
                            + " VARCHAR(36) NOT NULL,"
                            + "title"
                            + " VARCHAR(255) NOT NULL,"
                            + "content_length"
                            + " INTEGER NOT NULL," + "content_hash" + " char(16) NOT NULL," + "created" + " INTEGER NOT NULL,"
                            + "updated" + " INTEGER NOT NULL,"
                            + "deleted" + " INTEGER NOT NULL DEFAULT 0,"
                            + "is_active" + " INTEGER NOT NULL,"
                            + "usn" + " INTEGER NOT NULL," + "cached" + " INTEGER NOT NULL," + "dirty" + " INTEGER NOT NULL,"
                            + "city" + " TEXT," + "state" + " TEXT," + "country" + " TEXT," + "subject_date" + " INTEGER,"
                            + "latitude" + " REAL," + "longitude" + " REAL," + "altitude" + " REAL," + "author" + " TEXT,"
                            + "source" + " TEXT," + "source_url" + " TEXT," + "source_app" + " TEXT,"
                            + "note_share_date" + " INTEGER, " + "note_share_key" + " TEXT, "
                            + "task_date" + " INTEGER," + "task_complete_date" + " INTEGER," + "task_due_date" + " INTEGER,"
                            + "place_name" + " TEXT,"
                            + "content_class" + " TEXT,"
                            + "conflict_guid" + " TEXT,"
                            + "last_editor_id" + " INTEGER NOT NULL DEFAULT 0, "
                            + "state_mask" + " INTEGER DEFAULT 0,"
                            + "titleQuality" + " INTEGER DEFAULT -1,"
                            + "note_restrictions" + " INTEGER NOT NULL DEFAULT 0 "
                            + ");");
            // Same five indices as the 86 and 88 steps.
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append(
                    "notes_notebook_guid").toString());
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_notebook_guid ON " + tableName + " (" + "notebook_guid" + ");");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append(
                    "notes_content_class").toString());
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_content_class ON " + tableName + " (" + "content_class" + ");");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_city")
                    .toString());
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_city ON " + tableName + " (" + "city" + ");");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_state")
                    .toString());
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_state ON " + tableName + " (" + "state" + ");");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_country")
                    .toString());
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_country ON " + tableName + " (" + "country" + ");");
        } else if (version == 104) {
            // The 104 schema adds last_viewed at the end, NOT NULL with default 0.
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS "
                            + tableName
                            + " ("
                            + "guid"
                            + " VARCHAR(36) PRIMARY KEY,"
                            + "notebook_guid"
                            + " VARCHAR(36) NOT NULL,"
                            + "title"
                            + " VARCHAR(255) NOT NULL,"
                            + "content_length"
                            + " INTEGER NOT NULL," + "content_hash" + " char(16) NOT NULL," + "created" + " INTEGER NOT NULL,"
                            + "updated" + " INTEGER NOT NULL,"
                            + "deleted" + " INTEGER NOT NULL DEFAULT 0,"
                            + "is_active" + " INTEGER NOT NULL,"
                            + "usn" + " INTEGER NOT NULL," + "cached" + " INTEGER NOT NULL," + "dirty" + " INTEGER NOT NULL,"
                            + "city" + " TEXT," + "state" + " TEXT," + "country" + " TEXT," + "subject_date" + " INTEGER,"
                            + "latitude" + " REAL," + "longitude" + " REAL," + "altitude" + " REAL," + "author" + " TEXT,"
                            + "source" + " TEXT," + "source_url" + " TEXT," + "source_app" + " TEXT,"
                            + "note_share_date" + " INTEGER, " + "note_share_key" + " TEXT, "
                            + "task_date" + " INTEGER," + "task_complete_date" + " INTEGER," + "task_due_date" + " INTEGER,"
                            + "place_name" + " TEXT,"
                            + "content_class" + " TEXT,"
                            + "conflict_guid" + " TEXT,"
                            + "last_editor_id" + " INTEGER NOT NULL DEFAULT 0, "
                            + "state_mask" + " INTEGER DEFAULT 0,"
                            + "titleQuality" + " INTEGER DEFAULT -1,"
                            + "note_restrictions" + " INTEGER NOT NULL DEFAULT 0, "
                            + "last_viewed" + " INTEGER NOT NULL DEFAULT 0 "
                            + ");");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append(
                    "notes_notebook_guid").toString());
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_notebook_guid ON " + tableName + " (" + "notebook_guid" + ");");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append(
                    "notes_content_class").toString());
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_content_class ON " + tableName + " (" + "content_class" + ");");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_city")
                    .toString());
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_city ON " + tableName + " (" + "city" + ");");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_state")
                    .toString());
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_state ON " + tableName + " (" + "state" + ");");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_country")
                    .toString());
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_country ON " + tableName + " (" + "country" + ");");
            // updated and created get single-column indices from this step on; from 118
            // createIndices replaces both with three-column forms under the same names.
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_updated")
                    .toString());
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_updated ON " + tableName + " (" + "updated" + ");");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_created")
                    .toString());
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_created ON " + tableName + " (" + "created" + ");");
        } else if (version == 111) {
            // adds size and size_delta
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS "
                            + tableName
                            + " ("
                            + "guid"
                            + " VARCHAR(36) PRIMARY KEY,"
                            + "notebook_guid"
                            + " VARCHAR(36) NOT NULL,"
                            + "title"
                            + " VARCHAR(255) NOT NULL,"
                            + "content_length"
                            + " INTEGER NOT NULL," + "content_hash" + " char(16) NOT NULL," + "created" + " INTEGER NOT NULL,"
                            + "updated" + " INTEGER NOT NULL,"
                            + "deleted" + " INTEGER NOT NULL DEFAULT 0,"
                            + "is_active" + " INTEGER NOT NULL,"
                            + "usn" + " INTEGER NOT NULL," + "cached" + " INTEGER NOT NULL," + "dirty" + " INTEGER NOT NULL,"
                            + "city" + " TEXT," + "state" + " TEXT," + "country" + " TEXT," + "subject_date" + " INTEGER,"
                            + "latitude" + " REAL," + "longitude" + " REAL," + "altitude" + " REAL," + "author" + " TEXT,"
                            + "source" + " TEXT," + "source_url" + " TEXT," + "source_app" + " TEXT,"
                            + "note_share_date" + " INTEGER, " + "note_share_key" + " TEXT, "
                            + "task_date" + " INTEGER," + "task_complete_date" + " INTEGER," + "task_due_date" + " INTEGER,"
                            + "place_name" + " TEXT,"
                            + "content_class" + " TEXT,"
                            + "conflict_guid" + " TEXT,"
                            + "last_editor_id" + " INTEGER NOT NULL DEFAULT 0, "
                            + "state_mask" + " INTEGER DEFAULT 0,"
                            + "titleQuality" + " INTEGER DEFAULT -1,"
                            + "note_restrictions" + " INTEGER NOT NULL DEFAULT 0, "
                            + "last_viewed" + " INTEGER NOT NULL DEFAULT 0, "
                            + "size" + " INTEGER NOT NULL DEFAULT 0, "
                            + "size_delta" + " INTEGER NOT NULL DEFAULT 0 "
                            + ");");
            // Same seven indices as the 104 step, followed by notes_size for the new size column.
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append(
                    "notes_notebook_guid").toString());
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_notebook_guid ON " + tableName + " (" + "notebook_guid" + ");");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append(
                    "notes_content_class").toString());
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_content_class ON " + tableName + " (" + "content_class" + ");");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_city")
                    .toString());
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_city ON " + tableName + " (" + "city" + ");");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_state")
                    .toString());
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_state ON " + tableName + " (" + "state" + ");");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_country")
                    .toString());
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_country ON " + tableName + " (" + "country" + ");");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_updated")
                    .toString());
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_updated ON " + tableName + " (" + "updated" + ");");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_created")
                    .toString());
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_created ON " + tableName + " (" + "created" + ");");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_size")
                    .toString());
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_size ON " + tableName + " (" + "size" + ");");
        } else if (version == 118) {
            // The 118 schema adds string_group and title_num_val and builds no indices here; the
            // old table's indices vanish when upgrade drops it, and createIndices then builds the
            // 118 set on notes.
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS "
                            + tableName
                            + " ("
                            + "guid"
                            + " VARCHAR(36) PRIMARY KEY,"
                            + "notebook_guid"
                            + " VARCHAR(36) NOT NULL,"
                            + "title"
                            + " VARCHAR(255) NOT NULL,"
                            + "content_length"
                            + " INTEGER NOT NULL," + "content_hash" + " char(16) NOT NULL," + "created" + " INTEGER NOT NULL,"
                            + "updated" + " INTEGER NOT NULL,"
                            + "deleted" + " INTEGER NOT NULL DEFAULT 0,"
                            + "is_active" + " INTEGER NOT NULL,"
                            + "usn" + " INTEGER NOT NULL," + "cached" + " INTEGER NOT NULL," + "dirty" + " INTEGER NOT NULL,"
                            + "city" + " TEXT," + "state" + " TEXT," + "country" + " TEXT," + "subject_date" + " INTEGER,"
                            + "latitude" + " REAL," + "longitude" + " REAL," + "altitude" + " REAL," + "author" + " TEXT,"
                            + "source" + " TEXT," + "source_url" + " TEXT," + "source_app" + " TEXT,"
                            + "note_share_date" + " INTEGER, " + "note_share_key" + " TEXT, "
                            + "task_date" + " INTEGER," + "task_complete_date" + " INTEGER," + "task_due_date" + " INTEGER,"
                            + "place_name" + " TEXT,"
                            + "content_class" + " TEXT,"
                            + "conflict_guid" + " TEXT,"
                            + "last_editor_id" + " INTEGER NOT NULL DEFAULT 0, "
                            + "state_mask" + " INTEGER DEFAULT 0,"
                            + "titleQuality" + " INTEGER DEFAULT (-1),"
                            + "note_restrictions" + " INTEGER NOT NULL DEFAULT 0, "
                            + "last_viewed" + " INTEGER NOT NULL DEFAULT 0, "
                            + "size" + " INTEGER NOT NULL DEFAULT 0, "
                            + "size_delta" + " INTEGER NOT NULL DEFAULT 0, "
                            + "string_group" + " TEXT, "
                            + "title_num_val" + " NOT NULL DEFAULT 0"
                            + ");");
        } else if (version == 119) {
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS "
                            + tableName
                            + " ("
                            + "guid"
                            + " VARCHAR(36) PRIMARY KEY,"
                            + "notebook_guid"
                            + " VARCHAR(36) NOT NULL,"
                            + "title"
                            + " VARCHAR(255) NOT NULL,"
                            + "content_length"
                            + " INTEGER NOT NULL," + "content_hash" + " char(16) NOT NULL," + "created" + " INTEGER NOT NULL,"
                            + "updated" + " INTEGER NOT NULL,"
                            + "deleted" + " INTEGER NOT NULL DEFAULT 0,"
                            + "is_active" + " INTEGER NOT NULL,"
                            + "usn" + " INTEGER NOT NULL," + "cached" + " INTEGER NOT NULL," + "dirty" + " INTEGER NOT NULL,"
                            + "city" + " TEXT," + "state" + " TEXT," + "country" + " TEXT," + "subject_date" + " INTEGER,"
                            + "latitude" + " REAL," + "longitude" + " REAL," + "altitude" + " REAL," + "author" + " TEXT,"
                            + "source" + " TEXT," + "source_url" + " TEXT," + "source_app" + " TEXT,"
                            + "note_share_date" + " INTEGER, " + "note_share_key" + " TEXT, "
                            + "task_date" + " INTEGER," + "task_complete_date" + " INTEGER," + "task_due_date" + " INTEGER,"
                            + "place_name" + " TEXT,"
                            + "content_class" + " TEXT,"
                            + "conflict_guid" + " TEXT,"
                            + "last_editor_id" + " INTEGER NOT NULL DEFAULT 0, "
                            + "state_mask" + " INTEGER DEFAULT 0,"
                            + "titleQuality" + " INTEGER DEFAULT -1,"
                            + "note_restrictions" + " INTEGER NOT NULL DEFAULT 0, "
                            + "last_viewed" + " INTEGER NOT NULL DEFAULT 0, "
                            + "size" + " INTEGER NOT NULL DEFAULT 0, "
                            + "size_delta" + " INTEGER NOT NULL DEFAULT 0, "
                            + "string_group" + " TEXT, "
                            + "title_num_val" + " NOT NULL DEFAULT 0, "
                            + "unjoined_nb_shard" + " TEXT"
                            + ");");
        } else {
            // Lower versions with no branch, such as 90 or 100, throw before any table is created.
            throw new RuntimeException(
                    "Please write the upgrade routine for version:" + version);
        }
    }
}
