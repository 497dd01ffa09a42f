package com.evernote.ui.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.contact.EditabilityResult;
import app.note.persist.EditLockManager;
import data.CacheDataKey;
import logging2.TagLogger;

/**
 * Per-note lookups on one account's database: the notes table for personal notes and
 * linked_notes for notes of linked (shared or business) notebooks. Each method takes the note
 * guid, and where both tables can hold it, whether the note is linked. Instances come only from
 * Factory.create, once per account (Account2.getSearchHelper).
 */
public class NoteHelper {

    protected static final TagLogger LOG = TagLogger.forTag(NoteHelper.class.getSimpleName());

    /** Length the note list snippets are cut to, as the provider reads them from the ENML. */
    private static final int SNIPPET_LENGTH = 200;

    public static final class Factory {

        private Factory() {
        }

        public static NoteHelper create(@NonNull Account2 account) {
            return new NoteHelper(account);
        }
    }

    private final Account2 account;

    protected NoteHelper(@NonNull Account2 account) {
        this.account = account;
    }

    private static String notesTable(boolean isLinked) {
        return isLinked ? "linked_notes" : "notes";
    }

    private SQLiteDatabase readableDatabase() throws IOException {
        return account.getDatabaseHelper().getReadableDatabase();
    }

    /**
     * First column of the first row, or null when there is no row or the database can't be
     * opened.
     */
    private String queryString(String sql, String... args) {
        Cursor cursor = null;
        try {
            cursor = readableDatabase().rawQuery(sql, args);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            LOG.error("query failed: " + sql, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private long queryLong(long defaultValue, String sql, String... args) {
        String value = queryString(sql, args);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private List<String> queryStrings(String sql, String... args) {
        List<String> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = readableDatabase().rawQuery(sql, args);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    result.add(cursor.getString(0));
                }
            }
        } catch (Exception e) {
            LOG.error("query failed: " + sql, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private String noteColumn(String column, String guid, boolean isLinked) {
        return queryString("SELECT " + column + " FROM " + notesTable(isLinked) + " WHERE guid=?", guid);
    }

    //////////////////////////////////////////////////////////////////
    // Where the note lives

    /** Guid of the note's notebook (for a linked note, the notebook's guid on the sharer's side). */
    public String getNotebookGuid(String guid, boolean isLinked) {
        return noteColumn("notebook_guid", guid, isLinked);
    }

    /** The personal table is looked at first, then the linked one. */
    public String getNotebookGuid(String guid) {
        String notebookGuid = getNotebookGuid(guid, false);
        return notebookGuid != null ? notebookGuid : getNotebookGuid(guid, true);
    }

    /** Guid of the linked notebook that holds a linked note; null for a personal note. */
    public String getLinkedNotebookGuid(String guid) {
        return noteColumn("linked_notebook_guid", guid, true);
    }

    /** The linked notebook for a linked note, the personal notebook otherwise. */
    public String getLinkedNotebookGuid(String guid, boolean isLinked) {
        return isLinked ? getLinkedNotebookGuid(guid) : getNotebookGuid(guid, false);
    }

    public String getLinkedNbGuid(String guid) {
        return getLinkedNotebookGuid(guid);
    }

    public String findNotebookGuidForNote(String guid) {
        return getLinkedNotebookGuid(guid);
    }

    /** Name of the note's notebook: the linked notebook's share name for a linked note. */
    public String getNotebookName(String guid, boolean isLinked) {
        if (isLinked) {
            return queryString("SELECT remote_notebooks.share_name FROM linked_notes JOIN remote_notebooks"
                    + " ON linked_notes.linked_notebook_guid=remote_notebooks.guid WHERE linked_notes.guid=?", guid);
        }
        return queryString("SELECT notebooks.name FROM notes JOIN notebooks ON notes.notebook_guid=notebooks.guid"
                + " WHERE notes.guid=?", guid);
    }

    /** True when the note is held in linked_notes (it belongs to a shared or business notebook). */
    public boolean isLinkedNotebook(String guid) {
        return queryString("SELECT 1 FROM linked_notes WHERE guid=?", guid) != null;
    }

    public boolean isLinkedNote(String guid) {
        return isLinkedNotebook(guid);
    }

    public boolean isNoteInSharedNotebook(String guid) {
        return isLinkedNotebook(guid);
    }

    /** Business id of the linked notebook the note is in; 0 for personal and non-business notes. */
    public int getNoteBusinessId(String guid) {
        return (int) queryLong(0, "SELECT remote_notebooks.business_id FROM linked_notes JOIN remote_notebooks"
                + " ON linked_notes.linked_notebook_guid=remote_notebooks.guid WHERE linked_notes.guid=?", guid);
    }

    public boolean isBusinessNote(String guid) {
        return getNoteBusinessId(guid) > 0;
    }

    /** PERSONAL, BUSINESS or LINKED from the table and notebook that hold the note; UNKNOWN if none does. */
    public NoteListCursor.AccountType getAccountType(String guid) {
        if (queryString("SELECT 1 FROM notes WHERE guid=?", guid) != null) {
            return NoteListCursor.AccountType.PERSONAL;
        }
        if (!isLinkedNotebook(guid)) {
            return NoteListCursor.AccountType.UNKNOWN;
        }
        return isBusinessNote(guid) ? NoteListCursor.AccountType.BUSINESS : NoteListCursor.AccountType.LINKED;
    }

    public NoteListCursor.AccountType getNoteAccountType(String guid) {
        return getAccountType(guid);
    }

    public NoteListCursor.AccountType getNoteType(String guid) {
        return getAccountType(guid);
    }

    /** Row id of the note in the notes table, or -1 if it isn't there. */
    public long findNoteRowId(String guid) {
        return queryLong(-1, "SELECT rowid FROM notes WHERE guid=?", guid);
    }

    public long getNoteIndex(String guid) {
        return findNoteRowId(guid);
    }

    public boolean hasLocalCopy(String guid, boolean isLinked) {
        return noteColumn("1", guid, isLinked) != null;
    }

    //////////////////////////////////////////////////////////////////
    // Note fields

    public String getTitle(String guid) {
        String title = getTitle(guid, false);
        return title != null ? title : getTitle(guid, true);
    }

    public String getTitle(String guid, boolean isLinked) {
        return noteColumn("title", guid, isLinked);
    }

    public String getNoteTitle(String guid) {
        return getTitle(guid);
    }

    public String getContentClass(String guid, boolean isLinked) {
        return noteColumn("content_class", guid, isLinked);
    }

    public String getShareKey(String guid) {
        return noteColumn("note_share_key", guid, false);
    }

    /** Update sequence number of the local copy; 0 when there is none (a note never synced). */
    public int getUsn(String guid, boolean isLinked) {
        return (int) queryLong(0, "SELECT usn FROM " + notesTable(isLinked) + " WHERE guid=?", guid);
    }

    public int getNoteUsn(String guid, boolean isLinked) {
        return getUsn(guid, isLinked);
    }

    public int getNoteUsn(String guid) {
        return isLinkedNotebook(guid) ? getUsn(guid, true) : getUsn(guid, false);
    }

    /** True while the note has local changes not yet sent to the service. */
    public boolean isNoteDirty(String guid, boolean isLinked) {
        return queryLong(0, "SELECT dirty FROM " + notesTable(isLinked) + " WHERE guid=?", guid) != 0;
    }

    public boolean hasLocalChanges(String guid, boolean isLinked) {
        return isNoteDirty(guid, isLinked);
    }

    public boolean hasPendingChanges(String guid, boolean isLinked) {
        return isNoteDirty(guid, isLinked);
    }

    /** True when the note content is on the device (cached), so it can be opened offline. */
    public boolean isContentAvailable(String guid, boolean isLinked) {
        return isContentCached(guid, isLinked);
    }

    /**
     * Guid of the note this one is a conflict copy of (the conflict_guid the copy was saved with);
     * null for a note that is not a conflict copy.
     */
    public String findConflictGuid(String guid, boolean isLinked) {
        return noteColumn("conflict_guid", guid, isLinked);
    }

    public boolean hasConflict(String guid, boolean isLinked) {
        return findConflictGuid(guid, isLinked) != null;
    }

    /** Time the note was last updated, for the conflict banner; 0 when unknown. */
    public long getConflictDate(String guid, boolean isLinked) {
        return queryLong(0, "SELECT updated FROM " + notesTable(isLinked) + " WHERE guid=?", guid);
    }

    /** True once the note has an entry in the offline search index. */
    public boolean isIndexed(String guid, boolean isLinked) {
        return queryString("SELECT 1 FROM search_index WHERE note_guid=? LIMIT 1", guid) != null;
    }

    /** Number of personal and linked notes with changes not yet sent. */
    public int getDirtyNoteCount() {
        return (int) (queryLong(0, "SELECT count(*) FROM notes WHERE dirty=1")
                + queryLong(0, "SELECT count(*) FROM linked_notes WHERE dirty=1"));
    }

    /** True when the note content is stored on the device. */
    public boolean isContentCached(String guid, boolean isLinked) {
        return queryLong(0, "SELECT cached FROM " + notesTable(isLinked) + " WHERE guid=?", guid) != 0;
    }

    /** Number of notes in the trash (not active). */
    public int countTrashedNotes(boolean isLinked) {
        return (int) queryLong(0, "SELECT count(*) FROM " + notesTable(isLinked) + " WHERE is_active=0");
    }

    public int getTrashNoteCount(boolean isLinked) {
        return countTrashedNotes(isLinked);
    }

    /**
     * Size of the note: its content plus all of its resources, in bytes. The personal table is
     * looked at first, then the linked one.
     */
    public long getNoteSize(String guid) {
        boolean isLinked = !hasLocalCopy(guid, false);
        long contentLength = queryLong(0, "SELECT content_length FROM " + notesTable(isLinked) + " WHERE guid=?", guid);
        long resourceLength = queryLong(0, "SELECT sum(length) FROM " + (isLinked ? "linked_resources" : "resources")
                + " WHERE note_guid=?", guid);
        return contentLength + resourceLength;
    }

    /** Tag guids of the note. */
    public List<String> getTagGuids(String guid, boolean isLinked) {
        return queryStrings("SELECT tag_guid FROM " + (isLinked ? "linked_note_tag" : "note_tag") + " WHERE note_guid=?",
                guid);
    }

    //////////////////////////////////////////////////////////////////
    // Attribute maps (note_attribs_map_data, keyed by CacheDataKey)

    private Map<String, String> getAttributeMap(String guid, boolean isLinked, CacheDataKey mapType) {
        Map<String, String> result = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = readableDatabase().rawQuery("SELECT key, value FROM "
                    + (isLinked ? "linked_note_attribs_map_data" : "note_attribs_map_data")
                    + " WHERE guid=? AND map_type=?", new String[]{guid, mapType.getValue()});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    result.put(cursor.getString(0), cursor.getString(1));
                }
            }
        } catch (Exception e) {
            LOG.error("getAttributeMap failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /** The note's application data (key to value). */
    public Map<String, String> getAppData(String guid, boolean isLinked) {
        return getAttributeMap(guid, isLinked, CacheDataKey.APP_DATA);
    }

    public Map<String, String> getAppDataMap(String guid, boolean isLinked) {
        return getAppData(guid, isLinked);
    }

    /** The note's classifications (key to value). */
    public Map<String, String> getClassifications(String guid, boolean isLinked) {
        return getAttributeMap(guid, isLinked, CacheDataKey.CLASSIFICATION_DATA);
    }

    public Map<String, String> getClassificationData(String guid, boolean isLinked) {
        return getClassifications(guid, isLinked);
    }

    //////////////////////////////////////////////////////////////////
    // Files

    /** Folder of the note's files; created when create is set. */
    public String getNoteDirectory(String guid, boolean isLinked, boolean create) throws FileNotFoundException {
        return account.getNoteProvider().getNotePath2(guid, isLinked, create);
    }

    public String getSnippet(String guid) {
        return getSnippet(guid, isLinkedNotebook(guid));
    }

    /**
     * Start of the note's text, read from its ENML file under the edit lock; null when the
     * content isn't on the device.
     */
    public String getSnippet(String guid, boolean isLinked) {
        String path = null;
        try {
            path = account.getNoteProvider().getEnmlPath(guid, isLinked, false, false);
        } catch (Exception e) {
            LOG.error("getSnippet", e);
        }
        if (path == null) {
            return null;
        }
        File file = new File(path);
        String snippet = null;
        try {
            EditLockManager.getInstance().lockEditing(guid);
            if (file.exists() && file.length() > 0) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)), 1024)) {
                    snippet = new EditabilityResult().createSnippet(reader, SNIPPET_LENGTH);
                } catch (Exception e) {
                    LOG.error("Error creating snippet", e);
                }
            }
        } finally {
            try {
                EditLockManager.getInstance().unlockEditing2(guid);
            } catch (IOException ignored) {
            }
        }
        return snippet != null ? snippet.trim() : null;
    }
}
