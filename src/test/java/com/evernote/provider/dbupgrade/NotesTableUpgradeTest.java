package com.evernote.provider.dbupgrade;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import start.HostRunner;

/** The notes table files each saved note under its list letter, and marks a note edited while it is uploading. */
@RunWith(HostRunner.class)
public class NotesTableUpgradeTest {

    private final SQLiteDatabase db = SQLiteDatabase.create(null);

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void savedNotesGetTheirGroupAndUploadEditsAreFlagged() {
        StringGroupingLookupTableUpgrade.createTable(db);
        UploadStateTableUpgrade.createTable(db);
        NotesTableUpgrade.createTable(db);

        insertNote("n1", "éclairs");
        insertNote("n2", "42 ways");
        assertEquals("É", query("SELECT string_group FROM notes WHERE guid='n1'"));
        assertEquals("#", query("SELECT string_group FROM notes WHERE guid='n2'"));
        assertEquals("42", query("SELECT title_num_val FROM notes WHERE guid='n2'"));

        db.execSQL("INSERT INTO note_upload_state (note_guid) VALUES ('n1')");
        db.execSQL("UPDATE notes SET dirty=1 WHERE guid='n1'");
        assertEquals("1", query("SELECT edited_during_upload FROM note_upload_state WHERE note_guid='n1'"));
    }

    private void insertNote(String guid, String title) {
        ContentValues values = new ContentValues();
        values.put("guid", guid);
        values.put("notebook_guid", "nb");
        values.put("title", title);
        for (String column : new String[]{"content_length", "created", "updated", "is_active", "usn", "cached", "dirty"}) {
            values.put(column, 0);
        }
        values.put("content_hash", "0123456789abcdef");
        db.insertOrThrow("notes", null, values);
    }

    private String query(String sql) {
        try (Cursor cursor = db.rawQuery(sql, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }
}
