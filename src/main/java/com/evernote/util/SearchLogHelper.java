/*
 * Builds search log records and sends them to the note store. saveSearchContext takes the context
 * bytes from a search result and stores them for each returned note GUID, in a map that is
 * Java-serialized, Base64-encoded and kept in a preference. When a note is later selected and the
 * caller has no bytes of its own, sendSearchLog looks them up in that map by the selected GUID and
 * attaches them to the record. All failures are logged and swallowed, so none of the public
 * methods throw. Only saveSearchContext is synchronized; loading and persisting the map are not
 * locked on their own.
 */
package com.evernote.util;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.evernote.PrefKeys;
import com.evernote.client.BaseSession;
import app.notestore.LogRequest;
import app.notestore.NoteFilter;
import app.notestore.NoteStoreClient;
import app.notestore.NoteTypes;
import app.notestore.SearchRecord;
import app.notestore.NotesMetadataList;
import app.notestore.SearchScope;
import logging2.TagLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects and sends search-related events
 */

public final class SearchLogHelper {

    protected static final TagLogger log = TagLogger.forTag(SearchLogHelper.class.getSimpleName());

    private SearchLogHelper() {}

    /**
     * @param si search related info
     * @return object for server request
     */
    private static LogRequest buildSearchRecord(@NonNull final SearchLogInfo si) {
        // The scope is BUSINESS when businessScope is true and PERSONAL otherwise. When noteCount
        // is null, the record's note count is left unset.
        final LogRequest request = new LogRequest();
        final SearchRecord sr = new SearchRecord();
        sr.setUserQuery(si.userQuery);
        sr.setNoteFilter(si.noteFilter);
        sr.setSearchScope(si.businessScope ? SearchScope.BUSINESS : SearchScope.PERSONAL);
        sr.setSearchTime(si.searchTime);
        if (si.noteCount != null) {
            sr.setNoteCount(si.noteCount);
        }
        if (si.selectedNoteGuid != null) {
            // The select time is the moment the record is built, not the time the note was
            // actually picked.
            sr.setSelectTime(System.currentTimeMillis());
            sr.setSelectedNoteGUID(si.selectedNoteGuid);
            // The rank is sent one-based: a noteRank of 0, the top result, is sent as 1.
            sr.setNoteRank(si.noteRank + 1);
            // load context bytes if needed
            if (si.searchContextBytes == null) {
                Map<String, byte[]> contextMap = loadSearchContextMap();
                // The looked-up bytes are written back into si, so the caller's object keeps them
                // after this call.
                si.searchContextBytes = contextMap != null ? contextMap.get(si.selectedNoteGuid) : null;
            }
        }
        // When bytes are present, the filter set above is replaced by a new filter that carries
        // only the context bytes.
        if (si.searchContextBytes != null) {
            NoteFilter filter = new NoteFilter();
            filter.setSearchContextBytes(si.searchContextBytes);
            sr.setNoteFilter(filter);
        }
        request.setSearchRecord(sr);
        return request;
    }

    /**
     * Load map of note GUIDs to search context bytes from shared preferences
     * @return map of note GUIDs to search context bytes; empty if nothing could be loaded
     */
    @NonNull
    @VisibleForTesting
    static Map<String, byte[]> loadSearchContextMap() {
        Map<String, byte[]> ret = null;
        // A missing preference gives null and leads straight to the empty-map fallback below.
        String mapStr = PrefKeys.searchContextBytesInfo.getValue();
        if (mapStr != null) {
            try {
                // NO_WRAP matches the flag used when the map is written, so the string decodes
                // back to the exact serialized bytes.
                byte[] bytes = Base64.decode(mapStr, Base64.NO_WRAP);
                final ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                final ObjectInputStream ois = new ObjectInputStream(bis);
                //noinspection unchecked
                ret = (Map) ois.readObject();
            } catch (Exception e) {
                log.error("Error while getting map of search context bytes from preferences::error", e);
            }
        }
        // A failed decode, a failed deserialization or a missing value all end up as an empty
        // mutable HashMap, so callers can put into the result without a null check.
        if (ret == null) {
            ret = new HashMap<>();
        }
        return ret;
    }

