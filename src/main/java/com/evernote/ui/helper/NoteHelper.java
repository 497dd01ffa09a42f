package com.evernote.ui.helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.edam.HashUtil;
import com.evernote.android.room.types.ItemType;
import com.evernote.asynctask.MoveNotePreCheckAsyncTask;
import com.evernote.client.Account2;
import com.evernote.client.SharePermissionsMapper;
import com.evernote.offlineSearch.OfflineSearchQueries;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.util.FileUtils2;
import com.evernote.util.ServiceLocator;
import com.evernote.util.UpdateGuidFetcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import account3.NoteRestrictions;
import alnemex.ContentClass;
import app.identity.IdentityProvider;
import app.contact.EditabilityResult;
import app.note.persist.EditLockManager;
import app.note.persist.MetaInfo;
import app.note.persist.MetaInfoLoader;
import app.notes.NoteLinkUtils;
import app.notes.nav.CeNavigation;
import app.scan.ScannableIntentKt;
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

    /** The note whose share key this is (the reverse of getShareKey), or null. */
    public String getGuidFromShareKey(String shareKey) {
        return queryString("SELECT guid FROM notes WHERE note_share_key=?", shareKey);
    }

    /**
     * The linked (shared-notebook) note whose share key this is, or null; with activeOnly set,
     * notes in the trash are skipped.
     */
    public String getLinkedGuid(String shareKey, boolean activeOnly) {
        return queryString("SELECT guid FROM linked_notes WHERE note_share_key=?"
                + (activeOnly ? " AND is_active=1" : ""), shareKey);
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

    /**
     * Size of a personal note as stored on the device: its content length plus the length of its
     * cached resources (as the notebook sizes count them), read with the given database (used
     * while the database is being upgraded).
     */
    public long computeLocalNoteSize(String guid, long contentLength, SQLiteDatabase db) {
        long resourceLength = 0;
        Cursor cursor = db.rawQuery("SELECT sum(CASE WHEN cached=1 THEN length ELSE 0 END) FROM resources WHERE note_guid=?", new String[]{guid});
        try {
            if (cursor.moveToFirst()) {
                resourceLength = cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        return contentLength + resourceLength;
    }

    /** Creation time of the newest active personal note of the content class; 0 when there is none. */
    public long getLatestNoteTimestamp(ContentClass contentClass) {
        return queryLong(0, "SELECT max(created) FROM notes WHERE content_class=? AND is_active=1",
                contentClass.getValue());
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

    //////////////////////////////////////////////////////////////////
    // More note fields

    /** Time the note was last updated; 0 when the note isn't stored. */
    public long getNoteUpdatedTime(String guid, boolean isLinked) {
        return queryLong(0, "SELECT updated FROM " + notesTable(isLinked) + " WHERE guid=?", guid);
    }

    public int getUpdateSequenceNumber(String guid, boolean isLinked) {
        return getUsn(guid, isLinked);
    }

    /** The note's metadata as the note loader reads it; null when the note isn't stored. */
    public MetaInfo getNoteInfo(String guid, boolean isLinked) {
        return MetaInfoLoader.getMetaInfo3(account, guid, isLinked);
    }

    /**
     * Guid of the conflicting copy saved for this note (its conflict_guid); null when there is
     * none, so the editor shows no conflict banner.
     */
    public String loadNote(String guid, boolean isLinked) {
        return findConflictGuid(guid, isLinked);
    }

    /** Notebook of the note, the linked notebook for a linked note. */
    public String findNotebookGuid(String guid, boolean isLinked) {
        return getLinkedNotebookGuid(guid, isLinked);
    }

    /**
     * Number of notebooks on the device that hold the note: 0 when the note's notebook (the
     * linked notebook for a linked note) hasn't been synced yet.
     */
    public int getNotebookCount(String guid, boolean isLinked) {
        if (isLinked) {
            return (int) queryLong(0, "SELECT count(*) FROM remote_notebooks WHERE guid="
                    + "(SELECT linked_notebook_guid FROM linked_notes WHERE guid=?)", guid);
        }
        return (int) queryLong(0, "SELECT count(*) FROM notebooks WHERE guid="
                + "(SELECT notebook_guid FROM notes WHERE guid=?)", guid);
    }

    /** Title for a note link: the note's title, or null when the note isn't on the device. */
    public String getLinkTitle(String guid, boolean fallback) {
        return getTitle(guid);
    }

    public String getLinkText(String guid, boolean fallback) {
        return getTitle(guid);
    }

    /** Restrictions of the note (note_restrictions); null when the note isn't stored. */
    public NoteRestrictions getNoteRestrictions(String guid, boolean isLinked) {
        String value = noteColumn("note_restrictions", guid, isLinked);
        if (value == null) {
            return null;
        }
        return SharePermissionsMapper.toPermissions(Integer.parseInt(value));
    }

    /** The note's restriction flags (note_restrictions); 0 when none are set. */
    public int getSharePermissions(String guid, boolean isLinked) {
        return (int) queryLong(0, "SELECT note_restrictions FROM " + notesTable(isLinked) + " WHERE guid=?", guid);
    }

    /**
     * Size of the note as the service last counted it: the synced size of a personal note, the
     * content plus resource lengths of a linked note. linkedNotebookGuid is null for a personal
     * note.
     */
    public long getNoteSizeOnServer(String guid, String linkedNotebookGuid) {
        if (linkedNotebookGuid == null) {
            return queryLong(0, "SELECT size FROM notes WHERE guid=?", guid);
        }
        return queryLong(0, "SELECT content_length FROM linked_notes WHERE guid=?", guid)
                + queryLong(0, "SELECT sum(length) FROM linked_resources WHERE note_guid=?", guid);
    }

    /** Number of the note's resources whose data isn't downloaded yet. */
    public int countPendingResources(String guid, boolean isLinked) {
        return (int) queryLong(0, "SELECT count(*) FROM " + (isLinked ? "linked_resources" : "resources")
                + " WHERE note_guid=? AND cached=0", guid);
    }

    /**
     * Number of active notes in a notebook, read from the table of the given notes uri (for linked
     * notes, notebookGuid is the linked notebook's guid).
     */
    public int countNotes(String notebookGuid, Uri notesUri) {
        boolean isLinked = isLinkedUri(notesUri);
        return (int) queryLong(0, "SELECT count(*) FROM " + notesTable(isLinked) + " WHERE "
                + (isLinked ? "linked_notebook_guid" : "notebook_guid") + "=? AND is_active=1", notebookGuid);
    }

    /** True for the provider uris of linked (shared and business) notes. */
    public boolean isLinkedUri(Uri uri) {
        if (uri == null || uri.getPathSegments().isEmpty()) {
            return false;
        }
        String table = uri.getPathSegments().get(0);
        return table.startsWith("linked") || table.startsWith("alllinked") || table.contains("business");
    }

    /** Guid the service gave the note or notebook after a local guid changed, else the guid itself. */
    public String resolveGuid(String guid) {
        String updated = UpdateGuidFetcher.getInstance().fetchUpdateGuid(account, guid);
        return TextUtils.isEmpty(updated) ? guid : updated;
    }

    /** The user's display name, or null when the user isn't known on the device yet. */
    public String getIdentity(int userId) {
        return IdentityProvider.forAccount(account).getDisplayName(userId);
    }

    public String getUserName2(int userId) {
        return getIdentity(userId);
    }

    /**
     * Meta keywords of the note for the offline search index: author, place, location and source
     * url, separated by spaces. The title is added by the caller.
     */
    public StringBuilder getMetaKeywords(String guid, boolean isLinked) {
        StringBuilder keywords = new StringBuilder();
        Cursor cursor = null;
        try {
            cursor = readableDatabase().rawQuery("SELECT author, place_name, city, state, country, source_url FROM "
                    + notesTable(isLinked) + " WHERE guid=?", new String[]{guid});
            if (cursor != null && cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String value = cursor.getString(i);
                    if (!TextUtils.isEmpty(value)) {
                        if (keywords.length() > 0) {
                            keywords.append(" ");
                        }
                        keywords.append(value);
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("getMetaKeywords failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return keywords;
    }

    /** The note's application data for its own content class; null when there is none. */
    public String fetchAppData(String guid, boolean isLinked) {
        String contentClass = getContentClass(guid, isLinked);
        if (contentClass == null) {
            return null;
        }
        return getAppData(guid, isLinked).get(contentClass);
    }

    //////////////////////////////////////////////////////////////////
    // Note kinds: linked, shared, co-space

    /**
     * True for a linked note. The app index keeps linked notes apart, and the offline search
     * reads their content from the linked tables.
     */
    public boolean isIndexDirty(String guid) {
        return isLinkedNotebook(guid);
    }

    public boolean isEnmlSearchable(String guid) {
        return isLinkedNotebook(guid);
    }

    /** A guid can be looked up as a note attachment only when it is given. */
    public boolean isSearchable(String guid) {
        return !TextUtils.isEmpty(guid);
    }

    /** True for a note received on its own (a message attachment), not through a notebook. */
    public boolean isSingleNoteShare(String guid) {
        return queryString("SELECT 1 FROM message_attachments WHERE guid=? LIMIT 1", guid) != null;
    }

    /** True when the note is shared with other users (it has rows in shared_notes). */
    public boolean checkNoteShared(String guid) {
        return queryString("SELECT 1 FROM shared_notes WHERE note_guid=? LIMIT 1", guid) != null;
    }

    public boolean isNoteShared(String guid, boolean isLinked) {
        return checkNoteShared(guid);
    }

    /**
     * True when this user may change who the note is shared with: a personal note, or a note
     * this user shared.
     */
    public boolean canModifySingleNoteSharePermissions(String guid) {
        return hasLocalCopy(guid, false) || queryString("SELECT 1 FROM shared_notes WHERE note_guid=? AND user_id=? LIMIT 1",
                guid, String.valueOf(account.getId())) != null;
    }

    /**
     * How the note is shared with or by this user: through a notebook (joined or owned) and on
     * its own (received or shared).
     */
    public Set<NoteListCursor.ShareRole> getNoteShareTypes2(String guid, String notebookGuid, boolean isLinked) {
        Set<NoteListCursor.ShareRole> roles = EnumSet.noneOf(NoteListCursor.ShareRole.class);
        if (isLinked) {
            roles.add(NoteListCursor.ShareRole.NOTEBOOK_SHARE_RECIPIENT);
        } else if (notebookGuid != null
                && queryString("SELECT 1 FROM shared_nb WHERE notebook_guid=? LIMIT 1", notebookGuid) != null) {
            roles.add(NoteListCursor.ShareRole.NOTEBOOK_SHARE_OWNER);
        }
        if (isSingleNoteShare(guid)) {
            roles.add(NoteListCursor.ShareRole.SINGLE_SHARE_RECIPIENT);
        }
        if (checkNoteShared(guid)) {
            roles.add(NoteListCursor.ShareRole.SINGLE_SHARE_OWNER);
        }
        return roles;
    }

    /** True for a note of a co-space (held in co_space_note). */
    public boolean isSpaceNote(String guid) {
        return queryString("SELECT 1 FROM co_space_note WHERE guid=?", guid) != null;
    }

    public boolean isVelviTraNote(String guid) {
        return isSpaceNote(guid);
    }

    public boolean isInVelviTra(String guid) {
        return isSpaceNote(guid);
    }

    /** True for a note of a co-space that another user owns. */
    public boolean isPartnerNote(String guid) {
        return queryString("SELECT 1 FROM co_space JOIN co_space_note ON co_space.guid=co_space_note.space_id"
                + " WHERE co_space_note.guid=? AND co_space.owner_user_id!=?", guid, String.valueOf(account.getId())) != null;
    }

    /** True for a personal note, or a note of a co-space this user owns. */
    public boolean isOwnedByUser(String guid) {
        if (hasLocalCopy(guid, false)) {
            return true;
        }
        return queryString("SELECT 1 FROM co_space JOIN co_space_note ON co_space.guid=co_space_note.space_id"
                + " WHERE co_space_note.guid=? AND co_space.owner_user_id=?", guid, String.valueOf(account.getId())) != null;
    }

    //////////////////////////////////////////////////////////////////
    // Sync state (state_mask bits: 1 the ENML failed validation, 4 the note is over the size limit)

    /**
     * Sets the bits of flagsToAdd and clears those of flagsToRemove in the note's state mask
     * (as PermissionFlags.combineFlags does: removal wins).
     */
    public void updateNoteFlags(String guid, boolean isLinked, int flagsToAdd, int flagsToRemove) {
        try {
            account.getDatabaseHelper().getWritableDatabase().execSQL("UPDATE " + notesTable(isLinked)
                            + " SET state_mask=((state_mask | ?) & ~?) WHERE guid=?",
                    new Object[]{flagsToAdd, flagsToRemove, guid});
        } catch (IOException e) {
            LOG.error("updateNoteFlags failed", e);
        }
    }

    public void updateSyncState(String guid, boolean isLinked, int flagsToAdd, int flagsToRemove) {
        updateNoteFlags(guid, isLinked, flagsToAdd, flagsToRemove);
    }

    /** Clears the note's invalid-ENML flag (bit 1), so it no longer asks to be repaired. */
    public void markRepaired(String guid, boolean isLinked) {
        updateNoteFlags(guid, isLinked, 0, 1);
    }

    /** True while the note's ENML is flagged as invalid (it must be repaired before editing). */
    public boolean isNoteLocked(String guid, boolean isLinked) {
        return (queryLong(0, "SELECT state_mask FROM " + notesTable(isLinked) + " WHERE guid=?", guid) & 1) != 0;
    }

    /** Guids of the notes flagged as over the size limit. */
    public List<String> getQuotaNotebookGuids(boolean isLinked) {
        return queryStrings("SELECT guid FROM " + notesTable(isLinked) + " WHERE (state_mask & 4)!=0");
    }

    /** True when the note has never been synced (no update sequence number yet). */
    public boolean isNoteLocalOnly(String guid, boolean isLinked) {
        return getUsn(guid, isLinked) <= 0;
    }

    /** True while the note is open in an editor session. */
    public boolean isNoteInUse(String guid, boolean isLinked) {
        return EditLockManager.getInstance().hasSession(guid);
    }

    /**
     * True when the service has a version whose content is not on the device: the note row is
     * synced but its content isn't cached.
     */
    public boolean hasNewerVersion(String guid, boolean isLinked) {
        return queryString("SELECT 1 FROM " + notesTable(isLinked) + " WHERE guid=? AND usn>0 AND cached=0", guid) != null;
    }

    public boolean hasPendingServerUpdate(String guid, boolean isLinked) {
        return hasNewerVersion(guid, isLinked);
    }

    /**
     * Sets or clears the guid of the note's conflicting copy; setDirty marks the note for
     * upload, as the conflict source is a synced attribute.
     */
    public void setConflictNoteGuid2(String guid, boolean isLinked, String conflictGuid, boolean setDirty) {
        ContentValues values = new ContentValues();
        values.put("conflict_guid", conflictGuid);
        if (setDirty) {
            values.put("dirty", true);
        }
        account.getSyncClock().update(ScannableUris.getNotesUri(false, isLinked), values, "guid=?", new String[]{guid});
    }

    //////////////////////////////////////////////////////////////////
    // Resources

    private ArrayList<Uri> resourceUris(String guid, boolean isLinked, String mimePrefix) {
        ArrayList<Uri> uris = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "SELECT hash FROM " + (isLinked ? "linked_resources" : "resources") + " WHERE note_guid=?";
            String[] args = new String[]{guid};
            if (mimePrefix != null) {
                sql += " AND mime LIKE ?";
                args = new String[]{guid, mimePrefix + "%"};
            }
            cursor = readableDatabase().rawQuery(sql, args);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    uris.add(ScannableUris.ResourceUris.getNoteResourceUri(account.getId(), isLinked, guid,
                            HashUtil.bytesToHex(cursor.getBlob(0))));
                }
            }
        } catch (Exception e) {
            LOG.error("resourceUris failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uris;
    }

    /** Provider uris of all the note's resources. */
    public ArrayList<Uri> getResourceUris(String guid, boolean isLinked) {
        return resourceUris(guid, isLinked, null);
    }

    public ArrayList<Uri> findAppResourceUris(String guid, boolean isLinked) {
        return getResourceUris(guid, isLinked);
    }

    /** Provider uris of the note's images. */
    public ArrayList<Uri> getImageHashUris(String guid, boolean isLinked) {
        return resourceUris(guid, isLinked, "image/");
    }

    public ArrayList<Uri> getImageHashUris2(String guid, boolean isLinked) {
        return getImageHashUris(guid, isLinked);
    }

    //////////////////////////////////////////////////////////////////
    // Links and intents

    /**
     * Note link of a stored note (for a linked note, in its owner's shard); with a title, the
     * title comes first. Null when the note isn't on the device.
     */
    public String getNoteLink(String guid, String title) {
        String link;
        if (hasLocalCopy(guid, false)) {
            link = NoteLinkUtils.buildNoteUri(account, guid, null).toString();
        } else {
            Cursor cursor = null;
            link = null;
            try {
                cursor = readableDatabase().rawQuery("SELECT remote_notebooks.user_id, remote_notebooks.shard_id FROM linked_notes"
                        + " JOIN remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid"
                        + " WHERE linked_notes.guid=?", new String[]{guid});
                if (cursor != null && cursor.moveToFirst()) {
                    link = NoteLinkUtils.buildViewUri(guid, null, Integer.toString(cursor.getInt(0)), cursor.getString(1)).toString();
                }
            } catch (Exception e) {
                LOG.error("getNoteLink failed", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (link == null || TextUtils.isEmpty(title)) {
            return link;
        }
        return title + " " + link;
    }

    /**
     * Intent that opens a stored note in the note viewer, for this account; null when the note
     * isn't on the device. includeLinked also looks at linked notes.
     */
    public Intent buildViewIntent(String guid, boolean includeLinked) {
        boolean isLinked;
        if (hasLocalCopy(guid, false)) {
            isLinked = false;
        } else if (includeLinked && hasLocalCopy(guid, true)) {
            isLinked = true;
        } else {
            return null;
        }
        Context context = Evernote.getAppContext();
        Intent intent = new Intent("com.obnevio.scannable.action.VIEW_NOTE");
        intent.putExtra("GUID", guid);
        if (isLinked) {
            intent.putExtra("LINKED_NB", getLinkedNotebookGuid(guid));
        }
        intent.setClass(context, CeNavigation.NoteActivityResolver.resolveNoteViewer());
        ServiceLocator.accountManager().putAccountIntentExtra(intent, account);
        return intent;
    }

    public Intent createNoteIntent(String guid, boolean includeLinked) {
        return buildViewIntent(guid, includeLinked);
    }

    /**
     * Moves the note to another notebook: the pre-check runs first (with its warning dialog) and
     * then the move, with the request handler's progress shown meanwhile.
     */
    public void moveNote(Context context, String noteGuid, String notebookGuid, boolean isLinked,
                         String targetNotebookGuid, boolean targetLinked, ActivityRequestHandler requestHandler,
                         String noteTitle, String targetNotebookName, Account2 targetAccount) {
        String notebookName = account.getNotebookProvider().getNotebookName(notebookGuid, isLinked);
        MoveNotePreCheckAsyncTask task = new MoveNotePreCheckAsyncTask(context, account,
                targetAccount != null ? targetAccount : account, noteGuid, notebookGuid, isLinked,
                targetNotebookGuid, targetLinked, requestHandler, notebookName, targetNotebookName, notebookName);
        task.runInLegacyMode(true);
        if (requestHandler != null) {
            requestHandler.showProgress();
        }
        LOG.debug("moveNote: " + noteTitle + " to " + targetNotebookName);
        task.execute();
    }

    //////////////////////////////////////////////////////////////////
    // Index, shortcuts, values

    /**
     * Adds the note's offline search rows (meta, and the content with withContent), reading the
     * title from the given notes uri. Nothing is added when withMeta and withContent are both off.
     */
    public void addIndexEntry(String guid, Uri notesUri, boolean withContent, boolean withMeta) {
        if (!withMeta && !withContent) {
            return;
        }
        boolean isLinked = isLinkedUri(notesUri);
        OfflineSearchQueries.markSearchIndexDirty(account, getTitle(guid, isLinked), guid, withContent, isLinked);
    }

    /**
     * Removes the note's shortcut. notifyChange sends the shortcuts-updated broadcast and
     * markSyncDirty records the local change so the shortcuts are uploaded, when one was removed.
     */
    public int deleteShortcut(String guid, Uri notesUri, boolean notifyChange, boolean markSyncDirty) {
        int deleted = account.getAccountFacade().delete(ScannableUris.Shortcuts.shortcutsUri,
                "identifier=? AND shortcut_type=?", new String[]{guid, ItemType.NOTE.getValue()});
        if (deleted > 0) {
            if (markSyncDirty) {
                account.getAccountInfo().setShortcutsLastLocalUpdatedTime(System.currentTimeMillis());
            }
            if (notifyChange) {
                ScannableIntentKt.sendScannableBroadcast(Evernote.getAppContext(),
                        new Intent("com.obnevio.scannable.action.SHORTCUTS_UPDATED"));
            }
        }
        return deleted;
    }

    /** Stores a value of the app index under key; returns the value stored before, or null. */
    public String putValue(String key, String value) {
        SharedPreferences prefs = Evernote.getAppContext().getSharedPreferences("app_index_" + account.getId(),
                Context.MODE_PRIVATE);
        String previous = prefs.getString(key, null);
        prefs.edit().putString(key, value).apply();
        return previous;
    }

    //////////////////////////////////////////////////////////////////
    // Removing and restoring

    /**
     * Deletes the note's rows (its resources, tags, attribute data and the note) from the tables
     * of the given notes uri; returns the number of note rows deleted.
     */
    public int deleteNote(String guid, Uri notesUri) {
        boolean isLinked = isLinkedUri(notesUri);
        String[] args = new String[]{guid};
        account.getAccountFacade().delete(isLinked ? ScannableUris.LinkedResources.uri : ScannableUris.Resources2.uri,
                "note_guid=?", args);
        account.getAccountFacade().delete(isLinked ? ScannableUris.LinkedNoteTags.uri : ScannableUris.NoteTags.uri,
                "note_guid=?", args);
        account.getAccountFacade().delete(isLinked ? ScannableUris.LinkedNoteAttrData.uri : ScannableUris.NoteAttrData.uri,
                "guid=?", args);
        return account.getAccountFacade().delete(ScannableUris.getNotesUri(false, isLinked), "guid=?", args);
    }

    /**
     * Removes every local trace of the note (personal or linked): its rows, files, thumbnail and
     * search index, under the edit lock.
     */
    public void removeNote(String guid) {
        try {
            EditLockManager.getInstance().lockEditing(guid);
            for (boolean isLinked : new boolean[]{false, true}) {
                if (!hasLocalCopy(guid, isLinked)) {
                    continue;
                }
                try {
                    File noteDir = new File(getNoteDirectory(guid, isLinked, false));
                    if (noteDir.isDirectory()) {
                        FileUtils2.deleteDirectoryIfExists(noteDir);
                    }
                } catch (Exception e) {
                    LOG.error("removeNote: files of " + guid, e);
                }
                ProviderUtils.deleteThumbnail(guid, isLinked, account);
                deleteNote(guid, ScannableUris.getNotesUri(false, isLinked));
            }
            OfflineSearchQueries.deleteNote2(account, guid);
        } finally {
            try {
                EditLockManager.getInstance().unlockEditing2(guid);
            } catch (IOException ignored) {
            }
        }
    }

    /** The note was expunged or its share revoked on the service. */
    public void expungeNote(String guid) {
        removeNote(guid);
    }

    /** The user lost access to the note. */
    public void removeInaccessibleNote(String guid) {
        removeNote(guid);
    }

    /**
     * Takes the note out of the trash (active again, no deletion time); setDirty marks it for
     * upload. Returns the number of notes restored.
     */
    public int restoreNote(String guid, Uri notesUri, boolean setDirty, boolean clearDeleted) {
        ContentValues values = new ContentValues();
        values.put("is_active", true);
        if (clearDeleted) {
            values.put("deleted", 0);
        }
        if (setDirty) {
            values.put("dirty", true);
        }
        return account.getSyncClock().update(ScannableUris.getNotesUri(false, isLinkedUri(notesUri)), values,
                "guid=? AND is_active=0", new String[]{guid});
    }
}
