/*
 * Stores, changes, removes and reads Document rows in the SQLite table `documents` through a Room
 * RoomDatabase. The constructor builds three entity adapters (insert, delete, update) and two
 * shared one-statement helpers over the same database, and the DAO methods route their work
 * through them. Every write wraps its statement in beginTransaction, setTransactionSuccessful and
 * endTransaction, so a failure part-way rolls the whole call back. Reads bind their arguments into
 * a pooled RoomSQLiteQuery, open a cursor and turn each row into a Document through one
 * fourteen-column mapping. They then close the cursor and release the query in a finally block.
 */
package com.evernote.android.multishotcamera.http;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evernote.android.multishotcamera.database.Document;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DocumentDao_Impl implements DocumentDao {
    /**
     * The database that all adapters, shared statements and queries in this class run against.
     * Each public method first calls its assertNotSuspendingTransaction guard before touching it.
     */
    private final RoomDatabase __db;

    /**
     * Writes whole Document rows with INSERT OR REPLACE. When a row breaks a unique or primary-key
     * constraint, SQLite deletes the clashing row and inserts the new one, so a repeated insert
     * replaces the row instead of failing.
     */
    private final EntityInsertionAdapter<Document> __insertionAdapterOfDocument;

    /**
     * Deletes single rows matched only on guid, so the other fields of the passed Document play no
     * part in which row goes.
     */
    private final EntityDeletionOrUpdateAdapter<Document> __deletionAdapterOfDocument;

    /**
     * Rewrites every column of the row whose guid matches the Document's guid, using UPDATE OR
     * ABORT. A constraint violation therefore aborts the statement and throws rather than being
     * silently skipped.
     */
    private final EntityDeletionOrUpdateAdapter<Document> __updateAdapterOfDocument;

    /**
     * One compiled DELETE-by-guid statement reused across calls. It must be taken with acquire and
     * handed back with release so that later calls can use it again.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteDocumentByGuid;

    /**
     * One compiled statement that sets local_save_days for all rows of a user. It is reused
     * through acquire and release like the delete statement above.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateLocalSaveDays;

    /**
     * Builds every adapter and shared statement over the same database up front, so each DAO call
     * only binds values and runs the statement.
     */
    public DocumentDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDocument = new EntityInsertionAdapter<Document>(__db) {
            @Override
            public String createQuery() {
                // The order of the column list fixes the placeholder positions 1 to 14 that bind
                // fills. For example, `title` is the third column, so bind puts the title in slot
                // 3. Adding, removing or moving a column here means changing bind to match.
                return "INSERT OR REPLACE INTO `documents` (`guid`,`user_id`,`title`,`count`,`share_to`,`share_time`,`scan_type`,`local_save_days`,`parent_guid`,`update_time`,`from_local`,`dirty`,`active`,`sync_state`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Copies one Document into the fourteen placeholders in the same order as the column
            // list in createQuery.
            @Override
            public void bind(SupportSQLiteStatement stmt, Document value) {
                // bindString does not accept null, so each nullable string field is tested first
                // and bound as SQL NULL when it is null.
                if (value.getGuid() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getGuid());
                }
                // Int and long fields go through bindLong, because SQLite stores all of them as
                // INTEGER values.
                stmt.bindLong(2, value.getUserId());
                if (value.getTitle() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTitle());
                }
                stmt.bindLong(4, value.getCount());
                if (value.getShareTo() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getShareTo());
                }
                stmt.bindLong(6, value.getShareTime());
                stmt.bindLong(7, value.getScanType());
                stmt.bindLong(8, value.getLocalSaveDays());
                if (value.getParentGuid() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getParentGuid());
                }
                stmt.bindLong(10, value.getUpdateTime());
                // SQLite has no boolean type, so from_local is stored as an integer: true becomes
                // 1 and false becomes 0. The read methods turn it back with `!= 0`.
                final int _tmp = value.getFromLocal() ? 1 : 0;
                stmt.bindLong(11, _tmp);
                // dirty, active and sync_state are bound as plain integers. Their meaning is left
                // to the callers that set them.
                stmt.bindLong(12, value.getDirty());
                stmt.bindLong(13, value.getActive());
                stmt.bindLong(14, value.getSyncState());
            }
        };
        this.__deletionAdapterOfDocument = new EntityDeletionOrUpdateAdapter<Document>(__db) {
            @Override
            public String createQuery() {
                // Removes the row by guid alone. If the guid is null, `guid = NULL` is never true
                // in SQL, so nothing is deleted.
                return "DELETE FROM `documents` WHERE `guid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Document value) {
                // Only one placeholder exists, so only the guid of the passed Document is read.
                if (value.getGuid() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getGuid());
                }
            }
        };
        this.__updateAdapterOfDocument = new EntityDeletionOrUpdateAdapter<Document>(__db) {
            @Override
            public String createQuery() {
                // There are fifteen placeholders: fourteen SET values in column order, then the
                // guid again for the WHERE clause.
                return "UPDATE OR ABORT `documents` SET `guid` = ?,`user_id` = ?,`title` = ?,`count` = ?,`share_to` = ?,`share_time` = ?,`scan_type` = ?,`local_save_days` = ?,`parent_guid` = ?,`update_time` = ?,`from_local` = ?,`dirty` = ?,`active` = ?,`sync_state` = ? WHERE `guid` = ?";
            }

            // Fills the fourteen SET slots exactly as the insert adapter does, then adds the key
            // in slot 15.
            @Override
            public void bind(SupportSQLiteStatement stmt, Document value) {
                if (value.getGuid() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getGuid());
                }
                stmt.bindLong(2, value.getUserId());
                if (value.getTitle() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTitle());
                }
                stmt.bindLong(4, value.getCount());
                if (value.getShareTo() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getShareTo());
                }
                stmt.bindLong(6, value.getShareTime());
                stmt.bindLong(7, value.getScanType());
                stmt.bindLong(8, value.getLocalSaveDays());
                if (value.getParentGuid() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getParentGuid());
                }
                stmt.bindLong(10, value.getUpdateTime());
                final int _tmp = value.getFromLocal() ? 1 : 0;
                stmt.bindLong(11, _tmp);
                stmt.bindLong(12, value.getDirty());
                stmt.bindLong(13, value.getActive());
                stmt.bindLong(14, value.getSyncState());
                // Slot 15 is taken from the same getGuid as slot 1, so this update cannot change a
                // row's guid. A Document carrying a guid not in the table matches no row and
                // changes nothing, without raising an error.
                if (value.getGuid() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getGuid());
                }
            }
        };
        this.__preparedStmtOfDeleteDocumentByGuid = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Does the same work as the deletion adapter but takes a bare guid string, so
                // callers need no Document object.
                final String _query = "delete from documents where guid = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateLocalSaveDays = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Placeholder 1 is the day count and placeholder 2 is the user id.
                // updateLocalSaveDays binds them in that order, which is the reverse of its own
                // parameter order.
                final String _query = "UPDATE documents SET local_save_days = ? where user_id = ? ";
                return _query;
            }
        };
    }

    /**
     * Stores one Document inside its own transaction. If the insert throws,
     * setTransactionSuccessful is skipped, so endTransaction in the finally block rolls the work
     * back instead of committing it.
     */
    @Override
    public void insert(final Document document) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfDocument.insert(document);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Inserts the whole list inside one transaction. If the third of five inserts throws, the
     * first two are rolled back as well, so the table gets all of the list or none of it.
     */
    @Override
    public void insertList(final List<Document> documents) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfDocument.insert(documents);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes the row whose guid matches the Document's guid. handle returns the number of rows
     * affected, but this method drops that count, so callers cannot tell whether any row was
     * removed.
     */
    @Override
    public void delete(final Document document) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfDocument.handle(document);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes every listed Document by guid inside one transaction. A failure on any item rolls
     * back the deletions already made in that call.
     */
    @Override
    public void deleteList(final List<Document> documents) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfDocument.handleMultiple(documents);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Overwrites the stored row that has the same guid with all fields of the Document. A guid
     * with no matching row leaves the table unchanged and raises no error.
     */
    @Override
    public void update(final Document document) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfDocument.handle(document);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Applies the update to each listed Document inside one shared transaction, so a constraint
     * abort on one item undoes the updates made to the earlier items.
     */
    @Override
    public void update(final List<Document> documents) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfDocument.handleMultiple(documents);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Takes the shared statement and binds the guid before the transaction opens. Release sits in
     * the finally block after endTransaction, so the statement is returned for reuse even when the
     * delete throws.
     */
    @Override
    public void deleteDocumentByGuid(final String guid) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDocumentByGuid.acquire();
        int _argIndex = 1;
        // A null guid is bound as NULL, and in SQL that deletes no row.
        if (guid == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, guid);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteDocumentByGuid.release(_stmt);
        }
    }

    /**
     * Sets local_save_days to daysNum on every row of the user in one UPDATE. For example,
     * updateLocalSaveDays(7, 30) binds 30 to slot 1 and 7 to slot 2, giving every row with user_id
     * 7 the value 30. A user with no rows makes the call change nothing.
     */
    @Override
    public void updateLocalSaveDays(final int userId, final int daysNum) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLocalSaveDays.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, daysNum);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, userId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateLocalSaveDays.release(_stmt);
        }
    }

    /**
     * Returns the user's documents whose dirty column equals the given value exactly. The query
     * runs without an explicit transaction, and the rows come back in whatever order SQLite
     * yields, since there is no ORDER BY.
     */
    @Override
    public List<Document> loadAllDirty(final int userId, final int dirty) {
        final String _sql = "SELECT * FROM documents where user_id = ? AND dirty = ?";
        // acquire takes a query object from Room's shared pool and sizes it for two arguments. It
        // must be released in the finally block so the pool gets it back.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, dirty);
        __db.assertNotSuspendingTransaction();
        // The false argument asks for the cursor as it is, without first copying it into memory,
        // and null means no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Each column's position is looked up by name once, before the loop. Because the query
            // is SELECT *, positions follow the table layout, and a column that is missing makes
            // getColumnIndexOrThrow throw instead of reading the wrong field.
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
            // The list is sized to the row count in advance. When no row matches, the result is an
            // empty list, not null.
            final List<Document> _result = new ArrayList<Document>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Document _item;
                final String _tmpGuid;
                // Nullable text columns are tested with isNull first, so a stored NULL becomes a
                // Java null and not an empty string.
                if (_cursor.isNull(_cursorIndexOfGuid)) {
                    _tmpGuid = null;
                } else {
                    _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
                }
                final int _tmpUserId;
                _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final int _tmpCount;
                _tmpCount = _cursor.getInt(_cursorIndexOfCount);
                final String _tmpShareTo;
                if (_cursor.isNull(_cursorIndexOfShareTo)) {
                    _tmpShareTo = null;
                } else {
                    _tmpShareTo = _cursor.getString(_cursorIndexOfShareTo);
                }
                final long _tmpShareTime;
                // share_time and update_time are read as long. The other numeric columns are read
                // as int, which matches the Document constructor's parameter types.
                _tmpShareTime = _cursor.getLong(_cursorIndexOfShareTime);
                final int _tmpScanType;
                _tmpScanType = _cursor.getInt(_cursorIndexOfScanType);
                final int _tmpLocalSaveDays;
                _tmpLocalSaveDays = _cursor.getInt(_cursorIndexOfLocalSaveDays);
                final String _tmpParentGuid;
                if (_cursor.isNull(_cursorIndexOfParentGuid)) {
                    _tmpParentGuid = null;
                } else {
                    _tmpParentGuid = _cursor.getString(_cursorIndexOfParentGuid);
                }
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                final boolean _tmpFromLocal;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFromLocal);
                // Any non-zero stored value counts as true. For example, 1 gives true and 0 gives
                // false, which reverses the 1/0 encoding used by the insert and update adapters.
                _tmpFromLocal = _tmp != 0;
                final int _tmpDirty;
                _tmpDirty = _cursor.getInt(_cursorIndexOfDirty);
                final int _tmpActive;
                _tmpActive = _cursor.getInt(_cursorIndexOfActive);
                final int _tmpSyncState;
                _tmpSyncState = _cursor.getInt(_cursorIndexOfSyncState);
                // The arguments follow the Document constructor's parameter order. Changing that
                // constructor means reordering this call and the matching ones in the other read
                // methods.
                _item = new Document(_tmpGuid,_tmpUserId,_tmpTitle,_tmpCount,_tmpShareTo,_tmpShareTime,_tmpScanType,_tmpLocalSaveDays,_tmpParentGuid,_tmpUpdateTime,_tmpFromLocal,_tmpDirty,_tmpActive,_tmpSyncState);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query both happen in finally, so they
            // run even if mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns all of the user's documents with the smallest share_time first. Rows with equal
     * share_time have no defined order relative to each other, because SQL sorts only on the
     * listed column.
     */
    @Override
    public List<Document> loadAllDocumentsAsc(final int userId) {
        final String _sql = "SELECT * FROM documents where user_id = ? ORDER BY share_time ASC ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        __db.assertNotSuspendingTransaction();
        // Uses the same cursor call as the other reads: the false flag means no in-memory copy,
        // and there is no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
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
            // This method uses the same column lookup and row mapping as loadAllDirty, so any
            // schema change must be made in every read method alike.
            final List<Document> _result = new ArrayList<Document>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Document _item;
                final String _tmpGuid;
                if (_cursor.isNull(_cursorIndexOfGuid)) {
                    _tmpGuid = null;
                } else {
                    _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
                }
                final int _tmpUserId;
                _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final int _tmpCount;
                _tmpCount = _cursor.getInt(_cursorIndexOfCount);
                final String _tmpShareTo;
                if (_cursor.isNull(_cursorIndexOfShareTo)) {
                    _tmpShareTo = null;
                } else {
                    _tmpShareTo = _cursor.getString(_cursorIndexOfShareTo);
                }
                final long _tmpShareTime;
                _tmpShareTime = _cursor.getLong(_cursorIndexOfShareTime);
                final int _tmpScanType;
                _tmpScanType = _cursor.getInt(_cursorIndexOfScanType);
                final int _tmpLocalSaveDays;
                _tmpLocalSaveDays = _cursor.getInt(_cursorIndexOfLocalSaveDays);
                final String _tmpParentGuid;
                if (_cursor.isNull(_cursorIndexOfParentGuid)) {
                    _tmpParentGuid = null;
                } else {
                    _tmpParentGuid = _cursor.getString(_cursorIndexOfParentGuid);
                }
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                final boolean _tmpFromLocal;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFromLocal);
                // from_local maps to true for any non-zero integer, as in the other read methods.
                _tmpFromLocal = _tmp != 0;
                final int _tmpDirty;
                _tmpDirty = _cursor.getInt(_cursorIndexOfDirty);
                final int _tmpActive;
                _tmpActive = _cursor.getInt(_cursorIndexOfActive);
                final int _tmpSyncState;
                _tmpSyncState = _cursor.getInt(_cursorIndexOfSyncState);
                _item = new Document(_tmpGuid,_tmpUserId,_tmpTitle,_tmpCount,_tmpShareTo,_tmpShareTime,_tmpScanType,_tmpLocalSaveDays,_tmpParentGuid,_tmpUpdateTime,_tmpFromLocal,_tmpDirty,_tmpActive,_tmpSyncState);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Despite its name, this method sorts by share_time descending, so the newest share time comes
     * first. It is the reverse of loadAllDocumentsAsc and runs on the calling thread like every
     * other read here.
     */
    @Override
    public List<Document> loadAllDocumentsSync(final int userId) {
        final String _sql = "SELECT * FROM documents where user_id = ? ORDER BY share_time DESC ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        __db.assertNotSuspendingTransaction();
        // The read is blocking and returns only after the whole cursor has been mapped into
        // Document objects.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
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
            // An empty result gives an empty list, so callers can loop over it without a null
            // check.
            final List<Document> _result = new ArrayList<Document>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Document _item;
                final String _tmpGuid;
                if (_cursor.isNull(_cursorIndexOfGuid)) {
                    _tmpGuid = null;
                } else {
                    _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
                }
                final int _tmpUserId;
                _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final int _tmpCount;
                _tmpCount = _cursor.getInt(_cursorIndexOfCount);
                final String _tmpShareTo;
                if (_cursor.isNull(_cursorIndexOfShareTo)) {
                    _tmpShareTo = null;
                } else {
                    _tmpShareTo = _cursor.getString(_cursorIndexOfShareTo);
                }
                final long _tmpShareTime;
                _tmpShareTime = _cursor.getLong(_cursorIndexOfShareTime);
                final int _tmpScanType;
                _tmpScanType = _cursor.getInt(_cursorIndexOfScanType);
                final int _tmpLocalSaveDays;
                _tmpLocalSaveDays = _cursor.getInt(_cursorIndexOfLocalSaveDays);
                final String _tmpParentGuid;
                if (_cursor.isNull(_cursorIndexOfParentGuid)) {
                    _tmpParentGuid = null;
                } else {
                    _tmpParentGuid = _cursor.getString(_cursorIndexOfParentGuid);
                }
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                final boolean _tmpFromLocal;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFromLocal);
                _tmpFromLocal = _tmp != 0;
                final int _tmpDirty;
                _tmpDirty = _cursor.getInt(_cursorIndexOfDirty);
                final int _tmpActive;
                _tmpActive = _cursor.getInt(_cursorIndexOfActive);
                final int _tmpSyncState;
                _tmpSyncState = _cursor.getInt(_cursorIndexOfSyncState);
                _item = new Document(_tmpGuid,_tmpUserId,_tmpTitle,_tmpCount,_tmpShareTo,_tmpShareTime,_tmpScanType,_tmpLocalSaveDays,_tmpParentGuid,_tmpUpdateTime,_tmpFromLocal,_tmpDirty,_tmpActive,_tmpSyncState);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Orders the user's documents by update_time with the oldest first. As with the share_time
     * sorts, rows with equal update_time come back in no defined order.
     */
    @Override
    public List<Document> loadAllDocumentsUpdateTimeAsc(final int userId) {
        final String _sql = "SELECT * FROM documents where user_id = ? ORDER BY update_time ASC ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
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
            // The list capacity comes from the cursor's row count, so the list does not grow while
            // rows are added.
            final List<Document> _result = new ArrayList<Document>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Document _item;
                final String _tmpGuid;
                if (_cursor.isNull(_cursorIndexOfGuid)) {
                    _tmpGuid = null;
                } else {
                    _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
                }
                final int _tmpUserId;
                _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final int _tmpCount;
                _tmpCount = _cursor.getInt(_cursorIndexOfCount);
                final String _tmpShareTo;
                if (_cursor.isNull(_cursorIndexOfShareTo)) {
                    _tmpShareTo = null;
                } else {
                    _tmpShareTo = _cursor.getString(_cursorIndexOfShareTo);
                }
                final long _tmpShareTime;
                _tmpShareTime = _cursor.getLong(_cursorIndexOfShareTime);
                final int _tmpScanType;
                _tmpScanType = _cursor.getInt(_cursorIndexOfScanType);
                final int _tmpLocalSaveDays;
                _tmpLocalSaveDays = _cursor.getInt(_cursorIndexOfLocalSaveDays);
                final String _tmpParentGuid;
                if (_cursor.isNull(_cursorIndexOfParentGuid)) {
                    _tmpParentGuid = null;
                } else {
                    _tmpParentGuid = _cursor.getString(_cursorIndexOfParentGuid);
                }
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                final boolean _tmpFromLocal;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFromLocal);
                _tmpFromLocal = _tmp != 0;
                final int _tmpDirty;
                _tmpDirty = _cursor.getInt(_cursorIndexOfDirty);
                final int _tmpActive;
                _tmpActive = _cursor.getInt(_cursorIndexOfActive);
                final int _tmpSyncState;
                _tmpSyncState = _cursor.getInt(_cursorIndexOfSyncState);
                _item = new Document(_tmpGuid,_tmpUserId,_tmpTitle,_tmpCount,_tmpShareTo,_tmpShareTime,_tmpScanType,_tmpLocalSaveDays,_tmpParentGuid,_tmpUpdateTime,_tmpFromLocal,_tmpDirty,_tmpActive,_tmpSyncState);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Orders the user's documents by update_time with the newest first, the reverse of
     * loadAllDocumentsUpdateTimeAsc.
     */
    @Override
    public List<Document> loadAllDocumentsUpdateTimeDesc(final int userId) {
        final String _sql = "SELECT * FROM documents where user_id = ? ORDER BY update_time DESC ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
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
            // The mapping below is copied row for row from the other list reads and has to stay in
            // step with them.
            final List<Document> _result = new ArrayList<Document>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Document _item;
                final String _tmpGuid;
                if (_cursor.isNull(_cursorIndexOfGuid)) {
                    _tmpGuid = null;
                } else {
                    _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
                }
                final int _tmpUserId;
                _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final int _tmpCount;
                _tmpCount = _cursor.getInt(_cursorIndexOfCount);
                final String _tmpShareTo;
                if (_cursor.isNull(_cursorIndexOfShareTo)) {
                    _tmpShareTo = null;
                } else {
                    _tmpShareTo = _cursor.getString(_cursorIndexOfShareTo);
                }
                final long _tmpShareTime;
                _tmpShareTime = _cursor.getLong(_cursorIndexOfShareTime);
                final int _tmpScanType;
                _tmpScanType = _cursor.getInt(_cursorIndexOfScanType);
                final int _tmpLocalSaveDays;
                _tmpLocalSaveDays = _cursor.getInt(_cursorIndexOfLocalSaveDays);
                final String _tmpParentGuid;
                if (_cursor.isNull(_cursorIndexOfParentGuid)) {
                    _tmpParentGuid = null;
                } else {
                    _tmpParentGuid = _cursor.getString(_cursorIndexOfParentGuid);
                }
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                final boolean _tmpFromLocal;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFromLocal);
                _tmpFromLocal = _tmp != 0;
                final int _tmpDirty;
                _tmpDirty = _cursor.getInt(_cursorIndexOfDirty);
                final int _tmpActive;
                _tmpActive = _cursor.getInt(_cursorIndexOfActive);
                final int _tmpSyncState;
                _tmpSyncState = _cursor.getInt(_cursorIndexOfSyncState);
                _item = new Document(_tmpGuid,_tmpUserId,_tmpTitle,_tmpCount,_tmpShareTo,_tmpShareTime,_tmpScanType,_tmpLocalSaveDays,_tmpParentGuid,_tmpUpdateTime,_tmpFromLocal,_tmpDirty,_tmpActive,_tmpSyncState);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the row with the given guid, or null when none exists. If several rows share a guid,
     * only the first one the cursor yields is returned, since moveToFirst reads one row and the
     * rest are ignored.
     */
    @Override
    public Document loadDocumentByGuidSync(final String guid) {
        final String _sql = "select * from documents where guid = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null guid is bound as NULL. Because `guid = NULL` never matches in SQL, the method
        // then returns null.
        if (guid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, guid);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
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
            final Document _result;
            // moveToFirst returns false on an empty cursor, which is the path that yields a null
            // result.
            if (_cursor.moveToFirst()) {
                final String _tmpGuid;
                if (_cursor.isNull(_cursorIndexOfGuid)) {
                    _tmpGuid = null;
                } else {
                    _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
                }
                final int _tmpUserId;
                _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final int _tmpCount;
                _tmpCount = _cursor.getInt(_cursorIndexOfCount);
                final String _tmpShareTo;
                if (_cursor.isNull(_cursorIndexOfShareTo)) {
                    _tmpShareTo = null;
                } else {
                    _tmpShareTo = _cursor.getString(_cursorIndexOfShareTo);
                }
                final long _tmpShareTime;
                _tmpShareTime = _cursor.getLong(_cursorIndexOfShareTime);
                final int _tmpScanType;
                _tmpScanType = _cursor.getInt(_cursorIndexOfScanType);
                final int _tmpLocalSaveDays;
                _tmpLocalSaveDays = _cursor.getInt(_cursorIndexOfLocalSaveDays);
                final String _tmpParentGuid;
                if (_cursor.isNull(_cursorIndexOfParentGuid)) {
                    _tmpParentGuid = null;
                } else {
                    _tmpParentGuid = _cursor.getString(_cursorIndexOfParentGuid);
                }
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                final boolean _tmpFromLocal;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFromLocal);
                // The same non-zero-means-true rule as the list reads turns the stored integer
                // back into from_local.
                _tmpFromLocal = _tmp != 0;
                final int _tmpDirty;
                _tmpDirty = _cursor.getInt(_cursorIndexOfDirty);
                final int _tmpActive;
                _tmpActive = _cursor.getInt(_cursorIndexOfActive);
                final int _tmpSyncState;
                _tmpSyncState = _cursor.getInt(_cursorIndexOfSyncState);
                _result = new Document(_tmpGuid,_tmpUserId,_tmpTitle,_tmpCount,_tmpShareTo,_tmpShareTime,_tmpScanType,_tmpLocalSaveDays,_tmpParentGuid,_tmpUpdateTime,_tmpFromLocal,_tmpDirty,_tmpActive,_tmpSyncState);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor and the pooled query are released even when the guid is not found or the
            // mapping throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns an empty list because every column maps straight to a String, int, long or boolean.
     * Room therefore needs no TypeConverter classes for this DAO.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
