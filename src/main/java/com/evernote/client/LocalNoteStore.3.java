package com.evernote.client;

import android.content.ContentValues;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.text.TextUtils;

import account3.NotebookRestrictions;
import account3.Note;
import account3.Resource2;
import app.state.TextStore;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.evernote.android.edam.HashUtil;
import com.evernote.database.type.Resource;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.thrift.ThriftException;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.util.ThumbnailHelper;
import data.CacheDataKey;
import logging2.TagLogger;
import notebook.NotebookMapper;
import notebook.RemoteNotebook;
import alnemex.ExternalAppTarget;
import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class LocalNoteStore {


    protected static final TagLogger log = TagLogger.forClass(LocalNoteStore.class);

    /**
     * Both column lists keep the same order and differ only at index 8, where linked notes use
     * "linked_notebook_guid" and owned notes use "notebook_guid". A reader that indexes by
     * position can swap one list for the other, so keep the two in step.
     */
    private static final String[] linkedNoteColumns;
    private static final String[] noteColumns;

    public static final String[] addressFields;
    /**
     * Accepts 1 to 4096 characters, none of which may be a control character, line separator or
     * paragraph separator. An empty string never matches.
     */
    private final static Pattern VALID_TEXT_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$");

    static {
        linkedNoteColumns = new String[] {
                "dirty",
                "content_hash",
                "content_length",
                "latitude",
                "longitude",
                "cached",
                "updated",
                "usn",
                "linked_notebook_guid",
                "task_due_date",
                "task_date",
                "task_complete_date",
                "content_class"
        };
        noteColumns = new String[] {
                "dirty",
                "content_hash",
                "content_length",
                "latitude",
                "longitude",
                "cached",
                "updated",
                "usn",
                "notebook_guid",
                "task_due_date",
                "task_date",
                "task_complete_date",
                "content_class"
        };
        addressFields = new String[] {
                "city",
                "state",
                "country",
        };
    }

    /**
     * Writes a batch of business notes. The notebook for each note is resolved through
     * notebooksMap, falling back to NotebookMapper. A null collection returns before anything is
     * written or logged.
     */
    public static void addBusinessNotes2(Account2 account, Collection<Note> notes,
                                         Map<String, RemoteNotebook> notebooksMap,
                                         LinkedNoteStoreClient linkedNoteStoreClient,
                                         boolean useContentValuesSet) throws Exception {

        if (notes == null) {
            return;
        }
        log.debug("addBusinessNotes()::" + notes.size() + " notes");

        ArrayList<ContentValues> linkedNoteValues = new ArrayList<>();
        ArrayList<ContentValues> linkedResourceValues = new ArrayList<>();
        ArrayList<ContentValues> linkedNoteBookInfoValues = new ArrayList<>();
        ArrayList<ContentValues> linkedAttrValues = new ArrayList<>();
        ArrayList<ContentValues> linkedAppDataValues = new ArrayList<>();
        ArrayList<ContentValues> linkedResourceAppDataValues = new ArrayList<>();
        ArrayList<ContentValues> bulkSnippetGuidValues = new ArrayList<>();
        ArrayList<ContentValues> sharedNoteValues = new ArrayList<>();

        // Counts active, non-deleted notes per remote notebook guid. Counts are applied only after
        // a flush of linkedNoteValues reports changed rows, then cleared. Notes whose rows are
        // still queued carry their counts forward to the next flush that reports rows, or to the
        // final flush after the loop.
        Map<String, Integer> noteCountHash = new HashMap<>();
        for (Note note : notes) {
            final RemoteNotebook rnb = notebooksMap.get(note.getNotebookGuid());
            String localGuid = null;
            // No mapped RemoteNotebook exists, so the local guid comes from NotebookMapper. In the
            // notification loop below, the same case is treated as not editable.
            if (rnb == null) {
                log.debug("addBusinessNotes()::no RemoteNotebook entry for " +
                        note.getNotebookGuid() + " Inserting with pre-determined remote notebook guid.");
                localGuid = NotebookMapper.instance.guidOf(note.getNotebookGuid());
            } else {
                localGuid = rnb.getGuid();
            }
            saveNoteData(account, note, localGuid, linkedNoteStoreClient, linkedNoteValues,
                    linkedAttrValues, linkedAppDataValues, linkedNoteBookInfoValues,
                    linkedResourceValues, linkedResourceAppDataValues, sharedNoteValues, useContentValuesSet);
            // Inside the loop every list is flushed with false, and after the loop with true. Tags
            // and resources are flushed before the note rows, and attribute, resource app data and
            // shared note rows after them.
            AppHelper.flushContentValues(account, linkedNoteBookInfoValues, false, ScannableUris.LinkedNoteTags.CONTENT_URI);
            AppHelper.flushContentValues(account, linkedResourceValues, false, ScannableUris.LinkedResources.CONTENT_URI);
            int rowsChanged = AppHelper.flushContentValues(account, linkedNoteValues, false, ScannableUris.LinkedNotes.CONTENT_URI);
            // Unlike addLinkedNotes2, this count does not check whether the note is already
            // stored.
            if (note.isActive() && note.getDeleted() == 0) {
                Integer nc = noteCountHash.get(note.getNotebookGuid());
                if (nc == null) {
                    nc = 0;
                }
                noteCountHash.put(note.getNotebookGuid(), nc + 1);
            }

            if (rowsChanged > 0) {
                if (!noteCountHash.isEmpty()) {
                    for (Map.Entry<String, Integer> nb : noteCountHash.entrySet()) {
                        account.getNotebookProvider().updateNoteCount(nb.getKey(), true, true, nb.getValue());
                    }
                    noteCountHash.clear();
                }
            }
            AppHelper.flushContentValues(account, linkedAttrValues, false, ScannableUris.LinkedNoteAttrData.CONTENT_URI);
            AppHelper.flushContentValues(account, linkedResourceAppDataValues, false, ScannableUris.LinkedResourceAppData.CONTENT_URI);
            AppHelper.flushContentValues(account, sharedNoteValues, false, ScannableUris.SharedNotes.CONTENT_URI);
            final List<Resource2> resources = note.getResources();
            final Iterator<Resource2> resourceIterator = resources == null ? null : resources.iterator();

            final ThumbnailHelper.ThumbnailCandidate candidate = ThumbnailHelper.selectBestCandidate(note.getAttributes().getContentClass(), resourceIterator, note.getGuid());

            final String mimeType = candidate != null ? candidate.mimeType : null;

            ContentValues content = new ContentValues();
            content.put("note_guid", note.getGuid());
            // A snippet row with a thumbnail candidate gets usn 0; one without gets the note's
            // usn. For example, a note at usn 120 with an image resource stores 0, and the same
            // note without resources stores 120. updateNoteResources3 treats a stored usn of 0 as
            // having no thumbnail yet.
            content.put("usn", TextUtils.isEmpty(mimeType) ?
                    note.getUpdateSequenceNum() : 0);
            content.putNull("snippet");
            // A note with null resources is stored with a resource count of 0.
            content.put("res_count", resources == null ? 0 : resources.size());
            content.put("has_multiple_mime_types", ThumbnailHelper.hasMixedMimeTypes(resourceIterator));
            content.put("mime_type", mimeType);
            if (candidate != null) {
                content.put("res_guid", candidate.guid);
                content.put("bit_mask", candidate.postItFlag);
            } else {
                content.putNull("res_guid");
                content.put("bit_mask", 0);

            }
            bulkSnippetGuidValues.add(content);
            AppHelper.flushContentValues(account, bulkSnippetGuidValues, false, ScannableUris.NotebookSnippets.CONTENT_URI);
        }
        // Same table order as inside the loop. Note counts left over from notes that were still
        // queued are applied here, but only if this flush reports inserted rows.
        AppHelper.flushContentValues(account, linkedNoteBookInfoValues, true, ScannableUris.LinkedNoteTags.CONTENT_URI);
        AppHelper.flushContentValues(account, linkedResourceValues, true, ScannableUris.LinkedResources.CONTENT_URI);
        int rowsInserted = AppHelper.flushContentValues(account, linkedNoteValues, true, ScannableUris.LinkedNotes.CONTENT_URI);
        if (rowsInserted > 0) {
            if (!noteCountHash.isEmpty()) {
                for (Map.Entry<String, Integer> nb : noteCountHash.entrySet()) {
                    account.getNotebookProvider().updateNoteCount(nb.getKey(), true, true, nb.getValue());
                }
                noteCountHash.clear();
            }
        }
        AppHelper.flushContentValues(account, linkedAttrValues, true, ScannableUris.LinkedNoteAttrData.CONTENT_URI);
        AppHelper.flushContentValues(account, linkedResourceAppDataValues, true, ScannableUris.LinkedResourceAppData.CONTENT_URI);
        AppHelper.flushContentValues(account, bulkSnippetGuidValues, true, ScannableUris.NotebookSnippets.CONTENT_URI);
        AppHelper.flushContentValues(account, sharedNoteValues, true, ScannableUris.SharedNotes.CONTENT_URI);
        // External app targets are told about notes only after every table has been written. Only
        // active notes are reported.
        for (Note note : notes) {
            final RemoteNotebook rnb = notebooksMap.get(note.getNotebookGuid());
            boolean canEditNoteInNotebook = true;
            String notebookGuid = null;
            if (rnb == null) {
                notebookGuid = NotebookMapper.instance.guidOf(note.getNotebookGuid());
                canEditNoteInNotebook = false;
            } else {
                notebookGuid = rnb.getGuid();
                canEditNoteInNotebook = NoteRestrictionUtils.canModifyNotes(NoteRestrictionUtils.toRestrictions(rnb.getPermissions()));
            }
            if (note.isActive()) {
                final ExternalAppTarget appTarget = ExternalAppTarget.getTargetFor(note.getAttributes().getContentClass());
                if (appTarget != null) {
                    appTarget.onNoteUpdated(notebookGuid, note, canEditNoteInNotebook);
                }

            }
        }
    }

    /**
     * Makes the stored classification keys for a linked note match the note's classification map.
     * Keys are looked up under the old guid oguid. Only key presence is compared, so a key present
     * on both sides keeps its stored value.
     */
    private static void updateLinkedNoteClassifications(@NonNull Account2 account,
                                                        String oguid, Note note, String linkedNotebookGuid) {
        String nguid = note.getGuid();
        ContentValues contentValues = new ContentValues();
        contentValues.put("guid", nguid);
        contentValues.put("linked_notebook_guid", linkedNotebookGuid);
        Map<String, String> primitiveMap = null;
        // If the classifications cannot be read, the error is logged and the note is treated as
        // having none. In that case the delete loop removes every stored classification key.
        try {
            primitiveMap = note.getAttributes().getClassifications();
        } catch (Exception e) {
            log.error("updateLinkedNoteAttributesClassficationDataValues()::error" + e.toString(), e);
        }
        // The guid comparison ignores case, so a case-only difference does not trigger a rename.
        boolean changeGuid = !nguid.equalsIgnoreCase(oguid);
        Map<String, String> dbDataKeys = account.getSearchHelper().getClassificationData(oguid, true);
        Map<String, String> clientDataKeys = primitiveMap == null ? new HashMap<String, String>() : primitiveMap;
        // With nothing stored under oguid there are no rows to rename.
        if (dbDataKeys == null) {
            changeGuid = false;
            dbDataKeys = new HashMap<>();
        }

        try {
            // contentValues is reused for each insert. guid and linked_notebook_guid stay set,
            // while key, value and map_type are overwritten on each pass.
            for (String dataKey : clientDataKeys.keySet()) {
                String value = clientDataKeys.get(dataKey);
                if (!dbDataKeys.containsKey(dataKey)) {
                    contentValues.put("key", dataKey);
                    contentValues.put("value", value);
                    contentValues.put("map_type", CacheDataKey.CLASSIFICATION_DATA.getValue());
                    account.getSyncClock().insert(ScannableUris.LinkedNoteAttrData.CONTENT_URI, contentValues);
                }
            }
            for (String dataKey : dbDataKeys.keySet()) {
                if (!clientDataKeys.containsKey(dataKey)) {
                    account.getAccountFacade().delete(ScannableUris.LinkedNoteAttrData.CONTENT_URI,
                            "key=? AND guid =? AND linked_notebook_guid =? AND map_type=?", new String[]{
                                    dataKey, nguid, linkedNotebookGuid, CacheDataKey.CLASSIFICATION_DATA.getValue()});
                }
            }

            // Rows still stored under the old guid are moved to the new guid in one update,
            // limited to classification rows.
            if (changeGuid) {
                contentValues.clear();
                contentValues.put("guid", nguid);
                account.getSyncClock().update(ScannableUris.LinkedNoteAttrData.CONTENT_URI, contentValues,
                        "guid=? AND map_type=?",
                        new String[]{oguid, CacheDataKey.CLASSIFICATION_DATA.getValue()});
            }
        } catch (SQLiteConstraintException ex) {
            // The constraint failure is logged with both key maps and then rethrown to the caller.
            log.warn("Failed to update AppDataKeys for note:" + note.getGuid() + " old AppDataKeys:" + dbDataKeys + " new AppDataKeys: " + clientDataKeys, ex);
            throw ex;
        }
    }

    /**
     * Records an old-to-new guid mapping with its USN. If TextStore currently holds oldGuid, it is
     * pointed at newGuid.
     */
    public static void addGuidUpdate2(@NonNull Account2 account, String oldGuid, String newGuid, int USN) {

        ContentValues values = new ContentValues();
        values.put("old_guid", oldGuid);
        values.put("new_guid", newGuid);
        values.put("usn", USN);
        log.debug("tttttttt addGuidUpdate(): " + oldGuid + " -> " + newGuid);

        account.getSyncClock().insert(ScannableUris.GuidUpdates.CONTENT_URI, values);
        final TextStore instance = TextStore.instance;
        if (oldGuid.equals(instance.getValue())) {
            instance.setValue(newGuid);
        }
    }

    /**
     * Update the USN value for the given note in the database.
     */
    public static void updateLinkedNoteGuidsAndUsnOnly2(@NonNull Account2 account, String guid, String linkedNotebookGuid,
                                                        Note localNote) {

        // guid is the guid the rows are currently stored under, and reguid is the note's new guid.
        // When guid is empty, only usn values are written and nothing is renamed.
        String reguid = localNote.getGuid();

        log.debug("updateLinkedNoteGuidsAndUsnOnly()::updating notes::" + reguid + " passed guid =" + guid);
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(guid)) {
            values.put("guid", reguid);
        }
        values.put("usn", localNote.getUpdateSequenceNum());
        // The update is also filtered on linkedNotebookGuid, so a row with the same guid in
        // another linked notebook is left alone.
        account.getSyncClock().update(Uri.withAppendedPath(ScannableUris.LinkedNotes.CONTENT_URI,
                guid != null ? guid : localNote.getGuid()),
                values, "linked_notebook_guid =?", new String[]{linkedNotebookGuid});
        // Every table keyed by the note guid is moved from guid to reguid: app data and
        // classification attribute rows, tags and shortcuts. A guid update record is added as
        // well.
        if (!TextUtils.isEmpty(guid)) {
            values.clear();
            values.put("guid", reguid);
            account.getSyncClock().update(ScannableUris.LinkedNoteAttrData.CONTENT_URI, values,
                    "guid=? AND map_type=?",
                    new String[]{guid, CacheDataKey.APP_DATA.getValue()});

            values.clear();
            values.put("guid", reguid);
            account.getSyncClock().update(ScannableUris.LinkedNoteAttrData.CONTENT_URI, values,
                    "guid=? AND map_type=?",
                    new String[]{guid, CacheDataKey.CLASSIFICATION_DATA.getValue()});

            addGuidUpdate2(account, guid, localNote.getGuid(), localNote.getUpdateSequenceNum());

            values.clear();
            values.put("note_guid", reguid);
            account.getSyncClock().update(ScannableUris.LinkedNoteTags.CONTENT_URI, values,
                    "note_guid=?", new String[]{guid});
            updateShortcutsForNoteGuid(account, guid, localNote);
        }

        if (!TextUtils.isEmpty(guid)) {
            values.clear();
            values.put("note_guid", localNote.getGuid());
            account.getSyncClock().update(ScannableUris.LinkedResources.CONTENT_URI, values, "note_guid=?", new String[]{guid});
        }
        values.clear();
        if (!TextUtils.isEmpty(guid)) {
            values.put("note_guid", localNote.getGuid());
        }
        values.put("usn", localNote.getUpdateSequenceNum());

        // The snippet row is found by its current guid. Its usn is refreshed, and note_guid is
        // renamed only when guid was given.
        account.getSyncClock().update(ScannableUris.NotebookSnippets.CONTENT_URI, values, "note_guid=?",
                new String[]{guid != null ? guid : localNote.getGuid()});

        final ExternalAppTarget appTarget = ExternalAppTarget.getTargetFor(localNote.getAttributes().getContentClass());
        if (appTarget != null) {
            NotebookRestrictions restrictions = (NotebookRestrictions) PermissionsHelper.getNotebookRestrictions(account, linkedNotebookGuid).getResult();
            final boolean canWrite = NoteRestrictionUtils.canModifyNotes(restrictions);
            // The target is given the old guid when one was passed. Active notes are reported with
            // 2, and all others with 3.
            appTarget.onLinkedNoteUpdated(guid == null ? localNote.getGuid() : guid, linkedNotebookGuid, localNote,
                    localNote.isActive() ? 2 : 3,
                    canWrite);
        }


    }

    /**
     * Add Linked Notes to the database.
     *
     * @param notes              Notes to be added.
     * @param linkedNotebookGuid Notebook to add it to in the db.
     */
    public static void addLinkedNotes2(Account2 account, @Nullable Collection<Note> notes,
                                       String linkedNotebookGuid, BaseSession session, NotebookRestrictions restrictions,
                                       boolean useContentValuesSet) throws Exception {

        // A null collection returns before anything is written or logged.
        if (notes == null) {
            return;
        }
        log.debug("addLinkedNotes()::" + notes.size() + " notes");

        ArrayList<ContentValues> linkedNoteValues = new ArrayList<>();
        ArrayList<ContentValues> linkedResourceValues = new ArrayList<>();
        ArrayList<ContentValues> linkedNoteBookInfoValues = new ArrayList<>();
        ArrayList<ContentValues> linkedAttrValues = new ArrayList<>();
        ArrayList<ContentValues> linkedAppDataValues = new ArrayList<>();
        ArrayList<ContentValues> linkedResourceAppDataValues = new ArrayList<>();
        ArrayList<ContentValues> sharedNoteValues = new ArrayList<>();

        Map<String, Integer> noteCountHash = new HashMap<>();
        ArrayList<ContentValues> bulkSnippetGuidValues = new ArrayList<>();

        for (Note note : notes) {
            saveNoteData(account, note, linkedNotebookGuid, session, linkedNoteValues,
                    linkedAttrValues, linkedAppDataValues, linkedNoteBookInfoValues,
                    linkedResourceValues, linkedResourceAppDataValues, sharedNoteValues, useContentValuesSet);
            AppHelper.flushContentValues(account, linkedNoteBookInfoValues, false, ScannableUris.LinkedNoteTags.CONTENT_URI);
            AppHelper.flushContentValues(account, linkedResourceValues, false, ScannableUris.LinkedResources.CONTENT_URI);
            // hasNote runs before linkedNoteValues is flushed in this iteration. This way, only
            // notes not already stored add to the notebook's count.
            if (note.isActive() && note.getDeleted() == 0 && !account.getNotebookProvider().hasNote(note.getGuid(), note.getNotebookGuid(), true)) {
                Integer nc = noteCountHash.get(note.getNotebookGuid());
                if (nc == null) {
                    nc = 0;
                }
                noteCountHash.put(note.getNotebookGuid(), nc + 1);
            }

            int rowsChanged = AppHelper.flushContentValues(account, linkedNoteValues, false, ScannableUris.LinkedNotes.CONTENT_URI);
            if (rowsChanged > 0) {
                if (!noteCountHash.isEmpty()) {
                    for (Map.Entry<String, Integer> nb : noteCountHash.entrySet()) {
                        account.getNotebookProvider().updateNoteCount(nb.getKey(), true, true, nb.getValue());
                    }
                    noteCountHash.clear();
                }
            }
            AppHelper.flushContentValues(account, linkedAttrValues, false, ScannableUris.LinkedNoteAttrData.CONTENT_URI);
            AppHelper.flushContentValues(account, linkedResourceAppDataValues, false, ScannableUris.LinkedResourceAppData.CONTENT_URI);
            AppHelper.flushContentValues(account, sharedNoteValues, false, ScannableUris.SharedNotes.CONTENT_URI);
            final List<Resource2> resources = note.getResources();
            final Iterator<Resource2> resourceIterator = resources == null ? null : resources.iterator();

            final ThumbnailHelper.ThumbnailCandidate candidate = ThumbnailHelper.selectBestCandidate(note.getAttributes().getContentClass(), resourceIterator, note.getGuid());

            final String mimeType = candidate != null ? candidate.mimeType : null;

            ContentValues content = new ContentValues();
            content.put("note_guid", note.getGuid());
            content.put("usn", TextUtils.isEmpty(mimeType) ?
                    note.getUpdateSequenceNum() : 0);
            content.putNull("snippet");
            content.put("res_count", resources == null ? 0 : resources.size());
            content.put("has_multiple_mime_types", ThumbnailHelper.hasMixedMimeTypes(resourceIterator));
            content.put("mime_type", mimeType);
            if (candidate != null) {
                content.put("res_guid", candidate.guid);
                content.put("bit_mask", candidate.postItFlag);
            } else {
                content.putNull("res_guid");
                content.put("bit_mask", 0);

            }
            bulkSnippetGuidValues.add(content);
        }
        AppHelper.flushContentValues(account, linkedNoteBookInfoValues, true, ScannableUris.LinkedNoteTags.CONTENT_URI);
        AppHelper.flushContentValues(account, linkedResourceValues, true, ScannableUris.LinkedResources.CONTENT_URI);
        int rowsInserted = AppHelper.flushContentValues(account, linkedNoteValues, true, ScannableUris.LinkedNotes.CONTENT_URI);
        if (rowsInserted > 0) {
            if (!noteCountHash.isEmpty()) {
                for (Map.Entry<String, Integer> nb : noteCountHash.entrySet()) {
                    account.getNotebookProvider().updateNoteCount(nb.getKey(), true, true, nb.getValue());
                }
                noteCountHash.clear();
            }
        }

        AppHelper.flushContentValues(account, linkedAttrValues, true, ScannableUris.LinkedNoteAttrData.CONTENT_URI);
        AppHelper.flushContentValues(account, linkedResourceAppDataValues, true, ScannableUris.LinkedResourceAppData.CONTENT_URI);
        AppHelper.flushContentValues(account, sharedNoteValues, true, ScannableUris.SharedNotes.CONTENT_URI);
        // Snippet rows are upserted one at a time on note_guid instead of flushed in bulk, so an
        // existing snippet row for the note is replaced rather than duplicated.
        for (ContentValues value : bulkSnippetGuidValues) {
            account.getSyncClock().upsert(value, ScannableUris.NotebookSnippets.CONTENT_URI, "note_guid");
        }

        // Every note in the batch is reported with the same write permission, taken from
        // restrictions.
        for (Note note : notes) {
            if (note.isActive()) {
                final ExternalAppTarget appTarget = ExternalAppTarget.getTargetFor(note.getAttributes().getContentClass());
                if (appTarget != null) {
                    appTarget.onNoteUpdated(linkedNotebookGuid, note, NoteRestrictionUtils.canModifyNotes(restrictions));
                }
            }
        }
    }


    /**
     * Use guid to get the accompanying resources in the db, then update these
     * resources with the resources in the given note.
     *
     * @param note Note to get new resources from.
     */
    private static void updateLinkedResources(@NonNull Account2 account, BaseSession session,
                                              String guid, Note note, String linkedNotebookGuid
    ) throws AccountLimitsException, ThriftException, UserInfo, AuthInfo {

        // Resources are matched to stored rows by their encoded body hash. Resources with no
        // stored match are skipped here, not added.
        List<Resource2> resources = note.getResources();
        Map<String, Resource> allResources = getResourcesByHash(account, guid, true, false);
        if (resources == null) {
            return;
        }
        for (Resource2 resource : resources) {
            String key = HashUtil.encodeHash(resource.getData().getBodyHash());
            if (allResources.containsKey(key)) {
                updateLinkedResource2(account, session, allResources.get(key).guid, linkedNotebookGuid, resource);
            }
        }
    }

    /**
     * Add a resource to the DB.
     */
    private static void addResource(@NonNull Account2 account, BaseSession session, Resource2 r, String linkedNotebookGuid)
            throws AccountLimitsException, ThriftException, UserInfo, AuthInfo {

        // The single resource is wrapped in a list so collectResourceValues can be reused. Its app
        // data rows are flushed before the resource row.
        ArrayList<Resource2> resourceList = new ArrayList<>(1);
        resourceList.add(r);

        ArrayList<ContentValues> resourceInsertValues = new ArrayList<>(1);

        ArrayList<ContentValues> resourceAppDataKeysInsertValues = new ArrayList<>();
        collectResourceValues(session, resourceList, false, linkedNotebookGuid,
                resourceInsertValues, resourceAppDataKeysInsertValues);

        AppHelper.flushContentValues(account, resourceAppDataKeysInsertValues, true, ScannableUris.LinkedResourceAppData.CONTENT_URI);
        AppHelper.flushContentValues(account, resourceInsertValues, true, ScannableUris.LinkedResources.CONTENT_URI);
    }

    /**
     * Makes the stored resources of noteGuid match the note's resources by body hash. Matches are
     * updated, and a guid change on a match is recorded. Resources that are new are added. Stored
     * resources that are missing from the note are deleted. The snippet row is then brought in
     * line. A null resource list counts as empty.
     */
    private static void updateNoteResources3(@NonNull Account2 account, BaseSession session, String noteGuid, Note note, String linkedNotebookGuid
    ) throws AccountLimitsException, ThriftException, UserInfo, AuthInfo {

        List<Resource2> remoteResources = note.getResources();

        Map<String, Resource> allResources = getResourcesByHash(account, noteGuid, true, false);
        if (remoteResources == null) {
            remoteResources = new ArrayList<>();
        }

        // Collects the distinct MIME types. For example, two image/png and one application/pdf
        // give a size of 2, so has_multiple_mime_types is true.
        Map<String, Boolean> uniqueTypes = new HashMap<>();
        boolean resourcesChanged = false;
        boolean guidsChanged = false;
        for (Resource2 resource : remoteResources) {
            uniqueTypes.put(resource.getMime(), true);
            String key = HashUtil.encodeHash(resource.getData().getBodyHash());
            if (allResources.containsKey(key)) {

                // Update existing resources
                final Resource localResource = allResources.get(key);
                String oldGuid = localResource.guid;
                updateLinkedResource2(account, session, oldGuid, linkedNotebookGuid, resource);
                if (!oldGuid.equals(resource.getGuid())) {
                    guidsChanged = true;
                    addGuidUpdate2(account, oldGuid, resource.getGuid(), resource.getUpdateSequenceNum());
                    log.debug("updateLinkedNoteResources()::resource guidswap: " + oldGuid + " -> " + resource.getGuid());

                }
                // Matched entries are removed so that only stored resources missing from the note
                // remain for the delete loop.
                allResources.remove(key);
            } else {

                // Add new resources from note that don't exist in db.
                resourcesChanged = true;
                addResource(account, session, resource, linkedNotebookGuid);
            }
        }
        // Leftover resources with usn 0 are kept. Only those with a non-zero usn are deleted,
        // along with their app data rows.
        for (Resource resource : allResources.values()) {

            // Remove resources that don't exist in the note from db.
            if (resource.usn != 0) {
                resourcesChanged = true;
                account.getAccountFacade().delete(Uri.withAppendedPath(ScannableUris.LinkedResources.CONTENT_URI,
                        resource.guid),
                        null, null);
                account.getAccountFacade().delete(ScannableUris.LinkedResourceAppData.CONTENT_URI,
                        "guid=?",
                        new String[]{resource.guid});
            }
        }

        final ThumbnailHelper.ThumbnailCandidate candidate = ThumbnailHelper.findBestThumbnail(note.getAttributes().getContentClass(), remoteResources.iterator());

        final String mimeType = candidate != null ? candidate.mimeType : null;

        ContentValues content = null;
        // When resources were added or deleted, the whole snippet row is rewritten with usn 0 and
        // the old thumbnail is deleted.
        if (resourcesChanged) {

            content = new ContentValues();

            content.put("has_multiple_mime_types", uniqueTypes.size() > 1);
            content.put("res_count", remoteResources.size());
            content.put("mime_type", mimeType);
            content.put("usn", 0);
            content.put("note_guid", note.getGuid());
            if (candidate != null) {
                content.put("res_guid", candidate.guid);
                content.put("bit_mask", candidate.postItFlag);
            } else {
                content.putNull("res_guid");
                content.put("bit_mask", 0);
            }

            ProviderUtils.deleteThumbnail(noteGuid, true, account);
        } else {
            // -1 means no snippet row exists, 0 means the row has no thumbnail, and a positive
            // value is the usn the thumbnail was built at.
            int usnInDb = ThumbnailHelper.getThumbnailUsn(account, noteGuid);
            if (usnInDb == -1) {

                // No snippet record found for the note; make a new one.
                content = new ContentValues();

                content.put("usn", 0);
                content.put("has_multiple_mime_types", uniqueTypes.size() > 1);
                content.put("res_count", remoteResources.size());
                content.put("mime_type", mimeType);
                content.put("note_guid", note.getGuid());

                if (candidate != null) {
                    content.put("res_guid", candidate.guid);
                    content.put("bit_mask", candidate.postItFlag);
                } else {
                    content.putNull("res_guid");
                    content.put("bit_mask", 0);
                }
            } else if (usnInDb == 0 || !noteGuid.equals(note.getGuid())) {

                // Entry exists in db, but has no thumbnail or the note guid changed.
                content = new ContentValues();
                content.put("note_guid", note.getGuid());
                if (!TextUtils.isEmpty(mimeType)) {
                    // A video thumbnail is moved to the new guid and stamped with the note's usn.
                    // Any other thumbnail type is deleted, and its usn is left as stored.
                    if (mimeType.startsWith("video/")) {
                        content.put("usn", note.getUpdateSequenceNum());
                        ProviderUtils.moveThumbnailData2(noteGuid, note.getGuid(), true, account);
                    } else {
                        ProviderUtils.deleteThumbnail(noteGuid, true, account);
                    }
                } else {
                    content.put("usn", note.getUpdateSequenceNum());
                }

            } else if (usnInDb > 0) {

                // Thumbnails may exist but may be out of date wrt USN
                if (usnInDb != note.getUpdateSequenceNum()) {
                    content = new ContentValues();
                    content.put("usn", note.getUpdateSequenceNum());
                }
            }
            if (guidsChanged && candidate != null) {
                content.put("res_guid", candidate.guid);
                content.put("bit_mask", candidate.postItFlag);
            }
        }


        // The row is updated under the old noteGuid first, and inserted only if no row matched.
        if (content != null) {
            int rows = account.getSyncClock().update(ScannableUris.NotebookSnippets.CONTENT_URI,
                    content, "note_guid=?", new String[]{noteGuid});

            if (rows == 0) {
                account.getSyncClock().insert(ScannableUris.NotebookSnippets.CONTENT_URI, content);
            }
        }
    }

}
