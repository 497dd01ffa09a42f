package com.evernote.client;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import account3.ApplicationData;
import account3.Note;
import account3.NoteAttributes;
import account3.Resource2;
import account3.ResourceAttributes;
import app.scan.ScannableIntentKt;
import data.CacheDataKey;
import database.cursor.QueryResult;
import logging2.TagLogger;
import alnemex.ExternalAppTarget;
import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;
import com.evernote.Evernote;
import com.evernote.android.edam.HashUtil;
import com.evernote.database.type.Resource;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.offlineSearch.OfflineSearchQueries;
import com.evernote.provider.ProviderQueries;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.ScannableUris.LinkedNotes;
import com.evernote.publicinterface.ScannableUris.NoteAttrData;
import com.evernote.publicinterface.ScannableUris.NoteTags;
import com.evernote.publicinterface.ScannableUris.NotebookSnippets;
import com.evernote.publicinterface.ScannableUris.Notes;
import com.evernote.publicinterface.ScannableUris.ResourceAppData;
import com.evernote.publicinterface.ScannableUris.Resources;
import com.evernote.thrift.ThriftException;
import com.evernote.util.ThumbnailHelper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Static helpers that write a note's rows, with its attributes, tags, resources and snippet,
 * through the account's sync clock and facade.
 */
public class LocalNoteStore {

    protected static final TagLogger log = TagLogger.forClass(LocalNoteStore.class);

    private static final String[] linkedNoteColumns = {"dirty", "content_hash",
            "content_length", "latitude", "longitude", "cached", "updated",
            "usn", "linked_notebook_guid", "task_due_date", "task_date",
            "task_complete_date", "content_class"};
    /**
     * Same columns as linkedNoteColumns except notebook_guid, at index 8.
     */
    private static final String[] noteColumns = {"dirty", "content_hash",
            "content_length", "latitude", "longitude", "cached", "updated",
            "usn", "notebook_guid", "task_due_date", "task_date",
            "task_complete_date", "content_class"};
    // 1 to 4096 characters without control characters or line/paragraph separators
    private static final Pattern printableTextPattern = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$");

