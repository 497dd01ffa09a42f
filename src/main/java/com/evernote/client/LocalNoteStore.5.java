package com.evernote.client;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;

import androidx.annotation.NonNull;
import alnemex.ExternalAppTarget;
import com.evernote.location.Address;
import com.evernote.offlineSearch.OfflineSearchQueries;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.thrift.ThriftException;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.util.HandwritingUtils;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ReminderUtil;
import note.merge.NoteMerger;
import errors.AccountLimitsException;
import errors.AuthInfo;
import errors.UserInfo;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import logging2.TagLogger;
import app.notestore.NoteStoreClient;
import flags.PermissionFlags;
import account3.ApplicationData;
import account3.Note;
import account3.NoteAttributes;
import account3.Resource2;
import account3.ResourceAttributes;

/**
 * Static helpers that turn notes and resources into ContentValues rows and write them to the local
 * providers.
 */
public class LocalNoteStore {
    protected static final TagLogger log = TagLogger.forClass(LocalNoteStore.class);

    /**
     * Matches 1 to 4096 characters with no control, line separator or paragraph separator
     * characters.
     */
    private static final Pattern VALID_TEXT_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$");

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
            "content_class",};

    /**
     * Builds a ContentValues object to be stored into the note database corresponding to NoteMetadata.
     *
     * @param context holds account
     * @param note is the NoteMetadata to store in the db
     * @param useCache true is the note is cached to the local db
     * @param useLocation determines whether or not to write addresses
     * @return holds all content values for the Note object
     */
    protected static ContentValues buildNoteValues(@NonNull Account2 context, Note note, boolean useCache, boolean useLocation) throws AccountLimitsException, ThriftException, UserInfo, AuthInfo {
        ContentValues noteValues = new ContentValues();

        noteValues.put("guid", note.getGuid());
        noteValues.put("usn", note.getUpdateSequenceNum());
        noteValues.put("title", note.getTitle());
        noteValues.put("notebook_guid", note.getNotebookGuid());
        noteValues.put("content_length", note.getContentLength());
        noteValues.put("content_hash", note.getContentHash());
        noteValues.put("created", note.getCreated());
        noteValues.put("deleted", note.getDeleted());
        noteValues.put("updated", note.getUpdated());
        noteValues.put("is_active", note.isActive());
        noteValues.put("cached", useCache);
        noteValues.put("note_restrictions",
                SharePermissionsMapper.toFlags(note.getRestrictions()));

        NoteAttributes attributes = note.getAttributes();
        noteValues.put("author", attributes.getAuthor());

        noteValues.put("creator_id", attributes.getCreatorId());
        noteValues.put("last_editor_id", attributes.getLastEditorId());

        Double latitude = attributes.isSetLatitude() ? attributes.getLatitude() : null;
        Double longitude = attributes.isSetLongitude() ? attributes.getLongitude() : null;
        if ((latitude != null) && (longitude != null)) {
            // Exactly 0,0 counts as no location: both coordinates become null, so no address
            // lookup runs. For example, 0.0,0.0 is stored as null,null, while 0.0,12.5 is stored
            // unchanged.
            if ((latitude == 0) && (longitude == 0)) {
                latitude = null;
                longitude = null;
            }
        }

        if (attributes.isSetAltitude()) {
            noteValues.put("altitude", attributes.getAltitude());
        }
        noteValues.put("latitude", latitude);
        noteValues.put("longitude", longitude);

        if (attributes.isSetNoteTitleQuality()) {
            noteValues.put("titleQuality", attributes.getNoteTitleQuality());
        }

        // Always reload the address columns together to prevent mismatched columns
        if (useLocation) {
            noteValues.putNull("city");
            noteValues.putNull("state");
            noteValues.putNull("country");
        }
        // The address is looked up only when both coordinates survived. If nothing is found, city,
        // state and country stay null from the step above.
        if (useLocation && (latitude != null) && (longitude != null)) {
            Address address = findAddress(context, latitude, longitude);
            if (address != null) {
                // Some notes don't get geocoded
                address.fillContentValues(noteValues, true);
            }
        }
        noteValues.put("source", attributes.getSource());
        noteValues.put("source_app", attributes.getSourceApplication());
        noteValues.put("source_url", attributes.getSourceURL());
        noteValues.put("subject_date", attributes.getSubjectDate());
        noteValues.put("conflict_guid", attributes.getConflictSourceNoteGuid());

        if (attributes.isSetContentClass()) {
            noteValues.put("content_class", attributes.getContentClass());
        } else {
            // An explicit null is stored so that an update clears any earlier content class
            // instead of keeping it.
            noteValues.put("content_class", (String) null);
        }

        if (attributes.isSetPlaceName()) {
            noteValues.put("place_name",
                    attributes.getPlaceName());
        } else {
            noteValues.put("place_name", (String) null);
        }

        if (attributes.isSetReminderTime()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(attributes.getReminderTime());
            // The reminder is cut to the whole minute, so 10:15:42.318 is stored as 10:15:00.000.
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            noteValues.put("task_due_date",
                    calendar.getTimeInMillis());
        } else {
            noteValues.put("task_due_date", (String) null);
        }

        if (attributes.isSetReminderDoneTime()) {
            noteValues.put("task_complete_date",
                    attributes.getReminderDoneTime());
        } else {
            noteValues.put("task_complete_date",
                    (String) null);
        }

        if (attributes.isSetReminderOrder()) {
            noteValues.put("task_date",
                    attributes.getReminderOrder());
        } else {
            noteValues.put("task_date",
                    (String) null);
        }

        if (attributes.isSetSubjectDate()) {
            noteValues.put("subject_date",
                    attributes.getSubjectDate());
        } else {
            noteValues.put("subject_date",
                    (String) null);
        }

        try {
            if (attributes.isSetShareDate()) {
                if (note.isActive()) {
                    noteValues.put("note_share_date", attributes.getShareDate());
                }
            }
        } catch (Exception e) {
            log.error("buildLinkedNoteValues()::error consumed", e);
        } finally {
            noteValues.put("note_share_date", (String) null);
            noteValues.put("note_share_key", (String) null);
        }

        return noteValues;
    }

    public static void updateLinkedResource2(@NonNull Account2 context, BaseSession session, String guid,
                                             String linkedNotebookGuid, Resource2 resource) throws AccountLimitsException, ThriftException, UserInfo, AuthInfo {
        Cursor cur = null;
        try {
            cur = context.getTagProvider().query(Uri.withAppendedPath(ScannableUris.LinkedResources.uri, guid),
                    new String[]{"usn", "dirty"}, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                // Nothing is written when the stored usn equals the incoming one and the row is
                // not dirty. A failed lookup also returns without writing anything.
                if (resource.getUpdateSequenceNum() == cur.getInt(0) && cur.getInt(1) == 0) {
                    log.debug("updateLinkedResource()::we already have the latest usn & non dirty for this res");
                    return;
                }
            }
        } catch (Exception e) {
            return;
        } finally {
            if (cur != null) {
                cur.close();
            }

        }

        ContentValues resValues = buildResourceValues(resource);
        // These values come from the server, so the row is stored as clean.
        resValues.put("dirty", false);

        try {
            // The update touches the row only if it belongs to the given linked notebook.
            context.getSyncClock().update(Uri.withAppendedPath(ScannableUris.LinkedResources.uri, guid),
                    resValues, "linked_notebook_guid =?", new String[]{linkedNotebookGuid});
            // App data is synced only when the row update above did not throw.
            updateResourceAppData(context, guid, resource, linkedNotebookGuid, session);
        } catch (SQLException e) {
            // The resource may already exist under its new guid
            String resourceNewGuid = resource.getGuid();
            log.error("Unable to update linked resource (" + guid + ") with new guid (" + resourceNewGuid + ")", e);

            // The update failed, so this looks for a row already stored under the resource's new
            // guid. If one exists, it is updated without the notebook filter; otherwise the
            // original SQLException is rethrown.
            cur = context.getTagProvider().query(ScannableUris.LinkedResources.uri,
                    new String[]{"guid"}, "guid=?",
                    new String[]{resourceNewGuid}, null);

            try {
                if (cur != null && cur.getCount() > 0) {
                    log.warn("Linked resource with guid (" + resourceNewGuid + ") already exists, update it instead");
                    // update existing one
                    context.getSyncClock().update(Uri.withAppendedPath(ScannableUris.LinkedResources.uri,
                            resourceNewGuid), resValues, null, null);
                } else {
                    throw e;
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }
    }

    /**
     * Altitude, latitude, longitude and timestamp are put only when set, so an update leaves those
     * stored columns as they are.
     */
    private static ContentValues buildResourceValues(@NonNull Resource2 resource) {
        ContentValues resValues = new ContentValues();

        resValues.put("guid", resource.getGuid());
        resValues.put("note_guid", resource.getNoteGuid());
        resValues.put("mime", resource.getMime());

        resValues.put("width", resource.getWidth());
        resValues.put("height", resource.getHeight());
        resValues.put("usn", resource.getUpdateSequenceNum());
        resValues.put("length", resource.getData().getSize());
        resValues.put("has_recognition", getRecognitionType(resource).getValue());

        resValues.put("hash", resource.getData().getBodyHash());

        ResourceAttributes attrs = resource.getAttributes();

        if (attrs.isSetAltitude()) {
            resValues.put("altitude", attrs.getAltitude());
        }
        resValues.put("camera_make", attrs.getCameraMake());
        resValues.put("camera_model", attrs.getCameraModel());
        resValues.put("filename", attrs.getFileName());

        if (attrs.isSetLatitude()) {
            resValues.put("latitude", attrs.getLatitude());
        }

        if (attrs.isSetLongitude()) {
            resValues.put("longitude", attrs.getLongitude());
        }

        resValues.put("source_url", attrs.getSourceURL());

        if (attrs.isSetTimestamp()) {
            resValues.put("timestamp", attrs.getTimestamp());
        }

        resValues.put("attachment", attrs.isAttachment());

        return resValues;
    }

    private static void updateResourceAppData(@NonNull Account2 context, String noteGuid, Resource2 resource, String linkedNotebookGuid,
                                              BaseSession session) throws ThriftException, AccountLimitsException, UserInfo, AuthInfo {
        String resourceGuid = resource.getGuid();
        Set<String> serverKey = null;
        ContentValues keyvalue = new ContentValues();
        try {
            ApplicationData appData = resource.getAttributes().getApplicationData();
            if (appData != null) {
                serverKey = appData.getKeysOnly();
            }
        } catch (Exception e) {
            log.error("updateNoteAppDataValues()::error" + e.toString(), e);
        }
        // This is true when the resource's guid differs, ignoring case, from the guid its app data
        // is stored under.
        boolean guidChanged = !resourceGuid.equalsIgnoreCase(noteGuid);
        List<String> localKey = getLinkedTagGuidsByName(context, noteGuid, false);
        if (serverKey == null) {
            serverKey = Collections.emptySet();
        }

        // A null local list counts as having no local keys. The app data move is also turned off,
        // because there is nothing known to move.
        if (localKey == null) {
            localKey = Collections.emptyList();
            // if localKey is null, no matter guidChanged or not we can't move caches
            guidChanged = false;
        }

        // If any key on either side is a handwriting key, values are fetched from the server for
        // both added and kept keys. Otherwise, added keys are inserted without a value and kept
        // keys are left alone.
        boolean containsHandwritingNote = false;
        for (String name : localKey) {
            containsHandwritingNote |= HandwritingUtils.isHandwritingNote(name);
        }

        for (String name : serverKey) {
            containsHandwritingNote |= HandwritingUtils.isHandwritingNote(name);
        }

        try {

            // move the existing app data to the new resource guid
            if (guidChanged) {
                // The rows are moved first, so the inserts, updates and deletes below, which match
                // on resourceGuid, find the existing rows.
                keyvalue.clear();
                keyvalue.put("guid",
                        resourceGuid);
                context.getSyncClock().update(ScannableUris.LinkedResourceAppData.uri,
                        keyvalue, "guid=?",
                        new String[]{noteGuid});
            }

            // add
            for (String appdataKey : serverKey) {
                if (!localKey.contains(appdataKey)) {
                    keyvalue.clear();
                    keyvalue.put("guid", resourceGuid);
                    keyvalue.put("linked_notebook_guid", linkedNotebookGuid);
                    keyvalue.put("key", appdataKey);
                    if (containsHandwritingNote) {
                        // The connection holder is released in finally, even when the fetch
                        // throws.
                        ThriftClientHolder holder = null;
                        try {
                            holder = session.getSyncConnection();
                            final NoteStoreClient noteStoreClient = (NoteStoreClient)holder.getClient();
                            keyvalue.put("value", noteStoreClient.getResourceApplicationDataEntry(session.getAuthenticationToken(),
                                    resourceGuid, appdataKey));
                        } finally {
                            if (holder != null) {
                                holder.release();
                            }
                        }
                    }
                    context.getSyncClock().insert(ScannableUris.LinkedResourceAppData.uri, keyvalue);
                }
            }
            // Keys found only locally are deleted. Keys found on both sides are refetched only in
            // the handwriting case.
            for (String appdataKey : localKey) {
                if (!serverKey.contains(appdataKey)) {
                    // remove
                    context.getAccountFacade().delete(ScannableUris.LinkedResourceAppData.uri,
                            "key=? AND guid =? AND linked_notebook_guid =?",
                            new String[]{appdataKey, resourceGuid, linkedNotebookGuid});
                } else if (containsHandwritingNote) {
                    keyvalue.clear();
                    ThriftClientHolder holder = null;
                    try {
                        holder = session.getSyncConnection();
                        final NoteStoreClient noteStoreClient = (NoteStoreClient)holder.getClient();
                        keyvalue.put("value", noteStoreClient.getResourceApplicationDataEntry(session.getAuthenticationToken(),
                                resourceGuid, appdataKey));
                    } finally {
                        if (holder != null) {
                            holder.release();
                        }
                    }
                    // update
                    context.getSyncClock().update(ScannableUris.LinkedResourceAppData.uri,
                            keyvalue, "key =? AND guid =? AND linked_notebook_guid =?",
                            new String[]{appdataKey, resourceGuid, linkedNotebookGuid});
                }
            }
        } catch (SQLiteConstraintException e) {
            // A constraint failure is logged with both key sets and then rethrown to the caller.
            log.warn("Failed to update res app data for:" + resource.getGuid() + " old appdata keys:" +
                    localKey + " new appdata keys: " + serverKey, e);
            throw e;
        }
    }

    /**
     * The note size is the sum of all resource data sizes plus the content length. Null resources
     * and null data are skipped. For example, resources of 1000 and 2500 with a content length of
     * 300 give 3800.
     */
    protected static long putNoteSize(Note note, ContentValues values) {
        long size = 0;
        if (note.isSetResources() && note.getResources() != null) {
            for (Resource2 r : note.getResources()) {
                if (r != null && r.getData() != null) {
                    size += r.getData().getSize();
                }
            }
        }
        size += note.getContentLength();
        values.put("size", size);
        return size;
    }

    /**
     * Updates the stored note from its thrift object.
     *
     * @param appContext app context
     * @param context holds account
     * @param guid guid of the stored note
     * @param thriftNote holds update note object
     * @param useCache true is the note is cached to the local db
     * @param useLocation determines whether or not to write addresses
     * @param updateServer signals whether or not this came from the server
     * @param isDirty sets the value dirty value to update to
     */
    public static void updateNote2(Context appContext, @NonNull Account2 context, String guid, Note thriftNote,
                                   boolean useCache, boolean useLocation, boolean updateServer,
                                   BaseSession session, SyncConnection syncConnection, int privilege, boolean isDirty)
            throws Exception {
        log.debug("updateNote()::updating notes::" + thriftNote.getGuid() + "::updatedFromServer=" + updateServer);

        ContentValues noteValues = buildNoteUpdateValues(context, thriftNote, useCache, useLocation);
        noteValues.put("state_mask", PermissionFlags.combineFlags(privilege, 0, 3));
        if (isDirty) {
            // The draft is written before the row update whenever the note is stored as dirty.
            NoteMerger.writeDraftJson(context, guid, false);
        }
        noteValues.put("dirty", isDirty);
        final long size = putNoteSize(thriftNote, noteValues);
        // The size delta is reset, because the size above is taken straight from the server note.
        noteValues.put("size_delta", 0);
        // A stored size of -1 means there is no stored size, and then the notebook size is not
        // adjusted. For example, a stored size of 3000 and a new size of 3800 add 800 to the
        // notebook.
        long currentSize = context.getSearchHelper().getNoteSize(guid);
        if (currentSize != -1) {
            // apply the change in note size to the notebook
            context.getNotebookProvider().updateNotebookSize(thriftNote.getNotebookGuid(), size - currentSize);
        }

        // reminder state of the note
        boolean bReminderRemoved = false;
        boolean bReminderChanged = false;
        boolean bReminderReclaimed = false;
        boolean reminderTitleChanged = false;

        // A deleted note or a changed guid needs the full reminder status; otherwise only a title
        // change matters. Status slots 0, 1 and 2 hold removed, changed and reclaimed.
        if (thriftNote.getDeleted() != 0) {
            boolean[] status = new boolean[3];
            ReminderUtil.fillReminderStatus(context, status, guid, false);
            bReminderRemoved = status[0];
            bReminderChanged = status[1];
            bReminderReclaimed = status[2];
        } else {
            if (guid.equals(thriftNote.getGuid())) {
                reminderTitleChanged =
                        ReminderUtil.isReminderTitleChanged(context, guid, false, thriftNote.getTitle());
            } else {
                // guid changed
                boolean[] status = new boolean[3];
                ReminderUtil.fillReminderStatus(context, status, guid, false);
                bReminderRemoved = status[0];
                bReminderChanged = status[1];
                bReminderReclaimed = status[2];
            }
        }

        String prevNotebookGuid = null;
        boolean movedOutofTrash = false;
        boolean movedToOtherBook = false;

        // The previous notebook and is_active are read before the row update below, which
        // overwrites both columns.
        Cursor nCursor = null;
        try {
            nCursor =
                    context.getTagProvider().query(ScannableUris.Notes.getNoteUri(guid),
                            new String[]{"notebook_guid", "is_active"},
                            null, null, null);
            if (nCursor != null && nCursor.moveToFirst()) {
                prevNotebookGuid = nCursor.getString(0);
                movedToOtherBook = !thriftNote.getNotebookGuid().equals(nCursor.getString(0));
                movedOutofTrash = nCursor.getInt(1) == 1;
            }
        } finally {
            if (nCursor != null) {
                nCursor.close();
            }
        }

        int pos = context.getSyncClock().update(Uri.withAppendedPath(ScannableUris.Notes.notesUri, guid),
                noteValues, null, null);

        boolean ungarbaging = movedOutofTrash && !movedToOtherBook;
        boolean garbaging = (pos > 0) && thriftNote.isActive();

        boolean sw2 = movedOutofTrash && movedToOtherBook;

        context.getNotebookProvider().updateNotebookStatus(thriftNote.getNotebookGuid(), false, ungarbaging, garbaging);
        // When the note changed notebook and the stored row was active, the previous notebook's
        // status is updated as well.
        if (sw2) {
            context.getNotebookProvider().updateNotebookStatus(prevNotebookGuid, false, true, false);
        }
        if (movedToOtherBook) {
            context.getNotebookProvider().updateNotebookSize(prevNotebookGuid, -size);
            context.getNotebookProvider().updateNotebookSize(thriftNote.getNotebookGuid(), size);
        }

        // Update the appdata
        updateAppDataValues(context, guid, thriftNote);
        updateClassificationValues(context, guid, thriftNote);

        // Check if guid was updated
        if (!guid.equals(thriftNote.getGuid())) {
            addGuidUpdate2(context, guid, thriftNote.getGuid(), thriftNote.getUpdateSequenceNum());
            OfflineSearchQueries.markNoteIndexDirty(context, guid, thriftNote.getGuid());
        }
        // Update tags
        boolean tagsChanged = updateNoteTags(context, guid, thriftNote);

        // Write note resources
        updateNoteResources2(context, session, syncConnection, guid, thriftNote, false);

        // Update shortcuts for the new guid
        if (!guid.equals(thriftNote.getGuid())) {
            // Shortcuts are moved only after the resources have been written under the new guid.
            updateShortcutsForNoteGuid(context, guid, thriftNote);
        }

        // The snippet is cleared under the new guid, which is the one now on the row.
        clearSnippet(context, thriftNote.getGuid());

        // A cached note only needs its metadata reindexed; otherwise the content is reindexed too.
        if (useCache) {
            OfflineSearchQueries.markDirty2(context, guid, "meta", null);
        } else {
            OfflineSearchQueries.markDirty2(context, guid, "enml", null);
            OfflineSearchQueries.markDirty2(context, guid, "meta", null);

        }

        // A removed reminder triggers a note sync and dismisses its notification. A changed,
        // reclaimed or retitled reminder only triggers a plain sync.
        if (bReminderRemoved) {
            SyncService.requestSyncNotes(true);
            NotificationUtil.dismissReminder(context, guid, null, null);
        } else if (bReminderChanged || bReminderReclaimed) {
            SyncService.requestSync(true);
        } else if (reminderTitleChanged) {
            SyncService.requestSync(true);
        }

        updateSharedNotes(context, thriftNote);

        // External targets and listeners are notified only for server updates. The target gets 2
        // for an active note and 3 otherwise.
        if (updateServer) {
            ExternalAppTarget target =
                    ExternalAppTarget.getTargetFor(thriftNote.getAttributes().getContentClass());
            if (target != null) {
                target.onLinkedNoteUpdated(guid, null, thriftNote,
                        thriftNote.isActive() ? 2 : 3,
                        true);
            }

            notifyNoteUpdated(appContext, guid, tagsChanged);
        }
    }

    /**
     * Builds a ContentValues object to be stored into the note database corresponding to a note's metadata.
     *
     * @param context holds account
     * @param thriftNote is the NoteMetadata to store in the db
     * @param useCache true is the note is cached to the local db
     * @param useLocation determines whether or not to write addresses
     * @return holds all content values for the Note object
     */
    protected static ContentValues buildNoteUpdateValues(@NonNull Account2 context, Note thriftNote, boolean useCache, boolean useLocation) throws AccountLimitsException, AuthInfo, UserInfo, ThriftException {
        ContentValues noteValues = new ContentValues(32);
        noteValues.put("guid", thriftNote.getGuid());
        noteValues.put("usn", thriftNote.getUpdateSequenceNum());
        noteValues.put("title", thriftNote.getTitle());
        noteValues.put("notebook_guid", thriftNote.getNotebookGuid());
        noteValues.put("content_length", thriftNote.getContentLength());
        noteValues.put("content_hash", thriftNote.getContentHash());
        noteValues.put("created", thriftNote.getCreated());
        noteValues.put("deleted", thriftNote.getDeleted());
        noteValues.put("updated", thriftNote.getUpdated());
        noteValues.put("is_active", thriftNote.isActive());
        noteValues.put("cached", useCache);

        int noteRestrictions = SharePermissionsMapper.toFlags(thriftNote.getRestrictions());

        // Without restrictions, a note shared in a cooperation space still gets flag 1
        if (noteRestrictions == 0) {
            try {
                if (context.getSearchHelper().getAccountType(thriftNote.getGuid()) ==
                        NoteListCursor.AccountType.COOPERATION_SPACE_SHARE_NOTE) {
                    noteRestrictions = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        noteValues.put("note_restrictions", noteRestrictions);

        //
        // Attributes
        //

        NoteAttributes attributes = thriftNote.getAttributes();

        Double latitude = attributes.isSetLatitude() ? attributes.getLatitude() : null;
        Double longitude = attributes.isSetLongitude() ? attributes.getLongitude() : null;
        if ((latitude != null) && (longitude != null)) {
            // Exactly 0,0 counts as no location: both coordinates become null, and the address
            // lookup below is skipped.
            if ((latitude == 0) && (longitude == 0)) {
                latitude = null;
                longitude = null;
            }
        }
        noteValues.put("latitude", latitude);
        noteValues.put("longitude", longitude);

        if (attributes.isSetNoteTitleQuality()) {
            noteValues.put("titleQuality", attributes.getNoteTitleQuality());
        }

        // Always reload location and addresses columns together to prevent mismatched columns
        if (useLocation) {
            noteValues.putNull("city");
            noteValues.putNull("state");
            noteValues.putNull("country");
        }
        // The address is looked up only when both coordinates survived. If nothing is found, the
        // address columns stay null.
        if (useLocation && (latitude != null) && (longitude != null)) {
            Address address = findAddress(context, latitude, longitude);
            if (address != null) {
                address.fillContentValues(noteValues, false);
            }
        }

        // Altitude is written on every update here, whereas buildNoteValues writes it only when
        // set.
        noteValues.put("altitude", attributes.getAltitude());
        noteValues.put("author", attributes.getAuthor());
        noteValues.put("source", attributes.getSource());
        noteValues.put("source_app", attributes.getSourceApplication());
        noteValues.put("source_url", attributes.getSourceURL());
        noteValues.put("conflict_guid", attributes.getConflictSourceNoteGuid());
        if (attributes.isSetSubjectDate()) {
            noteValues.put("subject_date", attributes.getSubjectDate());
        } else {
            noteValues.put("subject_date", (String)null);
        }
        // When a share date is set but the note is inactive, neither the date nor the key column
        // is written, so the stored values stay.
        if (attributes.isSetShareDate()) {
            if (thriftNote.isActive()) {
                noteValues.put("note_share_date", attributes.getShareDate());
            }
        } else {
            noteValues.put("note_share_date", (String)null);
            noteValues.put("note_share_key", (String)null);
        }

        if (attributes.isSetContentClass()) {
            noteValues.put("content_class", attributes.getContentClass());
        } else {
            noteValues.put("content_class", (String)null);
        }

        // The column is written only when set, so an update without it keeps the stored editor.
        if (attributes.isSetLastEditorId()) {
            noteValues.put("last_editor_id", attributes.getLastEditorId());
        }

        if (attributes.isSetPlaceName()) {
            noteValues.put("place_name",
                    attributes.getPlaceName());
        } else{
            noteValues.put("place_name", (String)null);
        }

        if (attributes.isSetReminderTime()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(attributes.getReminderTime());
            // The reminder is cut to the whole minute, so 10:15:42.318 is stored as 10:15:00.000.
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            noteValues.put("task_due_date",
                    calendar.getTimeInMillis());
        } else {
            noteValues.put("task_due_date", (String)null);
        }

        if (attributes.isSetReminderDoneTime()) {
            noteValues.put("task_complete_date",
                    attributes.getReminderDoneTime());
        } else {
            noteValues.put("task_complete_date",
                    (String)null);
        }

        if (attributes.isSetReminderOrder()) {
            noteValues.put("task_date",
                    attributes.getReminderOrder());
        } else {
            noteValues.put("task_date",
                    (String)null);
        }

        return noteValues;
    }


}
