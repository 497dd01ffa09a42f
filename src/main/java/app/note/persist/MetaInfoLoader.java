/*
 * Reads one note's metadata from the account's content provider into a MetaInfo. loadMetaInfo
 * picks the column list from the linked flag and queries the row for the note guid. It then hands
 * the cursor to populateMetaInfo, which maps column positions onto MetaInfo setters and builds the
 * reminder and position. App data, when requested, comes from a second query keyed by guid.
 * fetchMetaInfo and its wrappers turn any failure into null, while loadMetaInfoInto throws.
 */
package app.note.persist;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.location.Position;
import com.evernote.note.Reminder;
import com.evernote.publicinterface.ScannableUris;

import app.errors.IoFailureException;
import logging2.TagLogger;
import alnemex.ContentClass;

public class MetaInfoLoader {
    protected static final TagLogger LOG = TagLogger.forTag(MetaInfoLoader.class.getSimpleName());
    /**
     * Each entry's position in this array is the column index populateMetaInfo reads, so
     * reordering it breaks that mapping.
     */
    public static final String[] COLUMNS = new String[]{"guid", "usn", "title", "notebook_guid", "subject_date", "author", "source", "source_url", "source_app", "latitude", "longitude", "altitude", "content_hash", "content_length", "task_date", "task_due_date", "task_complete_date", "content_class", "state_mask", "conflict_guid", "updated", "created", "titleQuality", "note_restrictions", "place_name", "size", "size_delta"};
    /**
     * Same order as COLUMNS, but with linked_notebook_guid at index 3 and without the two trailing
     * size columns.
     */
    public static final String[] LINKED_COLUMNS = new String[]{"guid", "usn", "title", "linked_notebook_guid", "subject_date", "author", "source", "source_url", "source_app", "latitude", "longitude", "altitude", "content_hash", "content_length", "task_date", "task_due_date", "task_complete_date", "content_class", "state_mask", "conflict_guid", "updated", "created", "titleQuality", "note_restrictions", "place_name"};