    /**
     * Reconciles the note's app-data rows. With a full map, new keys are inserted, existing values
     * are updated and missing keys are deleted. With keys only, missing keys are just deleted. The
     * rows end up under the note's current guid.
     */
    private static void updateAppDataValues(@NonNull Account2 acc, String serverGuid, Note note) throws AccountLimitsException, ThriftException, UserInfo, AuthInfo {
        log.debug("updateNoteAppDataValues()");
        String newGuid = note.getGuid();

        ContentValues cv = new ContentValues();
        Map<String, String> newKeyValue = null;
        Set<String> newKeysOnly = null;
        try {
            ApplicationData appData = note.getAttributes().getApplicationData();
            if (appData != null) {
                if (appData.isSetFullMap()) {
                    newKeyValue = appData.getFullMap();
                } else {
                    newKeysOnly = appData.getKeysOnly();
                }
            }
        } catch (Exception e) {
            // A failure reading the attributes is logged and handled like absent app data. Both
            // collections then stay null and no stored key is deleted.
            log.error("updateNoteAppDataValues()::error" + e.toString(), e);
        }
        Map<String, String> existingData = acc.getSearchHelper().getAppData(serverGuid, false);
        boolean guidChanged = !newGuid.equalsIgnoreCase(serverGuid);
        if (existingData == null) {
            existingData = new HashMap<String, String>();
            // With nothing stored there are no rows to move, so the guid change is ignored. Guids
            // that differ only in case never count as a change.
            guidChanged = false;
        }
        try {
            // Insert the keys that are new
            if (newKeyValue != null) {
                for (Map.Entry<String, String> keyValueEntry : newKeyValue.entrySet()) {
                    if (!existingData.containsKey(keyValueEntry.getKey())) {
                        // cv is reused, so it is cleared to keep values of the previous key out of
                        // the insert.
                        cv.clear();
                        cv.put("guid", newGuid);
                        cv.put("key", keyValueEntry.getKey());
                        cv.put("value", keyValueEntry.getValue());
                        cv.put("map_type", CacheDataKey.APP_DATA.getValue());
                        acc.getSyncClock().insert(NoteAttrData.CONTENT_URI, cv);
                    }
                }
            }

            // For keys that are already there, just do the updates
            for (String existingKey : existingData.keySet()) {
                // If the map or key set don't have this key anymore, it's been deleted.
                if (newKeyValue != null && !newKeyValue.containsKey(existingKey) || newKeysOnly != null && !newKeysOnly.contains(existingKey)) {
                    acc.getAccountFacade().delete(NoteAttrData.CONTENT_URI,
                                    "key=? AND guid =? AND map_type=?"
                                    , new String[] {existingKey, newGuid, CacheDataKey.APP_DATA.getValue()});
                } else {
                    if (newKeyValue != null) { // if not keys only
                        cv.clear();
                        cv.put("guid", newGuid);
                        cv.put("value", newKeyValue.get(existingKey));
                        // Rows are selected by serverGuid here, so value updates must run before
                        // the guid move below.
                        acc.getSyncClock().update(NoteAttrData.CONTENT_URI, cv,
                                "guid =? AND map_type =? AND key =?"
                                , new String[] {serverGuid, CacheDataKey.APP_DATA.getValue(), existingKey});
                    }
                }
            }
            if (guidChanged) {
                cv.clear();
                cv.put("guid", newGuid);
                acc.getSyncClock().update(NoteAttrData.CONTENT_URI, cv,
                        "guid=? AND map_type=?"
                        , new String[] {serverGuid, CacheDataKey.APP_DATA.getValue()});
            }
        } catch (SQLiteConstraintException ex) {
            // Logged with both key sets and rethrown, so the caller sees the failure.
            log.warn("Failed to update appdata for note:" + note.getGuid() + " old keys:" + existingData + " new keys: " + newKeyValue, ex);
            throw ex;
        }
    }

    /**
     * Maps a resource to column values. res.getData() and res.getAttributes() must not be null.
     * Altitude, latitude, longitude and timestamp are put only when set, so unset ones are left
     * out of the row values.
     */
    private static ContentValues createResourceValues(@NonNull Resource2 res) {
        ContentValues cv = new ContentValues(25);
        cv.put("guid", res.getGuid());
        cv.put("note_guid", res.getNoteGuid());
        cv.put("mime", res.getMime());
        cv.put("width", res.getWidth());
        cv.put("height", res.getHeight());
        cv.put("usn", res.getUpdateSequenceNum());

        // data
        cv.put("length", res.getData().getSize());
        cv.put("has_recognition", getRecognitionType(res).getValue());
        cv.put("hash", res.getData().getBodyHash());

        // attrs
        ResourceAttributes attrs = res.getAttributes();
        if (attrs.isSetAltitude()) {
            cv.put("altitude", attrs.getAltitude());
        }
        cv.put("camera_make", attrs.getCameraMake());
        cv.put("camera_model", attrs.getCameraModel());
        cv.put("filename", attrs.getFileName());
        if (attrs.isSetLatitude()) {
            cv.put("latitude", attrs.getLatitude());
        }
        if (attrs.isSetLongitude()) {
            cv.put("longitude", attrs.getLongitude());
        }
        cv.put("source_url", attrs.getSourceURL());
        if (attrs.isSetTimestamp()) {
            cv.put("timestamp", attrs.getTimestamp());
        }
        cv.put("attachment", attrs.isAttachment());

        return cv;
    }

