package com.evernote.client;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import account3.ApplicationData;
import account3.Note;
import account3.Resource2;
import app.db.ContentWriter;
import app.notestore.NoteStoreClient;
import app.note.persist.EditLockManager;
import app.scan.ScannableIntentKt;
import com.evernote.Evernote;
import com.evernote.android.room.types.ItemType;
import com.evernote.note.Reminder;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.thrift.TException;
import com.evernote.util.FileUtils2;
import com.evernote.util.HandwritingUtils;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ReminderUtil;
import data.CacheDataKey;
import logging2.TagLogger;
import note.merge.NoteMerger;
import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class LocalNoteStore {

    protected static final TagLogger log = TagLogger.forClass(LocalNoteStore.class);

    /**
     * Same columns and order as noteColumns except index 8, which holds linked_notebook_guid, so
     * index-based reads work for both.
     */
    private static final String[] linkedNoteColumns = {"dirty",
            "content_hash",
            "content_length",
            "latitude",
            "longitude",
            "cached",
            "updated",
            "usn",
            "linked_notebook_guid",

            // task data
            "task_due_date",
            "task_date",
            "task_complete_date",

            "content_class"
    };
    private static final String[] noteColumns = {"dirty",
            "content_hash",
            "content_length",
            "latitude",
            "longitude",
            "cached",
            "updated",
            "usn",
            "notebook_guid",

            // task data
            "task_due_date",
            "task_date",
            "task_complete_date",

            "content_class"
    };

    public static final String addressFields[] = {"city",
            "state",
            "country"};

    /**
     * Matches 1 to 4096 characters with no control characters and no line or paragraph separators,
     * so an empty string never matches.
     */
    private static final Pattern VALID_TEXT_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$");


    /**
     * Synchronized on the class, so concurrent calls apply their note batches one after another. A
     * null collection does nothing.
     */
    public static synchronized void updateNotes2(@NonNull final Account2 account, Collection<Note> notes, final BaseSession session, final NoteStoreCache cache) throws Exception {
        if (notes == null) {
            return;
        }

        log.debug("updateNotes()::updating notes::" + notes.size());
        ArrayList<Note> newNotes = new ArrayList<Note>();
        final Context context = Evernote.getAppContext();
        Uri uri = Uri.withAppendedPath(ScannableUris.CONTENT_URI, "allnotes").buildUpon().appendQueryParameter("limit", "1").build();
        for (Note note : notes) {

            Cursor cursor = null;
            boolean unlock = false;
            String guid = null;
            try {
                cursor = account.getTagProvider().query(uri,
                        noteColumns,
                        "guid=?",
                        new String[]{note.getGuid()},
                        null);

                if (cursor == null || !cursor.moveToFirst()) {

                    // The note is not stored under its incoming guid. A non-empty result means a
                    // local note under an older guid stands for it, so that note is renamed and
                    // updated in place instead of being added as new.
                    guid = findNoteGuid(account, note, true, 0, false, null, false, null);
                    if (!TextUtils.isEmpty(guid)) {

                        String newGuid = note.getGuid();
                        log.debug("[case 1,2]matching note found in sync error table oldGuid = " + guid + " new guid = " + newGuid);
                        //
                        // lock editing for this note
                        //
                        EditLockManager.getInstance().lockEditing(guid);
                        // Set right after taking the lock so the finally block releases exactly
                        // the lock taken, under the guid held in guid. Here that is the old guid,
                        // not the incoming one.
                        unlock = true;
                        log.debug("[case 1,2]uploadNote::got lock");
                        updateNoteGuidsAndUsn(account, guid, note);
                        //
                        // is there a draft as well?
                        //
                        if (!EditLockManager.getInstance().applyToSession(note.getUpdateSequenceNum(), guid, newGuid)) {
                            String newFile = account.getNoteProvider().getNotePath(newGuid, false, true);
                            String oldFile = account.getNoteProvider().getNotePath(guid, false, false);
                            if (new File(oldFile).exists()) {
                                FileUtils2.copyDirectory(new File(oldFile), new File(newFile));
                            }
                        }
                        //
                        // now clear the error entry from db
                        //
                        log.debug("[case 1,2]clearing the error table");
                        SyncService.clearSyncErrorEntry(account, guid, null);

                        // and continue
                        continue;
                    }

                    //
                    // new note we do not have at all
                    //
                    newNotes.add(note);

                } else {

                    guid = note.getGuid();
                    if (!TextUtils.isEmpty(findNoteGuid(account, note, false, 0, true, guid, false, null))) {
                        log.debug("[case 3,4]matching note found in sync error table guid = " + guid);
                        //
                        // lock editing for this note
                        //
                        EditLockManager.getInstance().lockEditing(guid);
                        unlock = true;
                        log.debug("case 3,4]uploadNote::got lock");
                        updateNoteGuidsAndUsn(account, null, note);
                        //
                        // apply draft to session for this note
                        //
                        EditLockManager.getInstance().applyToSession(note.getUpdateSequenceNum(), guid, guid);
                        //
                        // now clear the error entry from db
                        //
                        log.debug("case 3,4]clearing the error table");
                        SyncService.clearSyncErrorEntry(account, guid, null);
                    } else {
                        // Column indexes follow the order of noteColumns: 7 is usn, 0 is dirty, 9
                        // task_due_date, 10 task_date, 11 task_complete_date. Reordering that
                        // array silently changes these reads.
                        int usn = cursor.getInt(7);
                        int dirty = cursor.getInt(0);
                        // Only a changed update sequence number triggers a merge. An equal one
                        // means the local copy is current and only recognition data is refreshed.
                        if (usn != note.getUpdateSequenceNum()) {

                            guid = note.getGuid();

                            //
                            // compare the stored reminder with the incoming one and
                            // schedule the matching sync when the order or done time changed
                            //
                            Reminder local = new Reminder(cursor.getLong(10), cursor.getLong(9), cursor.getLong(11));
                            Reminder remote = new Reminder(note.getAttributes());
                            boolean isReminderOrderChanged = !local.isSameOrder(remote);
                            boolean isReminderDoneTimeChanged = !local.isSameDoneTime(remote);

                            // A changed reminder order schedules a full note sync and takes
                            // precedence. A change in done time alone schedules only a reminder
                            // sync.
                            if (isReminderOrderChanged) {
                                SyncService.scheduleNoteSync(true);
                            } else if (isReminderDoneTimeChanged) {
                                SyncService.scheduleReminderSync(true);
                            }

                            log.debug("... updating note (" + note.getGuid() + ")");

                            try {
                                //
                                // lock editing for this note
                                //
                                EditLockManager.getInstance().lockEditing(guid);
                                unlock = true;
                                log.debug("uploadNote::got lock");
                                NoteMerger.performMerge(account, guid, false, note, session, cache, null, null, null, null);
                            } finally {
                                //
                                // if reminder state changed, send reminder update ui update
                                //
                                if (isReminderOrderChanged || isReminderDoneTimeChanged) {
                                    ReminderUtil.sendReminderUpdated(context, guid);
                                }

                                log.debug("SyncService::released lock");
                            }
                            //
                            // update any reminders
                            //
                            if (local.hasReminder()) {
                                // The local reminder is dismissed when its order changed and the
                                // remote one is done or has no time. Otherwise it is rescheduled
                                // with the local time.
                                if ((isReminderOrderChanged && (remote.doneTime != null || remote.time == null))) {
                                    NotificationUtil.dismissReminder(account, guid, null, null);
                                } else {
                                    NotificationUtil.updateReminder(account, guid, null, local.time);
                                }
                            }

                        } else {
                            //
                            // we already have the latest copy
                            //
                            log.debug("we already have the latest copy of this note:" + note.getGuid() + "++++++++++++++++++");
                            updateNoteRecoData(account, session, cache, note.getGuid(), note);
                        }
                    }
                }

            } finally {

                //
                // unlock the current edit lock if one was set
                //
                if (unlock) {
                    // A failure to release the lock is only logged, so the cursor is still closed
                    // and the loop goes on to the next note.
                    try {
                        EditLockManager.getInstance().unlockEditing2(guid);
                    } catch (Exception e) {
                        log.error("Couldn't release draft lock", e);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Notes unknown locally are collected during the loop and inserted in one batch once every
        // existing note has been handled.
        if (newNotes.size() > 0) {
            addNotes2(account, newNotes, session, cache, true);
        }
    }

    private static void collectNoteAppDataValues(Note note, String linkedNotebookGuid, ArrayList<ContentValues> appDataValues) throws AccountLimitsException, TException, UserInfo, AuthInfo {
        ApplicationData map;

        // A null map, a map without a full map, an exception or an empty map all add nothing to
        // appDataValues.
        try {
            map = note.getAttributes().getApplicationData();
            if (map == null) {
                //
                // no app data
                //
                return;
            }
            if (!map.isSetFullMap()) {
                return;
            }
        } catch (Exception e) {
            log.error("getNoteAppDataValues()::error" + e.toString(), e);
            return;
        }

        Map<String, String> entries = map.getFullMap();
        if (entries.size() == 0) {
            return;
        }

        // One row per entry, tagged with the app-data map type and the linked notebook guid.
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            ContentValues appdata = new ContentValues();
            appdata.put("guid", note.getGuid());
            appdata.put("key", entry.getKey());
            appdata.put("value", entry.getValue());
            appdata.put("linked_notebook_guid", linkedNotebookGuid);
            appdata.put("map_type", CacheDataKey.APP_DATA.getValue());
            appDataValues.add(appdata);
        }
    }


    public static void updateResource2(@NonNull final Account2 account, final BaseSession session, NoteStoreCache cache, String oldGuid, Resource2 resource) throws Exception {

        Cursor cursor = null;
        try {
            cursor = account.getTagProvider().query(Uri.withAppendedPath(ScannableUris.Resources.CONTENT_URI, oldGuid),
                    new String[]{"usn", "dirty"},
                    null,
                    null,
                    null);

            if (cursor != null && cursor.moveToFirst()) {
                // Skips the write when the stored row already has the server's USN and carries no
                // local changes. A failed lookup returns without updating anything.
                if (resource.getUpdateSequenceNum() == cursor.getInt(0) && cursor.getInt(1) == 0) {
                    log.debug("updateResource()::we already have the latest usn & non dirty entry for this res");
                    return;
                }
            }
        } catch (Exception e) {
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ContentValues values = createResourceValues(resource);
        values.put("dirty", false);
        try {
            account.getContentWriter().update(Uri.withAppendedPath(ScannableUris.Resources.CONTENT_URI, oldGuid), values, null, null);
            updateResourceAppData(account, session, cache, oldGuid, resource);
            refreshResourceIndex(account, resource);

        } catch (SQLException e) {
            String newGuid = resource.getGuid();
            log.error("Unable to update resource (" + oldGuid + ") with new guid (" + newGuid + ")", e);
            // The first cursor was already closed in the earlier finally, so it is reset before
            // the second query to avoid closing it twice.
            cursor = null;
            try {
                cursor = account.getTagProvider().query(ScannableUris.Resources.CONTENT_URI,
                        new String[]{"guid"},
                        "guid=?",
                        new String[]{newGuid},
                        null);

                if (cursor != null && cursor.getCount() > 0) {
                    log.info("Resource with guid (" + newGuid + ") already exists, update it instead");
                    account.getContentWriter().update(Uri.withAppendedPath(ScannableUris.Resources.CONTENT_URI, newGuid), values, null, null);
                    refreshResourceIndex(account, resource);
                } else {
                    throw e;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    private static void collectClassificationValues(Note note, String linkedNotebookGuid, ArrayList<ContentValues> classValues) {
        Map<String, String> entries = null;
        try {
            entries = note.getAttributes().getClassifications();
            // A null or empty map and any exception add nothing. Each entry becomes one row tagged
            // with the classification map type.
            if (entries == null || entries.size() == 0) {
                // empty set
                return;
            }

        } catch (Exception e) {
            log.error("getLinkedNoteAttributesClassificationDataValues()::error" + e.toString(), e);
            return;
        }

        for (String key : entries.keySet()) {
            String v = entries.get(key);
            ContentValues classData = new ContentValues();
            classData.put("guid", note.getGuid());
            classData.put("key", key);
            classData.put("value", v);
            classData.put("linked_notebook_guid", linkedNotebookGuid);
            classData.put("map_type", CacheDataKey.CLASSIFICATION_DATA.getValue());
            classValues.add(classData);
        }
    }

    private static void updateResourceAppData(@NonNull Account2 account, final BaseSession session, final NoteStoreCache cache,
                                              String resOldGuid, Resource2 resource) throws AccountLimitsException, UserInfo, AuthInfo, TException {
        String resNewGuid = resource.getGuid();
        final ContentValues values = new ContentValues();
        Set<String> newAppDataKeys = null;
        try {
            ApplicationData appData = resource.getAttributes().getApplicationData();
            if (appData != null) {
                newAppDataKeys = appData.getKeysOnly();
            }
        } catch (Exception e) {
            log.error("updateNoteAppDataValues()::error" + e.toString(), e);
        }

        // when the guid changed, the remaining entries are moved to the new guid at the end
        boolean batchUpdate = !resNewGuid.equalsIgnoreCase(resOldGuid);

        List<String> oldAppDataKeys = getAppDataKeys(account, resOldGuid, false);

        if (newAppDataKeys == null) {
            newAppDataKeys = Collections.emptySet();
        }

        if (oldAppDataKeys == null) {
            oldAppDataKeys = Collections.emptyList();
            batchUpdate = false; // theres no keys to worry about, an update will suffice
        }

        //
        // handwriting entries also store their values fetched from the server
        //
        boolean newHandwritingNote = false;
        for (String key : oldAppDataKeys) {
            newHandwritingNote |= HandwritingUtils.isHandwritingNote(key);
        }
        for (String key : newAppDataKeys) {
            newHandwritingNote |= HandwritingUtils.isHandwritingNote(key);
        }

        String key = null;
        try {
            for (Object k : newAppDataKeys) {
                key = (String) k;
                if (!oldAppDataKeys.contains(key)) {
                    values.clear();
                    // New rows are written under the old guid first. When the guid changed, the
                    // batch update at the end moves all remaining rows to the new guid.
                    values.put("guid", resOldGuid);
                    values.put("key", key);

                    if (newHandwritingNote) {
                        values.put("value", cache.getNoteStore().getResourceApplicationDataEntry(session.getAuthenticationToken(), resNewGuid, key));
                    }

                    account.getContentWriter().insert(ScannableUris.ResourceAppData.CONTENT_URI, values);
                }
            }

            for (Object k : oldAppDataKeys) {
                key = (String) k;
                // Keys no longer present are deleted. Keys kept get their value refreshed only for
                // handwriting data.
                if (!newAppDataKeys.contains(key)) {
                    account.getAccountFacade().delete(ScannableUris.ResourceAppData.CONTENT_URI,
                            "key=? AND guid =?",
                            new String[]{key, resOldGuid});
                } else if (newHandwritingNote) {
                    values.clear();
                    values.put("value", cache.getNoteStore().getResourceApplicationDataEntry(session.getAuthenticationToken(), resNewGuid, key));
                    account.getContentWriter().update(ScannableUris.ResourceAppData.CONTENT_URI, values,
                            "key=? AND guid =?",
                            new String[]{key, resOldGuid});
                }
            }

            if (batchUpdate) {
                values.clear();
                values.put("guid", resNewGuid);
                account.getContentWriter().update(ScannableUris.ResourceAppData.CONTENT_URI,
                        values,
                        "guid=?",
                        new String[]{resOldGuid});
            }
        } catch (SQLiteConstraintException e) {
            // The key sets are logged for diagnosis and the constraint failure is rethrown to the
            // caller.
            log.warn("Failed to update res app data for:" + resource.getGuid() + " old appdata keys:" + oldAppDataKeys + " new appdata keys: " + newAppDataKeys, e);
            throw e;
        }
    }

    private static void collectTagValues(Note note, String linkedNotebookGuid, ArrayList<ContentValues> tagValues) {
        List<String> tagGuids = note.getTagGuids();
        if (tagGuids == null || tagGuids.size() == 0) {
            return;
        }
        for (String tag : tagGuids) {
            // One row per tag guid, with capacity for the three columns put.
            ContentValues values = new ContentValues(3);
            values.put("note_guid", note.getGuid());
            values.put("tag_guid", tag);
            values.put("linked_notebook_guid", linkedNotebookGuid);
            tagValues.add(values);
        }
    }

    public static void updateSharedNotes(@NonNull final Account2 account, Note note) throws Exception {

        // When the field is unset, existing shared-note rows are kept. When it is set but empty,
        // all of them are removed.
        if (!note.isSetSharedNotes()) {
            return;
        }

        ArrayList<ContentValues> sharedNoteValues = new ArrayList<ContentValues>();
        collectSharedNoteValues(note, sharedNoteValues);

        //
        // delete existing shared notes first
        //
        ContentWriter.forAccount(account)
                .table("shared_notes")
                .where("note_guid=?", note.getGuid())
                .deleteQuietly();

        for (ContentValues sharedNoteValue : sharedNoteValues) {
            account.getContentWriter().insertValues(sharedNoteValue, ScannableUris.SharedNotes.CONTENT_URI);
        }
    }

    private static void collectResourceAppDataValues(Resource2 resource, ArrayList<ContentValues> resrourceAppDataValues, String linkedNotebookGuid,
                                                     BaseSession session) throws TException, AccountLimitsException, UserInfo, AuthInfo {
        Set<String> keys = null;
        Map<String, String> entries = null;
        try {
            ApplicationData appData = resource.getAttributes().getApplicationData();
            if (appData == null) {
                //
                // no app data
                //
                return;
            }
            keys = appData.getKeysOnly();
            // The full map, when set, replaces the key-only set, so its values can be stored
            // directly. If reading the attributes throws, any keys already read are still used.
            if (appData.isSetFullMap()) {
                entries = appData.getFullMap();
                keys = entries.keySet();
            }
        } catch (Exception e) {
            log.error("getLinkedResourceAppDataValues()::error" + e.toString(), e);
        }

        if (keys == null || keys.size() == 0) {
            return;
        }

        //
        // handwriting entries also store their values, fetched from the server when a session is given
        //
        boolean handwritingNote = false;
        for (String key : keys) {
            handwritingNote |= HandwritingUtils.isHandwritingNote(key);
        }
        for (String key : keys) {
            ContentValues appdata = new ContentValues(2);
            appdata.put("guid", resource.getGuid());
            appdata.put("key", key);
            appdata.put("linked_notebook_guid", linkedNotebookGuid);
            if (handwritingNote) {
                // With a session, each value is fetched from the server and the sync connection is
                // always released. Without one, values come from the full map when present.
                // Otherwise the row has no value.
                if (session != null) {
                    ThriftClientHolder connection = null;
                    try {
                        connection = session.getSyncConnection();
                        NoteStoreClient client = (NoteStoreClient) connection.getClient();
                        String value = client.getResourceApplicationDataEntry(session.getAuthenticationToken(), resource.getGuid(), key);
                        appdata.put("value", value);
                    } finally {
                        if (connection != null) {
                            connection.release();
                        }
                    }
                } else {
                    if (entries != null) {
                        appdata.put("value", entries.get(key));
                    }
                }
            }

            resrourceAppDataValues.add(appdata);
        }
    }

    private static void updateShortcutsForNoteGuid(@NonNull Account2 account, String oldGuid, Note note) {
        ContentValues shortcutVals = new ContentValues();
        shortcutVals.put("identifier", note.getGuid());
        // Only note shortcuts pointing at the old guid are moved to the new guid.
        int updated = account.getContentWriter().update(
                ScannableUris.Shortcuts.CONTENT_URI,
                shortcutVals,
                "shortcut_type = ? AND identifier = ?",
                new String[]{ItemType.NOTE.getValue(), oldGuid});

        // The timestamp, UI refresh and broadcast happen only when at least one shortcut changed.
        if (updated > 0) {
            account.getAccountInfo().setLastShortcutUpdate(System.currentTimeMillis());
            log.debug("shortcuts modified due to note guid changed, notifying ui...");
            account.getUiNotifier().refresh(true);

            Intent intent = new Intent("com.obnevio.scannable.action.SHORTCUTS_UPDATED");
            ScannableIntentKt.sendScannableBroadcast(Evernote.getAppContext(), intent);
        }
    }

    private static void collectResourceValues(BaseSession session, Collection<Resource2> resources, boolean dirty, String linkedNotebookGuid,
                                              ArrayList<ContentValues> resourceValues, ArrayList<ContentValues> resourceAppDataValues)
            throws AccountLimitsException, TException, UserInfo, AuthInfo {
        if (resources == null || resources.size() == 0) {
            return;
        }
        for (Resource2 r : resources) {

            ContentValues values = buildResourceValues(r);
            // Every resource starts uncached and without cached recognition data. Only dirty
            // depends on the caller.
            values.put("dirty", dirty);
            values.put("cached", false);
            values.put("reco_cached", false);
            values.put("linked_notebook_guid", linkedNotebookGuid);
            resourceValues.add(values);

            collectResourceAppDataValues(r, resourceAppDataValues, linkedNotebookGuid, session);
        }
    }

    public static int getLinkedUpdateCount(@NonNull Account2 account, String guid) throws Exception {
        Cursor retCursor = null;
        try {
            retCursor = account.getTagProvider().query(ScannableUris.LinkedNotebooks.CONTENT_URI,
                    new String[]{"linked_update_count"},
                    "guid=?",
                    new String[]{guid}, null);
            // Returns -1 when there is no row or no cursor. Query exceptions reach the caller.
            if (retCursor != null && retCursor.moveToFirst()) {
                return retCursor.getInt(0);
            }
        } finally {
            if (retCursor != null) {
                retCursor.close();
            }
        }
        return -1;
    }
}