    private static void logSearchRecord(@NonNull LogRequest logRequest) {

        // Builds one debug line with the query, scope, count and time, plus the selection and
        // filter details when they are present.
        final SearchRecord record = logRequest.getSearchRecord();
        final StringBuilder sb = new StringBuilder();
        sb.append("*** Sent search log info: ");
        sb.append("query = ").append(record.getUserQuery());
        sb.append("; search scope = ").append(record.getSearchScope());
        sb.append("; noteCount = ").append(record.getNoteCount());
        sb.append("; record.searchTime = ").append(record.getSearchTime());

        if (record.getSelectedNoteGUID() != null) {
            sb.append("; selected note guid = ").append(record.getSelectedNoteGUID());
            sb.append("; note rank = ").append(record.getNoteRank());
        }

        final NoteFilter filter = record.getNoteFilter();
        if (filter != null) {
            sb.append("; Filter: ");
            sb.append("words = ").append(filter.getWords());
            sb.append("; order = ").append(filter.getOrder());
            sb.append("; timezone = ").append(filter.getTimeZone());
            sb.append("; notebook guid =").append(filter.getNotebookGuid());
            if (filter.getSearchContextBytes() != null) {
                sb.append("; searchContextBytes = ").append(Arrays.toString(filter.getSearchContextBytes()));
            }
        }
        log.debug(sb.toString());
    }

    /**
     * @param sr keep searchContextBytes to be attached after that to a log record when a note is selected
     */
    public static synchronized void saveSearchContext(@Nullable NotesMetadataList sr) {
        // Nothing is stored when there is no result or the result has no context bytes.
        if (sr == null || sr.getSearchContextBytes() == null) {
            return;
        }
        // A read-modify-write on the preference. The method is synchronized so that two saves
        // running at once don't drop each other's entries.
        Map<String, byte[]> map = loadSearchContextMap();
        final byte[] bytes = sr.getSearchContextBytes();
        final List<NoteTypes> notes = sr.getNotes();
        if (notes != null && !notes.isEmpty()) {
            for (NoteTypes note : notes) {
                if (!TextHelper.isEmpty(note.getGuid())) {
                    // Every note in one result shares the same byte array. A GUID seen in an
                    // earlier search is overwritten with the newer context, and notes with empty
                    // GUIDs are skipped.
                    map.put(note.getGuid(), bytes);
                }
            }
        }
        persistSearchContextMap(map);
    }

    @VisibleForTesting
    static void persistSearchContextMap(@NonNull Map<String, byte[]> map) {
        // Serializes the whole map and stores it as a single Base64 string. On failure the error
        // is logged and the stored value stays as it was.
        try {
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(map);
            String mapStr = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
            PrefKeys.searchContextBytesInfo.setValue(mapStr);
        } catch (Exception e) {
            log.error("Error while saving map of search context bytes to preferences::error", e);
        }
    }

    /**
     * @param session to get connection
     * @param si      to get a number of parameters
     */
    @WorkerThread
    public static void sendSearchLog(@NonNull BaseSession session, @NonNull SearchLogInfo si) {

        // Marked for a worker thread because it makes a network call through the sync connection.
        // Any exception, from building the record or from sending it, is logged and not rethrown.
        try {
            final NoteStoreClient noteStore = session.getSyncConnection().getClient();
            final LogRequest request = buildSearchRecord(si);
            noteStore.sendLogRequest(session.getAuthenticationToken(), request);

            // write debug log
            if (ServiceLocator.features().isEnabled()) {
                logSearchRecord(request);
            }
        } catch (Exception e) {
            log.error("Error while sending search log request::error", e);
        }
    }

    /**
     * Object for collecting parameters for a search logging
     */
    public static class SearchLogInfo {
        public String userQuery; // query string
        public NoteFilter noteFilter;  // NoteFilter instance
        public long searchTime; //  search action time
        /**
         * True selects the BUSINESS search scope; false selects PERSONAL.
         */
        public boolean businessScope;
        public String selectedNoteGuid; // selected note guid
        public byte[] searchContextBytes; // search context bytes; if null, they are looked up in the map of GUIDs to bytes from prefs
        /**
         * Zero-based here; buildSearchRecord adds one before sending.
         */
        public int noteRank; //  position of the selected note in the search result list
        /**
         * Boxed so that null can mean the count is unknown; in that case the record field is left
         * unset.
         */
        public Integer noteCount;
        public static String tag;
    }
}