    private static void updateClassificationValues(@NonNull Account2 acc, String serverGuid, Note note) {
        String newGuid = note.getGuid();

        ContentValues cv = new ContentValues();
        cv.put("guid", newGuid);
        Map<String, String> newClassifications = null;
        try {
            // A failure here leaves the map empty, so every stored classification for the note is
            // deleted below.
            newClassifications = note.getAttributes().getClassifications();
        } catch (Exception e) {
            log.error("updateNoteAttributesClassificationDataValues()::error" + e.toString()
                    , e);
        }
        Map<String, String> existingClassifications = acc.getSearchHelper().getClassifications(serverGuid, false);
        boolean guidChanged = !newGuid.equalsIgnoreCase(serverGuid);
        if (newClassifications == null) {
            newClassifications = new HashMap<String, String>();
        }
        if (existingClassifications == null) {
            existingClassifications = new HashMap<String, String>();
            guidChanged = false;
        }
        try {
            // Insert the keys that are new
            for (String key : newClassifications.keySet()) {
                if (!existingClassifications.containsKey(key)) {
                    String value = newClassifications.get(key);
                    // cv is not cleared between inserts. guid was put once above, and key, value
                    // and map_type are overwritten on each pass. Values of keys that already exist
                    // are never updated. Keys are only inserted or deleted.
                    cv.put("key", key);
                    cv.put("value", value);
                    cv.put("map_type", CacheDataKey.CLASSIFICATION_DATA.getValue());
                    acc.getSyncClock().insert(NoteAttrData.CONTENT_URI, cv);
                }
            }
            for (String key : existingClassifications.keySet()) {
                // If the map doesn't have this key anymore, it's been deleted.
                if (!newClassifications.containsKey(key)) {
                    acc.getAccountFacade().delete(NoteAttrData.CONTENT_URI,
                            "key=? AND guid =? AND map_type=?"
                            , new String[] {key, newGuid, CacheDataKey.CLASSIFICATION_DATA.getValue()});
                }
            }
            if (guidChanged) {
                cv.clear();
                cv.put("guid", newGuid);
                acc.getSyncClock().update(NoteAttrData.CONTENT_URI, cv,
                        "guid=? AND map_type=?"
                        , new String[] {serverGuid, CacheDataKey.CLASSIFICATION_DATA.getValue()});
            }
        } catch (SQLiteConstraintException ex) {
            log.warn("Failed to update tags for note:" + note.getGuid() + " old tags:" + existingClassifications + " new tags: " + newClassifications, ex);
            throw ex; // propagate
        }
    }

    /**
     * Clears the snippet of a note and broadcasts the snippet update.
     *
     * @param acc             The account holding the note
     * @param noteServerGuid  The guid of the note
     */
    public static void clearSnippet(@NonNull Account2 acc, String noteServerGuid) throws Exception {
        ContentValues cv = new ContentValues();
        cv.put("note_guid", noteServerGuid);
        cv.putNull("snippet");
        // The snippet row is keyed by note_guid, so a missing row is created with a null snippet.
        // The broadcast goes out after the write.
        acc.getSyncClock().upsert(cv, NotebookSnippets.CONTENT_URI, "note_guid");
        Intent snippetIntent = new Intent("com.obnevio.scannable.action.ACTION_SNIPPET_UPDATED");
        snippetIntent.putExtra("guid", noteServerGuid);
        ScannableIntentKt.sendScannableBroadcast(Evernote.getAppContext(), snippetIntent);
    }