    private static MetaInfo loadMetaInfo(@NonNull Account2 account, String noteGuid, boolean linked, boolean business, MetaInfo metaInfo, boolean loadAppData) throws IoFailureException {
        LOG.debug("getMetaInfo()::guid=" + noteGuid);
        Cursor cursor = null;
        try {
            Uri uri;
            String[] columns;
            if (linked) {
                // Both branches build the URI the same way; only the column list depends on
                // linked.
                uri = ScannableUris.getNotesUri(business, linked);
                columns = LINKED_COLUMNS;
            } else {
                uri = ScannableUris.getNotesUri(business, linked);
                columns = COLUMNS;
            }
            uri = Uri.withAppendedPath(uri, noteGuid);
            cursor = account.getTagProvider().query(uri, columns, null, null, null);
            // A missing cursor and an empty result both mean the note row is absent.
            if (cursor == null || !cursor.moveToFirst()) {
                throw new IoFailureException("note not found " + noteGuid);
            }
            if (metaInfo == null) {
                // A new MetaInfo gets the guid and account before the row is copied in. clearAll
                // runs only for this new instance; a supplied MetaInfo is populated without it.
                metaInfo = new MetaInfo();
                metaInfo.setGuid2(noteGuid).setUserId(account);
                populateMetaInfo(cursor, metaInfo, linked);
                metaInfo.clearAll();
            } else {
                populateMetaInfo(cursor, metaInfo, linked);
            }
        } catch (Throwable e) {
            // Closes the cursor on any failure before rethrowing; on success it is closed right
            // after this block.
            if (cursor != null) {
                cursor.close();
            }
            throw e;
        }
        cursor.close();
        if (loadAppData) {
            try {
                // Queries with metaInfo.getGuid(), so for a supplied MetaInfo the lookup uses that
                // object's own guid rather than noteGuid.
                cursor = account.getTagProvider().query(ScannableUris.NoteAttrData.uri, new String[]{"key", "value"}, "guid=?", new String[]{metaInfo.getGuid()}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Existing app data is cleared only when at least one row comes back, so with
                    // no rows a supplied MetaInfo keeps its previous entries.
                    metaInfo.clearAppData();
                    do {
                        metaInfo.putAppData(cursor.getString(cursor.getColumnIndex("key")), cursor.getString(cursor.getColumnIndex("value")));
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                cursor.close();
                throw e;
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return metaInfo;
    }

    // Column indexes follow COLUMNS / LINKED_COLUMNS; size columns exist only for non-linked notes.
    private static void populateMetaInfo(Cursor cursor, MetaInfo metaInfo, boolean linked) {
        // setTitle2 runs first and may replace a null or malformed title with the untitled string.
        // The source_app column overwrites the constructor's default, and content length is read
        // with getInt and widened to long.
        metaInfo.setTitle2(cursor.getString(2)).setUsn(cursor.getInt(1)).setTitleQuality(cursor.getInt(22)).setNotebook(cursor.getString(3), linked).setSubjectDate(cursor.getLong(4)).setAuthor(cursor.getString(5)).setSource(cursor.getString(6)).setSourceUrl(cursor.getString(7)).setSourceApplication(cursor.getString(8)).setPlaceName(cursor.getString(24)).setContentClass(ContentClass.fromString(cursor.getString(17))).setContentHash(cursor.getBlob(12)).setContentLength(cursor.getInt(13)).setNoteStateMask(cursor.getInt(18)).setConflictNoteGuid(cursor.getString(19)).setUpdated(cursor.getLong(20)).setCreated(cursor.getLong(21)).setNoteRestrictions(cursor.getInt(23));
        if (!linked) {
            metaInfo.setSize(cursor.getLong(25));
            metaInfo.setSizeDelta(cursor.getLong(26));
        }
        // Columns 14 to 16 are task_date, task_due_date and task_complete_date, in that order.
        metaInfo.setReminder(new Reminder(cursor.getLong(14), cursor.getLong(15), cursor.getLong(16)));
        metaInfo.setPosition(readPosition(cursor));
    }

    public static MetaInfo getMetaInfo3(@NonNull Account2 account, String noteGuid, boolean linked) {
        return fetchMetaInfo(account, noteGuid, linked, false, false);
    }

    public static MetaInfo getMetaInfo2(@NonNull Account2 account, String noteGuid, boolean linked, boolean business) {
        return fetchMetaInfo(account, noteGuid, linked, business, false);
    }

    /**
     * Any exception, including a missing note, is logged and turned into a null result.
     */
    public static MetaInfo fetchMetaInfo(@NonNull Account2 account, String noteGuid, boolean linked, boolean business, boolean loadAppData) {
        try {
            return loadMetaInfo(account, noteGuid, linked, business, null, loadAppData);
        } catch (Exception e) {
            LOG.error("getMetaInfo() error: ", e);
            return null;
        }
    }

    public static void loadMetaInfoInto(@NonNull Account2 account, String noteGuid, boolean linked, boolean business, MetaInfo metaInfo, boolean loadAppData) throws IoFailureException {
        loadMetaInfo(account, noteGuid, linked, business, metaInfo, loadAppData);
    }

    private static Position readPosition(Cursor cursor) {
        Position position;
        // A NULL latitude or longitude gives Position.EMPTY. Altitude alone may be NULL, so
        // latitude 10.0, longitude 20.0 and a NULL altitude give Position(10.0, 20.0, null).
        if (cursor.isNull(9) || cursor.isNull(10)) {
            position = Position.EMPTY;
        } else {
            Double altitude;
            double latitude = cursor.getDouble(9);
            double longitude = cursor.getDouble(10);
            if (cursor.isNull(11)) {
                altitude = null;
            } else {
                altitude = Double.valueOf(cursor.getDouble(11));
            }
            position = new Position(latitude, longitude, altitude);
        }
        return position;
    }
}
