/*
 * Moves rows between SQLite and the model classes by hand. bind writes an Image's 30 fields into a
 * prepared statement as positional parameters 1 to 30, in the images table's column order.
 * getAllDoc reads every remaining row of a cursor over documents columns into Document objects and
 * then closes that cursor. The two methods share no state, and each works only on the statement or
 * cursor passed to that call.
 */
package com.evernote.android.multishotcamera.http;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.CursorUtil;

import com.evernote.android.multishotcamera.database.Document;
import com.evernote.android.multishotcamera.database.Image;

import java.util.ArrayList;

public class UpdateDbUtil {
    /**
     * Positions 1 to 30 follow the images column order from guid to colored_state, so the SQL the
     * statement was compiled from must list its columns in that same order; a reordered column
     * list would store values in the wrong columns. Null strings are bound as SQL NULL, not as
     * empty text. Nothing is executed or cleared here, so the caller runs the statement and
     * handles any error.
     */
    public void bind(SupportSQLiteStatement stmt, Image rentity) {
        if (rentity.getGuid() == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, rentity.getGuid());
        }
        if (rentity.getDocumentGuid() == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, rentity.getDocumentGuid());
        }
        if (rentity.getFileName() == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, rentity.getFileName());
        }
        // Numeric fields are bound directly, and int getters are widened to long because bindLong
        // is the integer binder.
        stmt.bindLong(4, rentity.getFileLength());
        if (rentity.getMime() == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindString(5, rentity.getMime());
        }
        stmt.bindLong(6, rentity.getCreateTime());
        stmt.bindLong(7, rentity.getUpdateTime());
        stmt.bindLong(8, (long) rentity.getPosition());
        stmt.bindLong(9, (long) rentity.getRotation());
        if (rentity.getCropPoints() == null) {
            stmt.bindNull(10);
        } else {
            stmt.bindString(10, rentity.getCropPoints());
        }
        if (rentity.getColoredFileName() == null) {
            stmt.bindNull(11);
        } else {
            stmt.bindString(11, rentity.getColoredFileName());
        }
        if (rentity.getEnhanceFileName() == null) {
            stmt.bindNull(12);
        } else {
            stmt.bindString(12, rentity.getEnhanceFileName());
        }
        if (rentity.getShow() == null) {
            stmt.bindNull(13);
        } else {
            stmt.bindString(13, rentity.getShow());
        }
        stmt.bindLong(14, (long) rentity.getActive());
        stmt.bindLong(15, (long) rentity.getScanType());
        stmt.bindLong(16, (long) rentity.getFilterType());
        stmt.bindLong(17, (long) rentity.getFilterProgress());
        // Booleans are stored as integers: true binds 1 and false binds 0. getAllDoc reads the
        // same convention back with != 0 for documents.
        stmt.bindLong(18, (long) (rentity.getFromLocal() ? 1 : 0));
        if (rentity.getRawGuid() == null) {
            stmt.bindNull(19);
        } else {
            stmt.bindString(19, rentity.getRawGuid());
        }
        if (rentity.getRawHash() == null) {
            stmt.bindNull(20);
        } else {
            stmt.bindString(20, rentity.getRawHash());
        }
        if (rentity.getRawExt() == null) {
            stmt.bindNull(21);
        } else {
            stmt.bindString(21, rentity.getRawExt());
        }
        // raw_uploaded and raw_state occupy positions 22 and 23, between raw_ext and colored_guid.
        stmt.bindLong(22, (long) rentity.getRawUploaded());
        stmt.bindLong(23, (long) rentity.getRawState());
        if (rentity.getColoredGuid() == null) {
            stmt.bindNull(24);
        } else {
            stmt.bindString(24, rentity.getColoredGuid());
        }
        stmt.bindLong(25, rentity.getColoredFileLength());
        if (rentity.getColoredMime() == null) {
            stmt.bindNull(26);
        } else {
            stmt.bindString(26, rentity.getColoredMime());
        }
        if (rentity.getColoredHash() == null) {
            stmt.bindNull(27);
        } else {
            stmt.bindString(27, rentity.getColoredHash());
        }
        if (rentity.getColoredExt() == null) {
            stmt.bindNull(28);
        } else {
            stmt.bindString(28, rentity.getColoredExt());
        }
        stmt.bindLong(29, (long) rentity.getColoredUploaded());
        stmt.bindLong(30, rentity.getColoredState());
    }


    /**
     * Takes ownership of the cursor: finally always closes it, whether rows were read or an
     * exception occurred, so the caller must not use it afterwards. Any exception, including a
     * missing column from getColumnIndexOrThrow, is printed and swallowed. The method then returns
     * a new empty list and discards the rows already read, so a caller cannot tell an empty result
     * from a failure.
     */
    public ArrayList<Document> getAllDoc(Cursor _cursor) {

        try {
            // Column positions are looked up once by name before the loop. The query may select
            // columns in any order or add extra ones, but it must include all fourteen.
            final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
            final int _cursorIndexOfShareTo = CursorUtil.getColumnIndexOrThrow(_cursor, "share_to");
            final int _cursorIndexOfShareTime = CursorUtil.getColumnIndexOrThrow(_cursor, "share_time");
            final int _cursorIndexOfScanType = CursorUtil.getColumnIndexOrThrow(_cursor, "scan_type");
            final int _cursorIndexOfLocalSaveDays = CursorUtil.getColumnIndexOrThrow(_cursor, "local_save_days");
            final int _cursorIndexOfParentGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_guid");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            final int _cursorIndexOfFromLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "from_local");
            final int _cursorIndexOfDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "dirty");
            final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
            final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_state");
            // getCount only sizes the list. moveToNext starts from the cursor's current position,
            // so a cursor that was already advanced skips the rows before it.
            final ArrayList<Document> _result = new ArrayList<Document>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                String _tmpGuid;
                // A NULL text value becomes the empty string, so Document never receives null for
                // guid, title, share_to or parent_guid.
                if (_cursor.isNull(_cursorIndexOfGuid)) {
                    _tmpGuid = "";
                } else {
                    _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
                }
                final int _tmpUserId;
                _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
                String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = "";
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final int _tmpCount;
                _tmpCount = _cursor.getInt(_cursorIndexOfCount);
                String _tmpShareTo;
                if (_cursor.isNull(_cursorIndexOfShareTo)) {
                    _tmpShareTo = "";
                } else {
                    _tmpShareTo = _cursor.getString(_cursorIndexOfShareTo);
                }
                final long _tmpShareTime;
                _tmpShareTime = _cursor.getLong(_cursorIndexOfShareTime);
                final int _tmpScanType;
                _tmpScanType = _cursor.getInt(_cursorIndexOfScanType);
                final int _tmpLocalSaveDays;
                _tmpLocalSaveDays = _cursor.getInt(_cursorIndexOfLocalSaveDays);
                String _tmpParentGuid;
                if (_cursor.isNull(_cursorIndexOfParentGuid)) {
                    _tmpParentGuid = "";
                } else {
                    _tmpParentGuid = _cursor.getString(_cursorIndexOfParentGuid);
                }
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                final boolean _tmpFromLocal;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFromLocal);
                // Any nonzero integer counts as true: 1 or 2 give true, and 0 gives false.
                _tmpFromLocal = _tmp != 0;
                final int _tmpDirty;
                _tmpDirty = _cursor.getInt(_cursorIndexOfDirty);
                final int _tmpActive;
                _tmpActive = _cursor.getInt(_cursorIndexOfActive);
                final int _tmpSyncState;
                _tmpSyncState = _cursor.getInt(_cursorIndexOfSyncState);
                // Arguments are positional and must follow the Document constructor's parameter
                // order. Swapping two ints such as dirty and active would still compile but would
                // fill the wrong fields.
                final Document _item = new Document(_tmpGuid, _tmpUserId, _tmpTitle, _tmpCount, _tmpShareTo, _tmpShareTime, _tmpScanType, _tmpLocalSaveDays, _tmpParentGuid, _tmpUpdateTime, _tmpFromLocal, _tmpDirty, _tmpActive, _tmpSyncState);
                _result.add(_item);
            }
            return _result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            _cursor.close();
        }
        // Reached only through the catch, because the try returns on success. The finally has
        // already closed the cursor.
        return new ArrayList<Document>();


    }


}