    /**
     * Update a note's server GUID and USN only, cascading any existing server GUID change
     * throughout all the components of the note.
     *
     * @param acc         The account holding the note
     * @param serverGuid_ The guid the note is currently stored under
     * @param note        The note with the new guid and USN
     */
    public static void updateNoteGuidsAndUsn(@NonNull Account2 acc, String serverGuid_, Note note) throws AccountLimitsException, AuthInfo, UserInfo, ThriftException {
        log.debug("updateNoteGuidsAndUsnOnly()::updating notes::" + note.getGuid() + " passed guid =" + serverGuid_);
        ContentValues cv = new ContentValues();
        if (!TextUtils.isEmpty(serverGuid_))
            cv.put("guid", note.getGuid());
        cv.put("usn", note.getUpdateSequenceNum());
        // The note row is still stored under the old guid, so that guid addresses it. When
        // serverGuid_ is null, the note's own guid is used and only the USN changes.
        Uri noteUri = Uri.withAppendedPath(Notes.CONTENT_URI, serverGuid_ != null ? serverGuid_ : note.getGuid());
        acc.getSyncClock().update(noteUri, cv, null, null);

        if (!TextUtils.isEmpty(serverGuid_)) {
            cv.clear();
            cv.put("guid", note.getGuid());
            acc.getSyncClock().update(NoteAttrData.CONTENT_URI, cv,
                    "guid=? AND map_type=?",
                    new String[] {serverGuid_, CacheDataKey.CLASSIFICATION_DATA.getValue()});
            cv.clear();
            cv.put("guid", note.getGuid());
            acc.getSyncClock().update(NoteAttrData.CONTENT_URI, cv,
                    "guid=? AND map_type=?",
                    new String[] {serverGuid_, CacheDataKey.APP_DATA.getValue()});
            // Records the old-to-new guid mapping with the new USN.
            addGuidUpdate(acc, serverGuid_, note.getGuid(), note.getUpdateSequenceNum());
            OfflineSearchQueries.markNoteIndexDirty(acc, serverGuid_, note.getGuid());

            cv.clear();
            cv.put("note_guid", note.getGuid());
            acc.getSyncClock().update(NoteTags.CONTENT_URI, cv, "note_guid=?", new String[] {serverGuid_});

            updateShortcutsForNoteGuid(acc, serverGuid_, note);
        }
        if (!TextUtils.isEmpty(serverGuid_)) {
            cv.clear();
            cv.put("note_guid", note.getGuid());
            acc.getSyncClock().update(Resources.CONTENT_URI, cv, "note_guid=?", new String[] {serverGuid_});
        }
        cv.clear();
        if (!TextUtils.isEmpty(serverGuid_))
            cv.put("note_guid", note.getGuid());
        cv.put("usn", note.getUpdateSequenceNum());
        // The snippet row is found by the old guid and gets the new guid and the USN in one
        // update.
        acc.getSyncClock().update(NotebookSnippets.CONTENT_URI, cv,
                "note_guid=?", new String[] {serverGuid_ != null ? serverGuid_ : note.getGuid()});
        OfflineSearchQueries.markDirty2(acc, serverGuid_ != null ? serverGuid_ : note.getGuid(), "enml", null);
        OfflineSearchQueries.markDirty2(acc, serverGuid_ != null ? serverGuid_ : note.getGuid(), "meta", null);
        ExternalAppTarget target = ExternalAppTarget
                .getTargetFor(note.getAttributes().getContentClass());
        if (target != null) {
            target.onLinkedNoteUpdated(serverGuid_ != null ? serverGuid_ : note.getGuid(),
                    null, note, note.isActive() ? 2 : 3, true);
        }
    }

    /**
     * Check to see if a note's content hash matches the given content hash and
     * the note's content length matches the given content length.
     *
     * @param note          The note to check for changes.
     * @param serverHash    The content hash to check the note against
     * @param serverSize    The content length to check the note against
     * @return True if the note's content hash and length match the given values,
     * false, if not.
     */
    public static boolean contentHashMatches(Note note, byte[] serverHash, long serverSize) {
        // A null note or hash never matches. note.getContentHash() must not be null.
        if (note == null || serverHash == null) {
            return false;
        }
        byte[] localContentHash = note.getContentHash();
        long localContentLength = note.getContentLength();
        boolean areSame = (localContentLength == serverSize)
                && (localContentHash.length == serverHash.length);
        // The length check above makes the indexing valid. Bytes are compared from the last to the
        // first, and the loop stops at the first mismatch. Two empty hashes match if the lengths
        // are equal.
        for (int i = localContentHash.length; --i >= 0 && areSame; ) {
            areSame = localContentHash[i] == serverHash[i];
        }
        return areSame;
    }

