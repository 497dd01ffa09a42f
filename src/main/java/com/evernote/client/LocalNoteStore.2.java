package com.evernote.client;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.note.Reminder;
import com.evernote.offlineSearch.OfflineSearchIndex;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.thrift.ThriftException;
import com.evernote.util.FileUtils2;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ReminderUtil;
import com.evernote.util.SystemUtils;

import data.CacheDataKey;
import errors.NotebookAccessException;
import errors.RequestException;
import errors.ServerException;
import flags.PermissionFlags;
import logging2.TagLogger;
import note.merge.NoteMerger;
import notebook.NotebookMapper;
import notebook.RemoteNotebook;
import account3.ApplicationData;
import account3.Note;
import account3.NotebookRestrictions;
import alnemex.ExternalAppTarget;
import app.note.persist.EditLockManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class LocalNoteStore {
    protected static final TagLogger log = TagLogger.forClass(LocalNoteStore.class);

    /**
     * Reads below are by position, not by name: 0 dirty, 7 usn, 8 linked_notebook_guid, 9
     * task_due_date, 10 task_date, 11 task_complete_date. Reordering or inserting entries breaks
     * those getInt/getLong/getString calls.
     */
    private static final String[] linkedNoteColumns = new String[]{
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

    /**
     * Keeps the same positions as linkedNoteColumns, with notebook_guid at index 8 instead of
     * linked_notebook_guid.
     */
    private static final String[] noteColumns = new String[]{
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

    public static final String[] addressFields = new String[]{"city", "state", "country"};

    // 1 to 4096 characters without control characters or line/paragraph separators.
    private static final Pattern validTextPattern = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$");

    /**
     * Overwrites the local linked note stored under oldGuid with the server copy and clears its
     * dirty flag. App data, classifications, tags, resources, shortcuts and the search index are
     * then moved to the new guid when it differs.
     */
    public static void replaceLinkedNote2(Context context, @NonNull Account2 account, String oldGuid, Note note, boolean fullDownload,
                                          boolean fetchResourceMetadata, String linkedNotebookGuid, BaseSession session, NotebookRestrictions restrictions, String notebookGuid) throws Exception {
        log.debug("replaceLinkedNote()::updating notes::" + note.getGuid());
        ContentValues values = buildNoteValues(account, note, fullDownload, fetchResourceMetadata);
        values.put("dirty", false);

        // Clear the address columns when the new values carry none.
        if (fetchResourceMetadata && !values.containsKey("city")) {
            values.put("city", (String) null);
            values.put("state", (String) null);
            values.put("country", (String) null);
        }

        boolean deckaruAlarmChanged = false;
        boolean nativeAlarmChanged = false;
        boolean removeHomeAlarm = false;
        // A deleted note and a note whose guid changed both need the reminder state under oldGuid.
        // It is captured here, before the update below rewrites that row.
        if (note.getDeleted() != 0) {
            boolean[] results = new boolean[3];
            ReminderUtil.fillReminderStatus(account, results, oldGuid, true);
            deckaruAlarmChanged = results[0];
            nativeAlarmChanged = results[1];
            removeHomeAlarm = results[2];
        } else if (!oldGuid.equals(note.getGuid())) {
            boolean[] results = new boolean[3];
            ReminderUtil.fillReminderStatus(account, results, oldGuid, true);
            deckaruAlarmChanged = results[0];
            nativeAlarmChanged = results[1];
            removeHomeAlarm = results[2];
        }

        // The row is still addressed by oldGuid; the guid change itself is recorded through
        // addGuidUpdate2 below.
        Uri uri = Uri.withAppendedPath(ScannableUris.LinkedNotes.linkedNotesUri, oldGuid);
        account.getSyncClock().update(uri, values, null, null);

        updateNoteAppDataValues2(account, oldGuid, note, linkedNotebookGuid);
        updateLinkedNoteClassifications(account, oldGuid, note, linkedNotebookGuid);

        // The guid update is recorded and the search index rekeyed before tags and resources are
        // touched.
        if (!oldGuid.equals(note.getGuid())) {
            addGuidUpdate2(account, oldGuid, note.getGuid(), note.getUpdateSequenceNum());
            OfflineSearchIndex.replaceNoteGuid(account, oldGuid, note.getGuid());
        }
        updateNoteTags(context, account, oldGuid, note, linkedNotebookGuid);

        updateNoteResources3(account, session, oldGuid, note, linkedNotebookGuid);

        if (!oldGuid.equals(note.getGuid())) {
            updateShortcutsForNoteGuid(account, oldGuid, note);
        }

        // A full download re-marks only metadata; otherwise both content and metadata are queued
        // for indexing.
        if (fullDownload)
            OfflineSearchIndex.markNoteForIndexing(account, oldGuid, "meta", null);
        else {
            OfflineSearchIndex.markNoteForIndexing(account, oldGuid, "enml", null);
            OfflineSearchIndex.markNoteForIndexing(account, oldGuid, "meta", null);
        }

        // An alarm change refreshes the notification; a date-only change just raises a flag.
        if (deckaruAlarmChanged) {
            SyncService.setRemindersChanged(true);
            NotificationUtil.refreshReminderNotification(account, oldGuid, linkedNotebookGuid, null);
        } else {
            if (nativeAlarmChanged || removeHomeAlarm)
                SyncService.setReminderDatesChanged(true);
        }

        updateSharedNotes(account, note);

        ExternalAppTarget pd = ExternalAppTarget.forContentClass(note.getAttributes().getContentClass());
        if (pd != null) {
            pd.onNoteChanged(oldGuid, null, note, note.isActive() ? 2 : 3, true);
        }
    }

    /**
     * Same flow as replaceLinkedNote2 for notes in personal notebooks: notes URI, no linked
     * notebook guid, and false passed to fillReminderStatus.
     */
    public static void replaceNote2(Context context, @NonNull Account2 account, String oldGuid, Note note, boolean fullDownload,
                                    boolean fetchResourceMetadata, BaseSession session, NoteStoreCache cache) throws Exception {
        log.debug("replaceNote()::updating notes::" + note.getGuid());

        ContentValues values = buildNoteUpdateValues(account, note, fullDownload, fetchResourceMetadata);
        values.put("dirty", false);
        // Clear the address columns when the new values carry none.
        if (fetchResourceMetadata && !values.containsKey("city")) {
            values.put("city", (String) null);
            values.put("state", (String) null);
            values.put("country", (String) null);
        }

        boolean deckaruAlarmChanged = false;
        boolean nativeAlarmChanged = false;
        boolean removeHomeAlarm = false;
        if (note.getDeleted() != 0) {
            boolean[] results = new boolean[3];
            ReminderUtil.fillReminderStatus(account, results, oldGuid, false);
            deckaruAlarmChanged = results[0];
            nativeAlarmChanged = results[1];
            removeHomeAlarm = results[2];
        } else if (!oldGuid.equals(note.getGuid())) {
            boolean[] results = new boolean[3];
            ReminderUtil.fillReminderStatus(account, results, oldGuid, false);
            deckaruAlarmChanged = results[0];
            nativeAlarmChanged = results[1];
            removeHomeAlarm = results[2];
        }

        Uri uri = Uri.withAppendedPath(ScannableUris.Notes.notesUri, oldGuid);
        account.getSyncClock().update(uri, values, null, null);

        updateAppDataValues(account, oldGuid, note);
        updateClassificationValues(account, oldGuid, note);

        if (!oldGuid.equals(note.getGuid())) {
            addGuidUpdate2(account, oldGuid, note.getGuid(), note.getUpdateSequenceNum());
            OfflineSearchIndex.replaceNoteGuid(account, oldGuid, note.getGuid());
        }
        updateNoteTags(account, oldGuid, note);

        updateNoteResources2(account, session, cache, oldGuid, note, true);

        if (!oldGuid.equals(note.getGuid())) {
            updateShortcutsForNoteGuid(account, oldGuid, note);
        }

        if (fullDownload)
            OfflineSearchIndex.markNoteForIndexing(account, oldGuid, "meta", null);
        else {
            OfflineSearchIndex.markNoteForIndexing(account, oldGuid, "enml", null);
            OfflineSearchIndex.markNoteForIndexing(account, oldGuid, "meta", null);
        }

        if (deckaruAlarmChanged) {
            SyncService.setRemindersChanged(true);
            NotificationUtil.refreshReminderNotification(account, oldGuid, null, null);
        } else {
            if (nativeAlarmChanged || removeHomeAlarm)
                SyncService.setReminderDatesChanged(true);
        }

        updateSharedNotes(account, note);

        ExternalAppTarget pd = ExternalAppTarget.forContentClass(note.getAttributes().getContentClass());
        if (pd != null) {
            pd.onNoteChanged(oldGuid, null, note, note.isActive() ? 2 : 3, true);
        }
    }

    /**
     * Synchronized on the class so two batches cannot interleave. Each note is resolved against
     * local copies and the sync error table. Anything left unmatched goes to addBusinessNotes2 at
     * the end.
     */
    public synchronized static void updateBusinessNotes2(Context context, @NonNull Account2 account, Collection<Note> notes, Map<String, RemoteNotebook> mapRemoteNotebooks,
                                                         LinkedNoteStoreClient linkedNoteStoreClient) throws Exception {

        log.debug("updateBusinessNotes()::" + notes.size() + " notes");

        ArrayList<Note> notesToAdd = new ArrayList<Note>();
        Cursor c = null;

        Uri notes_uri = Uri.withAppendedPath(ScannableUris.contentUri, "alllinkednotes");

        for (Note note : notes) {
            String notebookGuid;
            RemoteNotebook remoteNotebook = mapRemoteNotebooks.get(note.getNotebookGuid());
            NotebookRestrictions restrictions;

            // A notebook missing from the remote map is resolved through NotebookMapper and
            // treated as read-only.
            if (remoteNotebook == null) {
                notebookGuid = NotebookMapper.instance.guidOf(note.getNotebookGuid());
                restrictions = NotebookFlags.readOnlyRestrictions();
            } else {
                notebookGuid = remoteNotebook.getGuid();
                restrictions = NotebookFlags.toRestrictions(remoteNotebook.getPermissions());
            }
            try {
                int linkedNotebookSize = 0;
                boolean notebookGuidDiffers = false;
                boolean bAlreadyLocallyPresent = false;

                String[] whereFields = {note.getGuid()};
                // One guid can return several rows, one per linked notebook the note is reachable
                // through.
                c = account.getTagProvider().query(notes_uri, linkedNoteColumns,
                        "guid=?", whereFields, null);
                if (c != null && c.moveToFirst()) {
                    linkedNotebookSize = c.getCount();
                    bAlreadyLocallyPresent = true;
                    // The notebook differs only when no local row points to it
                    notebookGuidDiffers = true;
                    for (int i = 0; i < linkedNotebookSize; i++) {
                        c.moveToPosition(i);
                        if (notebookGuid.equals(c.getString(8))) {
                            notebookGuidDiffers = false;
                            break;
                        }
                    }
                }

                if (notebookGuidDiffers) {
                    // Only a single local row is re-pointed to the new notebook. With several rows
                    // the mismatch is reported and the rows are left as they are.
                    if (linkedNotebookSize == 1)
                        updateLinkedNotebookGuidOnly2(account, linkedNotebookSize, note.getGuid(), notebookGuid);
                    else if (linkedNotebookSize > 1) {
                        SystemUtils.reportException(new IllegalStateException("User has more than one LinkedNotebook pointing to the same Notebook."));
                    }
                }

                boolean isAdded = false;

                String localGuidMatch = null;
                // 1. No local copy: look for a matching note in the sync error table
                if (!bAlreadyLocallyPresent) {
                    // Case 1: no local row. A pending upload in the sync error table may be the
                    // same note under a local guid.
                    localGuidMatch = findNoteGuid(account, note, true, 0, false, null, true, notebookGuid);
                    if (!TextUtils.isEmpty(localGuidMatch)) {
                        String newGuid = note.getGuid();
                        log.debug("[case 1,2 linked]matching note found in sync error table oldGuid = " + localGuidMatch + " new guid = " + newGuid);
                        boolean unlockNote = false;
                        try {
                            // unlockNote is set only after the lock is taken, so the finally block
                            // never releases a lock this call did not acquire.
                            EditLockManager.getInstance().lockEditing(localGuidMatch);
                            unlockNote = true;
                            log.debug("[case 1,2 linked]uploadNote::got lock");

                            updateLinkedNoteGuidsAndUsnOnly2(account, localGuidMatch, notebookGuid, note);

                            //copy the json content in session
                            if (!EditLockManager.getInstance().applyToSession(note.getUpdateSequenceNum(), localGuidMatch, newGuid)) {
                                //then copy the json content on disk
                                String outputDir = account.getSearchHelper().getNoteDirectory(newGuid, true, true);
                                // Directory of the local guid whose content is being carried over.
                                String validOutputDir = account.getSearchHelper().getNoteDirectory(localGuidMatch, true, false);

                                if ((new File(validOutputDir)).exists())
                                    FileUtils2.copyDirectory(new File(validOutputDir), new File(outputDir));
                            }
                            log.debug("[case 1,2 linked]clearing the error table");

                            SyncService.clearSyncError(account, localGuidMatch, null);
                            isAdded = true;
                        } finally {
                            if (unlockNote) {
                                try {
                                    EditLockManager.getInstance().unlockEditing2(localGuidMatch);
                                } catch (Exception e) {
                                    log.error("Couldn't release draft lock", e);
                                }
                            }
                        }
                    }
                }
                // 2. Local copy present: look for it in the sync error table
                if (bAlreadyLocallyPresent) {
                    String key = note.getGuid();

                    // Case 2: a local row exists. A pending upload for this guid takes precedence
                    // over a plain update.
                    String localGuidMatch2 = findNoteGuid(account, note, false, 0, true, key, true, notebookGuid);
                    if (!TextUtils.isEmpty(localGuidMatch2)) {
                        log.debug("[case 3,4 linked]matching note found in sync error table guid = " + key);
                        boolean unlockNote = false;
                        try {
                            EditLockManager.getInstance().lockEditing(key);
                            unlockNote = true;
                            log.debug("case 3,4 linked]uploadNote::got lock");

                            updateLinkedNoteGuidsAndUsnOnly2(account, null, notebookGuid, note);

                            //copy the json content in session(if present)
                            EditLockManager.getInstance().applyToSession(note.getUpdateSequenceNum(), key, key);

                            log.debug("case 3,4 linked]clearing the error table");

                            SyncService.clearSyncError(account, key, notebookGuid);
                            isAdded = true;
                        } finally {
                            if (unlockNote) {
                                try {
                                    EditLockManager.getInstance().unlockEditing2(key);
                                } catch (Exception e) {
                                    log.error("Couldn't release draft lock", e);
                                }

                            }
                        }
                    }
                    // Compare the update sequence number of the local note
                    else {
                        // The cursor still sits where the notebook scan above left it: on the row
                        // whose linked notebook matched, or on the last row when none matched. So
                        // usn and dirty come from that row, not necessarily the first one.
                        int usn = c.getInt(7);
                        int dirty = c.getInt(0);

                        // Same update sequence number: the content is current, so only the local
                        // metadata is refreshed and no merge is needed.
                        if (usn == note.getUpdateSequenceNum()) {
                            log.debug("we already have the latest copy of this note:" + note.getGuid() + "++++++++++++++++++");
                            updateCurrentLinkedNote(account, linkedNoteStoreClient, note.getGuid(), note, notebookGuid);
                            isAdded = true;
                        } else {
                            // Our version of the note is out of date.
                            Reminder existingReminder = new Reminder(c.getLong(10), c.getLong(9), c.getLong(11));
                            Reminder newReminder = new Reminder(note.getAttributes());

                            boolean deckaruAlarmChanged = false;
                            boolean nativeAlarmChanged = false;
                            deckaruAlarmChanged = !existingReminder.hasSameAlarm(newReminder);
                            nativeAlarmChanged = !existingReminder.hasSameState(newReminder);

                            // An alarm change takes precedence; the date-only flag is raised only
                            // when the alarm is unchanged.
                            if (deckaruAlarmChanged)
                                SyncService.setRemindersChanged(true);
                            else if (nativeAlarmChanged)
                                SyncService.setReminderDatesChanged(true);

                            String updatedNoteGuid = note.getGuid();
                            log.debug("... updating linked note (" + updatedNoteGuid + ")");
                            boolean unlockNote = false;
                            try {
                                // This inner finally only logs. The edit lock is held through the
                                // reminder handling below and released by the outer finally.
                                try {
                                    log.debug("updateNotes::abt to get lock+++++++++++++++++++++++++++++++++++++++++++" + updatedNoteGuid);
                                    EditLockManager.getInstance().lockEditing(updatedNoteGuid);
                                    log.debug("uploadNote::got lock");
                                    unlockNote = true;
                                    log.debug("uploadNote::got lock");

                                    NoteMerger.performMerge(account, updatedNoteGuid, true, note, null, null, linkedNoteStoreClient, restrictions, notebookGuid, null);
                                } finally {
                                    log.debug("SyncService::released lock");
                                }

                                // Only notes that already had a reminder are touched. If the alarm
                                // changed and the new reminder is done or has no due date, the
                                // notification is refreshed. Otherwise it is rescheduled from the
                                // previously stored due date.
                                if (existingReminder.isSet()) {
                                    if (deckaruAlarmChanged && (newReminder.doneDate != null || newReminder.dueDate == null))
                                        NotificationUtil.refreshReminderNotification(account, note.getGuid(), note.getNotebookGuid(), null);
                                    else
                                        NotificationUtil.rescheduleReminderNotification(account, note.getGuid(), note.getNotebookGuid(), existingReminder.dueDate);
                                }

                                isAdded = true;
                            } finally {
                                if (unlockNote) {
                                    try {
                                        EditLockManager.getInstance().unlockEditing2(updatedNoteGuid);
                                    } catch (Exception e) {
                                        log.error("Couldn't release draft lock", e);
                                    }
                                }
                            }
                        }
                    }
                }

                // Notes that matched neither a sync error nor a local copy are queued and inserted
                // together in one batch after the loop.
                if (!isAdded) {
                    log.debug("+++ adding new linked note (" + note.getGuid() + ")");
                    notesToAdd.add(note);
                }
            } finally {
                // c is reused for every note, so it is closed at the end of each iteration, even
                // when that iteration throws.
                if (c != null)
                    c.close();
            }
        }

        if (notesToAdd.size() > 0) {
            addBusinessNotes2(account, notesToAdd, mapRemoteNotebooks, linkedNoteStoreClient, true);
        }
    }

    /**
     * Updates one linked note under a given state mask and dirty flag, then recounts the affected
     * notebooks.
     */
    public static void updateLinkedNote(Context context, @NonNull Account2 account, String oldGuid, Note note, boolean fullDownload,
                                        boolean fetchResourceMetadata, String linkedNotebookGuid, BaseSession session, NotebookRestrictions restrictions, int stateMask, boolean setDirty) throws Exception {
        ContentValues values = buildNoteValues(account, note, fullDownload, fetchResourceMetadata);
        values.put("state_mask", Integer.valueOf(PermissionFlags.combineFlags(stateMask, 0, 3)));
        values.put("dirty", setDirty);

        // The draft JSON is written before the row is marked dirty.
        if (setDirty)
            NoteMerger.writeDraftJson(account, oldGuid, true);

        boolean deckaruAlarmChanged = false;
        boolean nativeAlarmChanged = false;
        boolean removeHomeAlarm = false;
        if (note.getDeleted() != 0) {
            boolean[] results = new boolean[3];
            ReminderUtil.fillReminderStatus(account, results, oldGuid, false);
            deckaruAlarmChanged = results[0];
            nativeAlarmChanged = results[1];
            removeHomeAlarm = results[2];
        } else if (!oldGuid.equals(note.getGuid())) {
            boolean[] results = new boolean[3];
            ReminderUtil.fillReminderStatus(account, results, oldGuid, false);
            deckaruAlarmChanged = results[0];
            nativeAlarmChanged = results[1];
            removeHomeAlarm = results[2];
        }

        updateNoteAppDataValues2(account, oldGuid, note, linkedNotebookGuid);
        updateLinkedNoteClassifications(account, oldGuid, note, linkedNotebookGuid);

        String oldNotebookGuid = null;
        int oldActiveStatus = 0;
        boolean guidDiffers = false;
        Cursor c = null;
        try {
            // The previous notebook and active flag are read before the update below overwrites
            // them; the note counts depend on them.
            c = account.getTagProvider().query(ScannableUris.LinkedNotes.getLinkedNoteUri(oldGuid),
                    new String[]{"notebook_guid", "is_active"}, null, null, null);
            if (c != null && c.moveToFirst()) {
                oldNotebookGuid = c.getString(0);
                guidDiffers = !note.getNotebookGuid().equals(c.getString(0));
                oldActiveStatus = c.getInt(1);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        Uri uri = Uri.withAppendedPath(ScannableUris.LinkedNotes.linkedNotesUri, oldGuid);
        // Only the row for this linked notebook is updated. rowCount is 0 when there is none, and
        // then activeUpdated is false.
        int rowCount = account.getSyncClock().update(uri, values, "linked_notebook_guid =?", new String[]{linkedNotebookGuid});

        boolean activeInSameNotebook = oldActiveStatus == 1 && !guidDiffers;
        boolean activeUpdated = rowCount > 0 && note.isActive();
        // note moved out of an active notebook: the source notebook is recounted too
        boolean movedFromActive = oldActiveStatus == 1 && guidDiffers;

        account.getNotebookProvider().updateNoteCounts(note.getNotebookGuid(), true, activeInSameNotebook, activeUpdated);

        if (movedFromActive)
            account.getNotebookProvider().updateNoteCounts(oldNotebookGuid, true, true, false);

        if (!oldGuid.equals(note.getGuid())) {
            addGuidUpdate2(account, oldGuid, note.getGuid(), note.getUpdateSequenceNum());

            updateShortcutsForNoteGuid(account, oldGuid, note);
        }

        boolean tagsUpdated = updateNoteTags(context, account, oldGuid, note, linkedNotebookGuid);

        updateNoteResources3(account, session, oldGuid, note, linkedNotebookGuid);

        if (deckaruAlarmChanged) {
            SyncService.setRemindersChanged(true);
            NotificationUtil.refreshReminderNotification(account, oldGuid, linkedNotebookGuid, null);
        } else if (nativeAlarmChanged || removeHomeAlarm) {
            SyncService.setReminderDatesChanged(true);
        }

        updateSharedNotes(account, note);

        ExternalAppTarget pd = ExternalAppTarget.forContentClass(note.getAttributes().getContentClass());
        if (pd != null) {
            pd.onNoteChanged(oldGuid, linkedNotebookGuid, note, note.isActive() ? 2 : 3, NotebookFlags.canModifyNotes(restrictions));
        }

        // Listeners are notified last, after every table has been updated.
        notifyNoteUpdated(context, oldGuid, tagsUpdated);
    }

    /**
     * Brings the app-data rows of a linked note in line with the server copy. A full map inserts
     * missing keys and updates values. Keys-only data can only delete keys. The remaining rows are
     * then moved from oldGuid to the new guid.
     */
    private static void updateNoteAppDataValues2(@NonNull Account2 account, String oldGuid, Note note, String linkedNotebookGuid) throws NotebookAccessException,
            ThriftException, RequestException, ServerException {

        String guid = note.getGuid();
        ContentValues values = new ContentValues();
        values.put("guid", guid);
        Map<String, String> appMap = null;
        Set<String> keys = null;

        try {
            ApplicationData data = note.getAttributes().getApplicationData();
            if (data != null) {
                if (data.isSetFullMap()) {
                    appMap = data.getFullMap();
                } else {
                    keys = data.getKeysOnly();
                }
            }
        } catch (Exception e) {
            log.error("updateNoteAppDataValues()::error" + e.toString(), e);
            keys = null;
        }

        boolean updateGuids = true;
        //when old guid is updated guid then only update
        if (guid.equalsIgnoreCase(oldGuid))
            updateGuids = false;

        Map<String, String> map = account.getNoteAttributeHelper().getAppDataMap(oldGuid, true);
        // Without an existing map there is nothing to rekey.
        if (map == null) {
            map = new HashMap<String, String>();
            updateGuids = false;
        }

        try {
            if (appMap != null) {
                for (Map.Entry<String, String> entry : appMap.entrySet()) {
                    String key = entry.getKey();
                    if (!map.containsKey(key)) {
                        values.put("guid", guid);
                        values.put("linked_notebook_guid", linkedNotebookGuid);
                        values.put("key", key);
                        values.put("value", entry.getValue());
                        values.put("map_type", CacheDataKey.APP_DATA.getValue());
                        account.getSyncClock().insert(ScannableUris.LinkedNoteAttrData.uri, values);
                    }
                }
            }

            for (String key : map.keySet()) {
                // && binds tighter than ||. A key is deleted when a full map lacks it, or when a
                // keys-only list lacks it. When the application data failed to parse, both are
                // null and nothing is deleted.
                if (appMap != null && !appMap.containsKey(key) || (keys != null && !keys.contains(key))) {
                    account.getAccountFacade().delete(ScannableUris.LinkedNoteAttrData.uri, "key=? AND guid =? AND linked_notebook_guid =? AND map_type=?",
                            new String[]{key, guid, linkedNotebookGuid, CacheDataKey.APP_DATA.getValue()});
                    map.remove(key);
                } else { //update content with new guid for which source exists in the local notebook
                    // Only a full map carries values; with keys only, the stored values are kept.
                    if (appMap != null) {
                        values.put("guid", guid);
                        values.put("value", appMap.get(key));
                        account.getSyncClock().update(ScannableUris.LinkedNoteAttrData.uri, values, "guid =? AND map_type =? AND key =?", new String[]{oldGuid, CacheDataKey.APP_DATA.getValue(), key});
                    }

                }
            }

            if (updateGuids) {
                //everything ready now set new GUID
                values.clear();
                values.put("guid", guid);
                account.getSyncClock().update(ScannableUris.LinkedNoteAttrData.uri, values, "guid=? AND map_type=?", new String[]{oldGuid, CacheDataKey.APP_DATA.getValue()});
            }
        } catch (SQLiteConstraintException e) {
            log.warn("Failed to update AppDataMap for note:" + note.getGuid() + " old AppDataMap:" + map + " new AppDataMap: " + appMap, e);
            throw e;
        }
    }

}
