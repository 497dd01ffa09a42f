package com.evernote.client;

import account3.NotebookRestrictions;
import account3.Note;
import account3.Resource2;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import app.note.persist.EditLockManager;
import com.evernote.note.Reminder;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.publicinterface.ScannableUris.LinkedNoteAttrData;
import com.evernote.publicinterface.ScannableUris.LinkedNoteTags;
import com.evernote.publicinterface.ScannableUris.LinkedNotes;
import com.evernote.publicinterface.ScannableUris.LinkedResourceAppData;
import com.evernote.publicinterface.ScannableUris.LinkedResources;
import com.evernote.publicinterface.ScannableUris.NoteTags;
import com.evernote.publicinterface.ScannableUris.NotebookSnippets;
import com.evernote.publicinterface.ScannableUris.Notes;
import com.evernote.publicinterface.ScannableUris.ResourceAppData;
import com.evernote.publicinterface.ScannableUris.Resources2;
import com.evernote.publicinterface.ScannableUris.SharedNotes;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.FileUtils2;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ThumbnailHelper;
import logging2.TagLogger;
import note.merge.NoteMerger;
import alnemex.ExternalAppTarget;
import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;
import com.evernote.thrift.ThriftException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class LocalNoteStore {
    protected static final TagLogger log = TagLogger.forClass(LocalNoteStore.class);
    /**
     * Column order is read by index in updateLinkedNotes2: 7 is usn, and 9, 10 and 11 are the task
     * dates. Both arrays differ only at index 8, which is the notebook column.
     */
    private static final String[] linkedNoteColumns = {"dirty", "content_hash", "content_length",
            "latitude", "longitude", "cached", "updated", "usn", "linked_notebook_guid", "task_due_date",
            "task_date", "task_complete_date", "content_class",  };
    private static final String[] noteColumns = {"dirty", "content_hash", "content_length",
            "latitude", "longitude", "cached", "updated", "usn", "notebook_guid", "task_due_date",
            "task_date", "task_complete_date", "content_class"};
    public static final String[] addressFields = {"city", "state", "country"};
    /**
     * Accepts 1 to 4096 characters with no control characters and no line or paragraph separators.
     * An empty string does not match.
     */
    private static final Pattern VALID_TEXT_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$");

    /**
     * Always passes true for checkTags, whatever the checkTags argument holds.
     */
    public static void addNote2(@NonNull Account2 dataStore, Note cNote,
                                boolean deleteResources, boolean checkTags, AccountSession session,
                                NoteStoreCache cache
    ) throws Exception {
        log.d("addNote()::" + cNote.getGuid());
        List<Note> list = new ArrayList<>(1);
        list.add(cNote);
        // Wraps the single note in a one-element list so it goes through the bulk path.
        addNotes2(dataStore, list, session, cache, true);
    }

    private static boolean updateNoteTags(Context context, @NonNull Account2 dataStore, String targetGuid,
                                          Note cNote, String linkedNotebookGuid) {
        boolean updated = false;
        final String noteGuid = cNote.getGuid();
        final ContentValues content = new ContentValues();
        content.put("note_guid", noteGuid);
        content.put("linked_notebook_guid", linkedNotebookGuid);
        List<String> sourceTags = cNote.getTagGuids();
        // The case-insensitive compare means a guid that differs only by case is not treated as
        // changed.
        boolean guidChanged = !noteGuid.equalsIgnoreCase(targetGuid);
        List<String> noteTagGuids = dataStore.noteTagsHelper().getTagGuids(targetGuid, true);
        if (sourceTags == null) {
            sourceTags = Collections.emptyList();
        }
        if (noteTagGuids == null) {
            noteTagGuids = Collections.emptyList();
            // Without existing tag rows there is nothing to move to the new guid.
            guidChanged = false;
        }
        Map<String, String> tagNameToLinkedGuid = null;
        boolean isUsersNotebook = false;
		/*
		 * Sync tags associated with this note
		 */
        boolean preserveTagsDueToError = false;

        try {

            for (String newTagGuid : sourceTags) {

                // Adds only the tags the note doesn't already have, so a tag present on both sides
                // is never inserted twice.
                if (!noteTagGuids.contains(newTagGuid)) {
                    content.put("tag_guid", newTagGuid);
                    dataStore.writer().insert(LinkedNoteTags.uri, content);
                    updated = true;
                }
            }
            for (String oldTagGuid : noteTagGuids) {
                if (!sourceTags.contains(oldTagGuid)) {

                    //figure out if oldTagGuid is a personal tag or business tag

                    if (!isBusinessTag(dataStore, oldTagGuid, true)) {
                        dataStore.remover().delete(LinkedNoteTags.uri, "tag_guid=? AND note_guid =?",
                                new String[]{oldTagGuid, targetGuid});
                    } else {
                        // The linked notebook lookup and the name map are built once per call, on
                        // the first business tag that needs removing.
                        if (tagNameToLinkedGuid == null) {
                            LinkedNotebookCache linkedNotebook = dataStore.notebooks().getLinkedNotebook(
                                    linkedNotebookGuid);

                            // The owner check decides how removeLinkedTag treats the tag.
                            if (linkedNotebook.userId == dataStore.info().getUserId()) {
                                isUsersNotebook = true;
                            }
                            //map the names of the note's tags to linked tag guids
                            tagNameToLinkedGuid = getLinkedTagGuidsByName(dataStore, sourceTags, linkedNotebookGuid,
                                    isUsersNotebook);
                        }

                        //Check if there are linked tags already present for this note, then we can remove the old tag guid.
                        if (tagNameToLinkedGuid.size() > 0 && tagNameToLinkedGuid.containsKey(dataStore.tags().getTagName(oldTagGuid, true)
                                .toLowerCase())) {

                            dataStore.remover().delete(LinkedNoteTags.uri, "tag_guid=? AND note_guid =?",
                                    new String[]{oldTagGuid, targetGuid});
                            dataStore.tags().removeLinkedTag(oldTagGuid, linkedNotebookGuid,
                                    isUsersNotebook);
                            continue;
                        }

                        // keep the old tag guid if it can't be removed yet; the note is marked dirty below
                        if (!SyncService.canRemoveTag(dataStore, oldTagGuid, linkedNotebookGuid)) {
                            log.d("preserving old tag guid =" + oldTagGuid);
                            preserveTagsDueToError = true;
                        }
                    }

                    updated = true;
                }
            }
            // Runs after the inserts and deletes above, which use targetGuid as note_guid, so
            // those still find the old rows.
            if (guidChanged) {
                //move the tag rows of the old note guid to the new one
                content.clear();
                content.put("note_guid", noteGuid);
                dataStore.writer().update(LinkedNoteTags.uri, content,
                        "note_guid=?", new String[]{targetGuid});
            }
            if (preserveTagsDueToError) {
                //old tags were preserved, so mark the note dirty
                content.clear();
                content.put("dirty", 1);
                dataStore.writer().update(LinkedNotes.uri, content,
                        "guid=?", new String[]{noteGuid});
            }

        } catch (SQLiteConstraintException e1) {

            log.w("Failed to update tags for note:" + cNote.getGuid() + " old tags:" + noteTagGuids + " new tags: " + sourceTags, e1);
            // Rethrown after logging, so the caller still sees the constraint failure.
            throw e1;
        }
        return updated;
    }

    public static void addNotes2(
            @NonNull Account2 dataStore, Collection<Note> cNotes,
            BaseSession session,
            NoteStoreCache cache, boolean checkTags
    ) throws Exception {
        // A null collection does nothing. An empty one still flushes the buffers and writes no
        // totals.
        if (cNotes == null) {
            return;
        }
        log.d("addNotes()::bulk inserting notes::" + cNotes.size());
        final ArrayList<ContentValues> noteTagValues = new ArrayList<>();
        final ArrayList<ContentValues> resourceAppDataValues = new ArrayList<>();
        final ArrayList<ContentValues> noteValues = new ArrayList<>();
        final ArrayList<ContentValues> noteAttrDataValues = new ArrayList<>();
        final ArrayList<ContentValues> noteDataValues = new ArrayList<>();
        final ArrayList<ContentValues> resourceAppValues = new ArrayList<>();
        final ArrayList<ContentValues> sharedNoteValues = new ArrayList<>();

        Map<String, Long> notebooksToBeUpdated = new HashMap<>();
        for (Note cNote : cNotes) {
            long snippetValues = addNoteToBatches(dataStore, cNote, session, cache,
                    noteValues,
                    noteAttrDataValues,
                    noteDataValues,
                    noteTagValues,
                    resourceAppValues,
                    resourceAppDataValues,
                    sharedNoteValues,
                    checkTags);

            //per notebook totals, applied once all notes are stored
            Long nbUpdateValue = notebooksToBeUpdated.get(cNote.getNotebookGuid());
            if (nbUpdateValue == null) {
                notebooksToBeUpdated.put(cNote.getNotebookGuid(), snippetValues);

            } else {
                notebooksToBeUpdated.put(cNote.getNotebookGuid(), nbUpdateValue + snippetValues);
            }


            //flush the batched rows of this note
            Uri uri = ScannableUris.NoteAttrData.uri;
            AppHelper.flushContentValues(dataStore, noteAttrDataValues, false, uri);
            AppHelper.flushContentValues(dataStore, noteDataValues, false, uri);
            AppHelper.flushContentValues(dataStore, noteTagValues, false, NoteTags.uri);
            AppHelper.flushContentValues(dataStore, resourceAppValues, false, Resources2.uri);
            AppHelper.flushContentValues(dataStore, resourceAppDataValues, false, ResourceAppData.uri);
            AppHelper.flushContentValues(dataStore, noteValues, false, Notes.notesUri);
            AppHelper.flushContentValues(dataStore, sharedNoteValues, false, SharedNotes.uri);

            // Only active, non-deleted notes add to the notebook's note count.
            if (cNote.isActive() && cNote.getDeleted() == 0) {
                dataStore.notebooks().updateNoteCounts(cNote.getNotebookGuid(), false, true, 1);
            }


            List<Resource2> resources = cNote.getResources();
            Iterator<Resource2> resourceIterator = resources == null ? null : resources.iterator();
            ThumbnailHelper.ThumbnailCandidate candidate = ThumbnailHelper.selectBestCandidate(
                    cNote.getAttributes().getContentClass(), resourceIterator, cNote.getGuid());
            String mimeType = candidate != null ? candidate.mimeType : null;

            ContentValues snippetCv = new ContentValues();
            snippetCv.put("note_guid", cNote.getGuid());
            //don't set usn if there is a resource with a mime type for the thumbnail
            snippetCv.put(
                    "usn", TextUtils.isEmpty(mimeType) ? cNote.getUpdateSequenceNum() : 0);
            //the snippet is left empty here
            snippetCv.putNull("snippet");
            //resource count of the note
            snippetCv.put("res_count", (resources == null) ? 0 : resources.size());

            snippetCv.put("has_multiple_mime_types", ThumbnailHelper.hasMixedMimeTypes(resourceIterator));

            snippetCv.put("mime_type", mimeType);
            if (candidate != null) {
                snippetCv.put("res_guid", candidate.guid);
                snippetCv.put("bit_mask", candidate.postItFlag);
            } else {
                snippetCv.putNull("res_guid");
                snippetCv.put("bit_mask", 0);
            }

            ArrayList<ContentValues> snippetValues1 = new ArrayList<>();
            snippetValues1.add(snippetCv);
            for (ContentValues cv : snippetValues1) {
                dataStore.writer().updateIfChanged(cv, NotebookSnippets.snippetsUri, "note_guid");
            }
            //flush out all the remaining contentvalues that were buffered
        }
        Uri uri = ScannableUris.NoteAttrData.uri;
        AppHelper.flushContentValues(dataStore, noteAttrDataValues, true, uri);
        AppHelper.flushContentValues(dataStore, noteDataValues, true, uri);
        AppHelper.flushContentValues(dataStore, noteTagValues, true, NoteTags.uri);
        AppHelper.flushContentValues(dataStore, resourceAppValues, true, Resources2.uri);
        AppHelper.flushContentValues(dataStore, resourceAppDataValues, true, ResourceAppData.uri);
        AppHelper.flushContentValues(dataStore, noteValues, true, Notes.notesUri);
        AppHelper.flushContentValues(dataStore, sharedNoteValues, true, SharedNotes.uri);

        //apply the per notebook totals
        for (Map.Entry<String, Long> entry : notebooksToBeUpdated.entrySet()) {
            // Runs once per notebook after all notes are flushed, not once per note.
            dataStore.notebooks().updateNotebookTotal(entry.getKey(), entry.getValue());
        }

        // External targets are told about active notes only after all rows for the batch are
        // written.
        for (Note note : cNotes) {
            if (note.isActive()) {
                ExternalAppTarget target = ExternalAppTarget.getTargetFor(note.getAttributes().getContentClass());
                if (target != null) {
                    target.onNoteUpdated(null, note, true);
                }
            }
        }
    }

    //points a single linked note and its rows at a new linked notebook guid
    private static void updateLinkedNotebookGuidOnly2(
            @NonNull Account2 dataStore, int state, String newLinkedNotebookGuid, String oldLinkedNotebookGuid
    ) {
        // Does nothing unless state is 1.
        if (state != 1) return;
        log.d("updateLinkedNotebookGuidOnly()::updating note::" + newLinkedNotebookGuid + " to point to new linkedNotebookGuid = " + oldLinkedNotebookGuid);
        ContentValues linkedNotesContent = new ContentValues();
        linkedNotesContent.put("linked_notebook_guid", oldLinkedNotebookGuid);
        dataStore.writer().update(LinkedNotes.getLinkedNoteUri(newLinkedNotebookGuid),
                linkedNotesContent, null, null);
        linkedNotesContent.clear();
        linkedNotesContent.put("linked_notebook_guid", oldLinkedNotebookGuid);
        dataStore.writer().update(LinkedNoteAttrData.uri, linkedNotesContent, "guid=?", new String[]{newLinkedNotebookGuid});
        linkedNotesContent.clear();
        linkedNotesContent.put("linked_notebook_guid", oldLinkedNotebookGuid);
        dataStore.writer().update(LinkedNoteTags.uri, linkedNotesContent, "note_guid=?", new String[]{newLinkedNotebookGuid});
        linkedNotesContent.clear();
        linkedNotesContent.put("linked_notebook_guid", oldLinkedNotebookGuid);
        dataStore.writer().update(LinkedResources.uri, linkedNotesContent, "note_guid=?", new String[]{newLinkedNotebookGuid});
        linkedNotesContent.clear();
        linkedNotesContent.put("linked_notebook_guid", oldLinkedNotebookGuid);
        // Resource app data has no note guid column, so it is matched through linked_resources.
        dataStore.writer().update(LinkedResourceAppData.uri, linkedNotesContent, "guid IN (SELECT guid FROM linked_resources WHERE note_guid=?)", new String[]{newLinkedNotebookGuid});
    }

    //Saves a single resource
    private static void saveNoteRecords(@NonNull Account2 dataStore, BaseSession session,
                                        NoteStoreCache cache, Resource2 res, boolean linkedResources)
            throws AccountLimitsException, UserInfo, ThriftException, AuthInfo {
        // One resource is passed as a one-element list so the shared collector can be reused.
        ArrayList<Resource2> resources = new ArrayList<>(1);
        resources.add(res);
        ArrayList<ContentValues> resourceValues = new ArrayList<>(1);
        ArrayList<ContentValues> resourceAppDataValues = new ArrayList<>();
        collectResourceRecords(session, cache, resources, false, resourceValues, resourceAppDataValues);
        AppHelper.flushContentValues(dataStore, resourceAppDataValues, true, ResourceAppData.uri);
        AppHelper.flushContentValues(dataStore, resourceValues, true, Resources2.uri);
    }

    /**
     * Static synchronized, so calls to this method are serialized across all instances.
     */
    public static synchronized void updateLinkedNotes2(Context context,
                                                       Account2 dataStore, Collection<Note> cPartnerNotes,
                                                       String notebookGuid, BaseSession session,
                                                       NotebookRestrictions notebookRestrictions,
                                                       String userCacheBaseUri) throws Exception {
        log.d("updateLinkedNotes()::" + cPartnerNotes.size() + " notes");
        ArrayList<Note> newNotes = new ArrayList<>();
        // Only the first match is needed to tell whether the note exists locally.
        Uri uri = Uri.withAppendedPath(ScannableUris.contentUri, "alllinkednotes").buildUpon()
                .appendQueryParameter("limit", "1").build();
        for (Note cNote : cPartnerNotes) {
            Cursor c = null;
            boolean mNotifyObservers = false;
            String oldGuid = null;// real previous guid of this note
            String currentGuid = null;// newer current guid
            try {
                c = dataStore.reader().query(uri,
                        linkedNoteColumns,
                        "guid=? AND linked_notebook_guid=?",
                        new String[]{cNote.getGuid(), notebookGuid}, null);
                // A null cursor counts as not existing.
                boolean exists = (c != null && c
                        .moveToFirst());
                if (!exists) {
                    //this code path covers CASE1 and CASE 2

                    //*****CASE1 --->1 -->reconcile case. If note is in sync error table*******
                    oldGuid = findNoteGuid(dataStore, cNote, true,
                            0, false, null, true, notebookGuid);
                    // A non-empty guid means a note in the sync error table matched this one under
                    // a different guid.
                    if (!TextUtils.isEmpty(oldGuid)) {
                        currentGuid = cNote.getGuid();

                        log.d("[case 1,2 linked]matching note found in sync error table oldGuid = " + oldGuid + " new guid = " + currentGuid);

                        // The lock is on the old guid, since that is the note that may be open for
                        // editing.
                        EditLockManager.getInstance().lockEditing(oldGuid);
                        log.d("[case 1,2 linked]uploadNote::got lock");
                        try {
                            updateLinkedNoteGuidsAndUsnOnly2(dataStore, oldGuid, notebookGuid, cNote);
                            //copy the cache folder of the old note guid to the new one
                            if (!EditLockManager.getInstance().applyToSession(cNote.getUpdateSequenceNum(), oldGuid, currentGuid)) {
                                String userCacheDirString = dataStore.fileLocations().getNoteCacheDir(currentGuid, true, true);
                                String partnerCacheDirString = dataStore.fileLocations().getNoteCacheDir(oldGuid, true, false);
                                File partnerCacheDir = new File(partnerCacheDirString);
                                if (partnerCacheDir.exists()) {
                                    FileUtils2.copyDirectory(partnerCacheDir, new File(userCacheDirString));
                                }
                            }
                            log.d("[case 1,2 linked]clearing the error table");
                            SyncService.clearSyncError(dataStore, oldGuid, null);

                        } finally {
                            try {
                                EditLockManager.getInstance().unlockEditing2(oldGuid);
                            } catch (Exception e) {
                                log.e("Couldn't release draft lock", e);
                            }
                        }
                        // Skips the outer unlock, since mNotifyObservers is still false and the
                        // lock is released just above.
                        continue;
                    }
                    log.d("+++ adding new linked note (" + cNote.getGuid() + ")");
                    newNotes.add(cNote);
                    // New notes are collected and added in one batch after the loop.
                    continue;
                }

                //*****CASE 3,4**************************
                //note is in the sync error table and already present locally, with the same guid
                currentGuid = oldGuid = cNote.getGuid();

                // Case 3,4 applies only when the local note, under the same guid, is in the sync
                // error table.
                if (!TextUtils.isEmpty(findNoteGuid(dataStore, cNote, false,
                        0, true, currentGuid, true, notebookGuid))) {
                    log.d("[case 3,4 linked]matching note found in sync error table guid = " + oldGuid);
                    EditLockManager.getInstance().lockEditing(oldGuid);
                    log.d("case 3,4 linked]uploadNote::got lock");
                    try {
                        // A null old guid means the guid stays the same and only the usn and
                        // related fields are updated.
                        updateLinkedNoteGuidsAndUsnOnly2(dataStore, null, notebookGuid, cNote);
                        EditLockManager.getInstance().applyToSession(cNote.getUpdateSequenceNum(), oldGuid, oldGuid);
                        log.d("case 3,4 linked]clearing the error table");
                        SyncService.clearSyncError(dataStore, oldGuid, notebookGuid);
                        continue;
                    } finally {
                        try {
                            EditLockManager.getInstance().unlockEditing2(oldGuid);
                        } catch (Exception e) {
                            log.e("Couldn't release draft lock", e);
                        }
                    }
                }
                //------CASE 3,4 EXIT HERE------------------------

                int usn = c.getInt(7);
                c.getInt(0);
                // An equal usn means the note content is current, so only its resources are
                // refreshed and no merge or reminder handling runs.
                if (usn == cNote.getUpdateSequenceNum())
                //we already have this version of the note, only update its resources
                {
                    log.d("we already have the latest copy of this note:" + cNote.getGuid() + "++++++++++++++++++");
                    updateLinkedResources(dataStore, session,
                            cNote.getGuid(), cNote, notebookGuid);
                    continue;
                }
                //Check to see if reminder values have changed
                Reminder oldReminder = new Reminder(c.getLong(10),
                        c.getLong(9), c.getLong(11));
                Reminder newReminder = new Reminder(cNote.getAttributes());
                boolean timeChanged = !oldReminder.hasSameTimes(newReminder);
                boolean orderDoneTimeChanged = !oldReminder.hasSameOrderAndDoneTime(newReminder);
                // A change to the reminder times asks for a full sync. A change only to order or
                // done time asks for an incremental one. No change asks for neither.
                if (timeChanged) {
                    SyncService.requestFullSync(true);
                } else if (orderDoneTimeChanged) {
                    SyncService.requestIncrementalSync(true);
                }
                log.d("... updating linked note (" + cNote.getGuid() + ")");
                String lockedGuid = cNote.getGuid();
                log.d("updateNotes::abt to get lock+++++++++++++++++++++++++++++++++++++++++++" + lockedGuid);
                EditLockManager.getInstance().lockEditing(lockedGuid);
                log.d("uploadNote::got lock");
                // Set just after locking so the outer finally releases the lock even if the merge
                // throws.
                mNotifyObservers = true;
                try {
                    log.d("uploadNote::got lock");
                    NoteMerger.performMerge(dataStore,
                            lockedGuid,
                            true,
                            cNote,
                            null,
                            null,
                            session, notebookRestrictions, notebookGuid, userCacheBaseUri);
                } finally {
                    log.d("SyncService::released lock");
                }
                if (oldReminder.isScheduled()) {
                    // The old reminder is dismissed when the times changed and the new reminder is
                    // either done or has no time. Otherwise it is updated.
                    if (!(timeChanged && (newReminder.doneTime != null || newReminder.time == null))) {
                        NotificationUtil.updateReminder(dataStore, cNote.getGuid(),
                                cNote.getNotebookGuid(), oldReminder.time);
                    } else {
                        NotificationUtil.dismissReminder(dataStore, cNote.getGuid(),
                                cNote.getNotebookGuid(), null);
                    }
                }
            } finally {
                if (mNotifyObservers) {
                    try {
                        // oldGuid equals the lockedGuid taken below, because case 3,4 set both to
                        // the note's guid. The unlock runs only when mNotifyObservers is true, so
                        // the case 1 and case 3,4 paths, which unlock in their own finally blocks,
                        // are never unlocked twice.
                        EditLockManager.getInstance().unlockEditing2(oldGuid);
                    } catch (Exception e) {
                        log.e("Couldn't release draft lock", e);
                    }
                }

                // Closed on every path, including the continue statements above.
                if (c != null) {
                    c.close();
                }
            }
        }
        //**CASE1--> B-->add new note**
        //if the note is not present in the DB
        if (newNotes.size() > 0) {
            addLinkedNotes2(dataStore, newNotes, notebookGuid, session, notebookRestrictions, true);
        }
    }
}