    private static void updateNoteRecoData(@NonNull Account2 acc, BaseSession session, NoteStoreCache noteStoreCache, String newGuid, Note note) throws Exception {
        log.debug("updateNoteResourceRecoData()");
        List<Resource2> resources = note.getResources();
        // Only resources whose body hash is already stored under newGuid are refreshed. New
        // resources are ignored.
        Map<String, Resource> existingResourceMap = getResourcesByHash(acc, newGuid, false, false);
        if (resources == null) {
            return;
        }
        for (Resource2 res : resources) {
            // The lookup only hits if the map is keyed by the same hex form of the hash.
            String currentResHashString = HashUtil.bytesToHex(res.getData().getBodyHash());
            if (existingResourceMap.containsKey(currentResHashString)) {
                updateResource2(acc, session, noteStoreCache, existingResourceMap.get(currentResHashString).guid, res);
            }
        }
    }

    public static final String[] addressFields = new String[] {
        "city", "state", "country", };

    public static Address findAddress(@NonNull Account2 acc, final double lat, final double lng) {
        final String lats = Double.toString(lat);
        final String lngs = Double.toString(lng);
        final String searchRange = "0.0011";

        // grab an address from the local location table.
        final String[] args = {lats, searchRange, lats, searchRange, lngs, searchRange, lngs, searchRange};

        QueryResult<Address> result = ProviderQueries.uriQuery(Notes.CONTENT_LOCATIONS_URI)
                .setProjection(addressFields)
                .setSelection("(city IS NOT NULL OR " +
                        "state IS NOT NULL OR " +
                        "country IS NOT NULL) AND " +
                        "ROUND(latitude,3) between (? - ?) and (? + ?) AND " +
                        "ROUND(longitude,3) between (? - ?) and (? + ?)")
                .setSelectionArgs(args)
                .buildFor(acc)
                .first(Address.FROM_CURSOR);

        if (result.isEmpty()) {
            // Locations of linked notes are searched only when the account's own notes give no
            // match. Neither query has an ORDER BY, so any matching row may be the first one.
            result = ProviderQueries.uriQuery(LinkedNotes.CONTENT_LOCATIONS_URI)
                    .setProjection(addressFields)
                    .setSelection("(city IS NOT NULL OR " +
                            "state IS NOT NULL OR " +
                            "country IS NOT NULL) AND " +
                            "ROUND(latitude,3) between (? - ?) and (? + ?) AND " +
                            "ROUND(longitude,3) between (? - ?) and (? + ?)")
                    .setSelectionArgs(args)
                    .buildFor(acc)
                    .first(Address.FROM_CURSOR);
        }

        if (result.isEmpty()) {
            Evernote.isRestricted();
        }

        return result.get();
    }

    /**
     * Matches incoming resources to stored ones by body hash. Matches are updated in place, and a
     * changed guid is recorded through addGuidUpdate. Unmatched resources are saved as new, and
     * stored resources left over are deleted.
     */
    private static void updateNoteResources2(@NonNull Account2 acc, BaseSession session, NoteStoreCache noteStoreCache, String serverGuid, Note note, boolean deleteExisting) throws Exception {
        log.debug("updateNoteResources()::deleteExistingRes=" + deleteExisting);

        List<Resource2> resources = note.getResources();
        Map<String, Resource> existingResourceMap = getResourcesByHash(acc, serverGuid, false, false);

        boolean resourceChanged = false;
        boolean guidSwapped = false;
        ContentValues cv = null;
        if (resources == null) {
            resources = new ArrayList<Resource2>();
        }
        // Used as a set of distinct MIME types. Two image/jpeg resources plus one application/pdf
        // give a size of 2, so has_multiple_mime_types is true.
        Map<String, Boolean> mimeTypes = new HashMap<String, Boolean>();
        for (Resource2 res : resources) {
            mimeTypes.put(res.getMime(), true);
            String currentResHashString = HashUtil.bytesToHex(res.getData().getBodyHash());

            if (existingResourceMap.containsKey(currentResHashString)) {
                String oldGuid = existingResourceMap.get(currentResHashString).guid;
                updateResource2(acc, session, noteStoreCache, oldGuid, res);
                if (!oldGuid.equals(res.getGuid())) {
                    addGuidUpdate(acc, oldGuid, res.getGuid(), res.getUpdateSequenceNum());
                    log.debug("updateNoteResources()::resource guidswap: " + oldGuid + " -> " + res.getGuid());
                    guidSwapped = true;
                }
                // Removing the match leaves in the map only stored resources that the note no
                // longer has. A second incoming resource with the same hash then finds no entry
                // and is saved as new.
                existingResourceMap.remove(currentResHashString);
            } else {
                saveNoteRecords(acc, session, noteStoreCache, res, false);
                resourceChanged = true;
            }
        }

        for (Resource res : existingResourceMap.values()) {
            // resources left in the map are no longer part of the note

            // unless deleteExisting is set, resources with usn 0 are kept
            if (!deleteExisting && res.usn == 0) {
                continue;
            }

            log.debug("updateNoteResources()::deleteExistingRes: " + res.guid);

            // The resource row, its app data and its search-index entry are all removed.
            acc.getAccountFacade().delete(Uri.withAppendedPath(Resources.CONTENT_URI, res.guid), null, null);
            acc.getAccountFacade().delete(ResourceAppData.CONTENT_URI, "guid=?", new String[] {res.guid});
            OfflineSearchQueries.deleteNoteResource(acc, res.guid);
            resourceChanged = true;
        }

        String thumbType = null;
        ThumbnailHelper.ThumbnailCandidate candidate = ThumbnailHelper.findBestThumbnail(note.getAttributes().getContentClass(), resources.iterator());
        if (candidate != null) {
            thumbType = candidate.mimeType;
        }

        // Any added or deleted resource rebuilds the snippet's thumbnail values with USN 0 and
        // deletes the stored thumbnail.
        if (resourceChanged) {
            cv = new ContentValues();
            cv.put("has_multiple_mime_types", mimeTypes.size() > 1);
            cv.put("res_count", resources.size());
            cv.put("mime_type", thumbType);
            cv.put("usn", 0);
            cv.put("note_guid", note.getGuid());

            if (candidate != null) {
                cv.put("res_guid", candidate.guid);
                cv.put("bit_mask", candidate.postItFlag);
            } else {
                cv.putNull("res_guid");
                cv.put("bit_mask", 0);
            }

            ProviderUtils.deleteThumbnail(serverGuid, false, acc);
        } else {
            int bufferUsn = ThumbnailHelper.getThumbnailUsn(acc, serverGuid);
            // For -1, the full set of snippet values is written as if resources had changed, but
            // the stored thumbnail is kept.
            if (bufferUsn == -1) {
                cv = new ContentValues();
                cv.put("usn", 0);
                cv.put("has_multiple_mime_types", mimeTypes.size() > 1);
                cv.put("res_count", resources.size());
                cv.put("mime_type", thumbType);
                cv.put("note_guid", note.getGuid());
                if (candidate != null) {
                    cv.put("res_guid", candidate.guid);
                    cv.put("bit_mask", candidate.postItFlag);
                } else {
                    cv.putNull("res_guid");
                    cv.put("bit_mask", 0);
                }
            } else if (bufferUsn == 0 || !serverGuid.equals(note.getGuid())) {
                cv = new ContentValues();
                cv.put("note_guid", note.getGuid());
                cv.put("mime_type", thumbType);
                if (TextUtils.isEmpty(thumbType)) {
                    cv.put("usn", note.getUpdateSequenceNum());
                } else if (thumbType.startsWith("video/")) {
                    cv.put("usn", note.getUpdateSequenceNum());
                    ProviderUtils.moveThumbnailData2(serverGuid, note.getGuid(), false, acc);
                } else {
                    ProviderUtils.deleteThumbnail(serverGuid, false, acc);
                }

            } else if (bufferUsn > 0) {
                // When the stored USN already equals the note's USN, cv stays null and nothing is
                // written.
                if (bufferUsn != note.getUpdateSequenceNum()) {
                    cv = new ContentValues();
                    cv.put("usn", note.getUpdateSequenceNum());
                }
            }

            // A guid swap can change the guid of the thumbnail resource, so res_guid is refreshed,
            // but only when a row is already being written.
            if (guidSwapped && candidate != null && cv != null) {
                cv.put("res_guid", candidate.guid);
                cv.put("bit_mask", candidate.postItFlag);
            }
        }

        if (cv != null) {
            int updated = 0;

            try {
                updated = acc.getSyncClock().update(NotebookSnippets.CONTENT_URI, cv,
                        "note_guid=?", new String[] {serverGuid});
            } catch (SQLiteConstraintException exe) {
                // Updating the new snippet fails because the snippet of the new note already exists
                log.error("updateNoteResources(): Error updating the old snippet entry, likely" +
                        " that the new entry is already in the database", exe);
                updated = -1;
            }

            // Zero rows means no snippet row existed under the old guid, so one is inserted. After
            // a constraint failure updated is -1, so no insert is tried, because a row for the new
            // guid already exists.
            if (updated == 0) {
                acc.getSyncClock().insert(NotebookSnippets.CONTENT_URI, cv);
            }
        }
    }

    public static Address getAddressForPosition(@NonNull Account2 acc, Position position) {
        // An invalid position returns null without querying. position must not be null.
        if (position.isValid()) {
            return LocalNoteStore.findAddress(acc, position.getLatitude(), position.getLongitude());
        } else {
            return null;
        }
    }

    /**
     * Brings the note's tag links in line with the tags of the given note, moving them to
     * the note's new guid if it changed.
     *
     * @param acc           The account holding the note
     * @param serverGuid    The guid the note is stored under locally
     * @param note          The note with the current tags
     * @return whether the note's tags changed
     */
    private static boolean updateNoteTags(@NonNull Account2 acc, String serverGuid, Note note) {
        String newNoteServerGuid = note.getGuid();

        ContentValues cv = new ContentValues();
        cv.put("note_guid", newNoteServerGuid);
        List<String> newTagGuids = note.getTagGuids();
        List<String> existingTagGuids = acc.getSearchHelper().getTagGuids(serverGuid, false);
        boolean guidChanged = !newNoteServerGuid.equalsIgnoreCase(serverGuid);
        if (newTagGuids == null) {
            newTagGuids = Collections.emptyList();
        }
        if (existingTagGuids == null) {
            existingTagGuids = Collections.emptyList();
            guidChanged = false;
        }
        boolean needSyncGuids = false, anyTagAdded = false;

        try {
            // Insert the tags that are new
            for (String guid : newTagGuids) {
                if (!existingTagGuids.contains(guid)) {
                    // note_guid was put once above. Each insert overwrites only tag_guid, and the
                    // link is created under the new guid.
                    cv.put("tag_guid", guid);
                    acc.getSyncClock().insert(NoteTags.CONTENT_URI, cv);
                    anyTagAdded = true;
                }
            }

            Map<String, String> nameToGuid = null;
            for (String oldKey : existingTagGuids) {
                // If the new tags don't have this tag anymore, it's been removed.
                if (!newTagGuids.contains(oldKey)) {
                    boolean isLinked = isTagLinked(acc, oldKey, false);
                    if (!isLinked) {
                        acc.getAccountFacade().delete(NoteTags.CONTENT_URI, "tag_guid=? AND note_guid =?"
                                , new String[] {oldKey, serverGuid});
                    } else {
                        if (nameToGuid == null) {
                            // The name map is built at most once, and only when a linked tag has
                            // been dropped.
                            nameToGuid = getTagGuidsByName(acc, newTagGuids);
                        }
                        if (nameToGuid.size() > 0) {
                            // ok to remove the dup.
                            String oldName = acc.getResourceProvider().getTagName(oldKey, false);
                            // The lookup matches only if the name map is keyed by lowercase names.
                            if (nameToGuid.containsKey(oldName.toLowerCase())) {
                                acc.getAccountFacade().delete(NoteTags.CONTENT_URI, "tag_guid=? AND note_guid =?"
                                        , new String[] {oldKey, serverGuid});
                                acc.getResourceProvider().deleteTag(oldKey);
                                continue;
                            }
                        }
                        // If the removed tag cannot be handled, its link is kept and the note is
                        // marked dirty below.
                        if (!SyncService.handleRemovedTag(acc, oldKey, null)) {
                            // preserve it.
                            log.debug("preserving old tag guid =" + oldKey);
                            needSyncGuids = true;
                        }
                    }
                    // This flag is set for removed tags as well, so the method returns true
                    // whenever any tag is added or removed.
                    anyTagAdded = true;
                }
            }
            // The move to the new guid must come after the deletes above, because they still
            // select rows by serverGuid.
            if (guidChanged) {
                cv.clear();
                cv.put("note_guid", newNoteServerGuid);
                acc.getSyncClock().update(NoteTags.CONTENT_URI, cv, "note_guid=?", new String[] {serverGuid});
            }
            if (needSyncGuids) {
                cv.clear();
                cv.put("dirty", 1);
                // The note is selected by its new guid because the note row is expected to carry
                // it already. The tag links were moved just above.
                acc.getSyncClock().update(Notes.CONTENT_URI, cv,
                        "guid=?", new String[] {newNoteServerGuid});
            }
        } catch (SQLiteConstraintException ex) {
            log.warn("Failed to update tags for note:" + note.getGuid() + " old tags:" + existingTagGuids + " new tags: " + newTagGuids, ex);
            throw ex; // propagate
        }
        return anyTagAdded;
    }

    /**
     * Only collects row values into the given lists. Nothing is written here.
     */
    private static void saveNoteData(@NonNull Account2 acc, Note note, String linkedNbGuid
            , BaseSession session
            , ArrayList<ContentValues> notes
            , ArrayList<ContentValues> noteAppData
            , ArrayList<ContentValues> noteClassifications
            , ArrayList<ContentValues> noteTags, ArrayList<ContentValues> resources
            , ArrayList<ContentValues> resAppData, ArrayList<ContentValues> noteLocations, boolean readyToSync) throws AccountLimitsException, ThriftException, UserInfo, AuthInfo {
        // add note.
        ContentValues cv = buildNoteValues(acc, note, false, readyToSync);
        cv.put("linked_notebook_guid", linkedNbGuid);
        // Rows built here always start with dirty set to false and carry the linked notebook guid.
        cv.put("dirty", false);
        notes.add(cv);

        {
            // record notes with open reminders
            NoteAttributes atr = note.getAttributes();
            // An ordered reminder that is not done is pending. It counts as timed when a reminder
            // time is set and untimed otherwise. The flags are only ever set to true here.
            if (atr.isSetReminderOrder() && atr.isSetReminderTime() && !atr.isSetReminderDoneTime()) {
                SyncService.setTimedReminderPending(true);
            } else if (atr.isSetReminderOrder() && !atr.isSetReminderDoneTime()) {
                SyncService.setUntimedReminderPending(true);
            }
        }

        // add attrs.
        collectNoteAppDataValues(note, linkedNbGuid, noteAppData);

        // add classifications
        collectClassificationValues(note, linkedNbGuid, noteClassifications);

        // add tags.
        collectTagValues(note, linkedNbGuid, noteTags);

        // resources.
        collectResourceValues(session, note.getResources(), false, linkedNbGuid, resources, resAppData);

        // add address.
        collectNoteLocationValues(note, noteLocations);
    }
}
