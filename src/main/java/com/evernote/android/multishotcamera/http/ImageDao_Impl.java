/*
 * Stores, updates, deletes and looks up Image rows in the SQLite table images through Room, as the
 * implementation of ImageDao. The constructor builds four reusable statements over one
 * RoomDatabase: an INSERT OR REPLACE of all thirty columns, a DELETE by guid, an UPDATE of all
 * columns by guid, and a DELETE by document_guid. Each write method runs its statement inside a
 * database transaction that commits only if the statement returns normally. Each read method binds
 * one argument into a LIKE query, walks the cursor and builds one Image per row. The pooled query
 * and cursor are released in finally blocks. Every interface method first asserts that it is not
 * running inside a suspending transaction.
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

import com.evernote.android.multishotcamera.database.Image;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements ImageDao over a single RoomDatabase. The adapters and the shared statement are
 * created once per instance and reused by every call, so an instance only works with the database
 * passed to its constructor.
 */
public final class ImageDao_Impl implements ImageDao {
  /**
   * The database every statement and transaction below runs against. The adapters are built on
   * this same instance, so they share its connection and its transaction state with the begin and
   * end calls in the DAO methods.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole Image rows with INSERT OR REPLACE. It is used by insert and insertList.
   */
  private final EntityInsertionAdapter<Image> __insertionAdapterOfImage;

  /**
   * Deletes rows by guid and is used by delete and deleteList. Only the guid of the passed Image
   * is bound, so its other fields have no effect on which row is removed.
   */
  private final EntityDeletionOrUpdateAdapter<Image> __deletionAdapterOfImage;

  /**
   * Rewrites every column of the row whose guid equals the passed Image's guid. It is used by both
   * update overloads.
   */
  private final EntityDeletionOrUpdateAdapter<Image> __updateAdapterOfImage;

  /**
   * Holds one compiled DELETE by document_guid. deleteImageInDoc borrows it with acquire and hands
   * it back with release, so repeated calls can reuse it instead of building new SQL each time.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteImageInDoc;

  /**
   * Only creates the statement holders over __db and runs no SQL itself. The SQL text reaches Room
   * through each holder's createQuery.
   */
  public ImageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfImage = new EntityInsertionAdapter<Image>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind positions below: guid is 1, from_local is 18 and
        // colored_state is 30. Because of OR REPLACE, a new row that clashes with an existing row
        // on a unique key does not fail. The old row is removed and the new one is written, so
        // insert also serves as an overwrite.
        return "INSERT OR REPLACE INTO `images` (`guid`,`document_guid`,`file_name`,`file_length`,`mime`,`create_time`,`update_time`,`position`,`rotation`,`crop_points`,`colored_file_name`,`enhance_file_name`,`show`,`active`,`scan_type`,`filter_type`,`filter_progress`,`from_local`,`raw_guid`,`raw_hash`,`raw_ext`,`raw_uploaded`,`raw_state`,`colored_guid`,`colored_file_length`,`colored_mime`,`colored_hash`,`colored_ext`,`colored_uploaded`,`colored_state`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the 30 placeholders from the Image's getters, in exactly the column order of
      // createQuery. If a column moves in one place but not the other, values are silently stored
      // in the wrong columns wherever the types still fit.
      @Override
      public void bind(SupportSQLiteStatement stmt, Image value) {
        // Each nullable String field gets an explicit null branch that binds SQL NULL, because
        // bindString rejects a null value.
        if (value.getGuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGuid());
        }
        if (value.getDocumentGuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDocumentGuid());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileName());
        }
        // Numeric fields are bound with bindLong and have no null branch. Int getters such as
        // getPosition are widened to long, and SQLite stores them all as integers.
        stmt.bindLong(4, value.getFileLength());
        if (value.getMime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMime());
        }
        // create_time and update_time are stored as the raw long values the Image holds. Nothing
        // here sets or checks them, so the caller decides what they contain.
        stmt.bindLong(6, value.getCreateTime());
        stmt.bindLong(7, value.getUpdateTime());
        stmt.bindLong(8, value.getPosition());
        stmt.bindLong(9, value.getRotation());
        if (value.getCropPoints() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCropPoints());
        }
        if (value.getColoredFileName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getColoredFileName());
        }
        if (value.getEnhanceFileName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getEnhanceFileName());
        }
        if (value.getShow() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getShow());
        }
        // active, scan_type, filter_type and filter_progress are passed through as given, without
        // a range check. Any int the Image holds ends up in the table.
        stmt.bindLong(14, value.getActive());
        stmt.bindLong(15, value.getScanType());
        stmt.bindLong(16, value.getFilterType());
        stmt.bindLong(17, value.getFilterProgress());
        // SQLite has no boolean type, so from_local is stored as 1 for true and 0 for false. The
        // readers below turn any nonzero value back into true.
        final int _tmp;
        _tmp = value.getFromLocal() ? 1 : 0;
        stmt.bindLong(18, _tmp);
        if (value.getRawGuid() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getRawGuid());
        }
        if (value.getRawHash() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getRawHash());
        }
        if (value.getRawExt() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getRawExt());
        }
        // raw_uploaded and raw_state are ints bound directly. Their meaning lives with the code
        // that sets them on the Image, not here.
        stmt.bindLong(22, value.getRawUploaded());
        stmt.bindLong(23, value.getRawState());
        if (value.getColoredGuid() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getColoredGuid());
        }
        // colored_file_length is a long, like file_length at position 4, so large file sizes keep
        // their full 64-bit range.
        stmt.bindLong(25, value.getColoredFileLength());
        if (value.getColoredMime() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getColoredMime());
        }
        if (value.getColoredHash() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getColoredHash());
        }
        if (value.getColoredExt() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getColoredExt());
        }
        stmt.bindLong(29, value.getColoredUploaded());
        stmt.bindLong(30, value.getColoredState());
      }
    };
    // The delete adapter binds one value, the guid, into a single-placeholder DELETE.
    this.__deletionAdapterOfImage = new EntityDeletionOrUpdateAdapter<Image>(__db) {
      @Override
      public String createQuery() {
        // Removes only rows whose guid is exactly equal, unlike the LIKE queries further down. A
        // null guid binds NULL, and since NULL = NULL is not true in SQL, no row is deleted.
        return "DELETE FROM `images` WHERE `guid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Image value) {
        if (value.getGuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGuid());
        }
      }
    };
    // The update adapter binds all thirty column values and then the guid again for the WHERE
    // clause.
    this.__updateAdapterOfImage = new EntityDeletionOrUpdateAdapter<Image>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint violation aborts this statement and throws. Inside the
        // caller's transaction, setTransactionSuccessful is then skipped and endTransaction rolls
        // back. guid is set to the same value the WHERE clause matches, so the key does not
        // change.
        return "UPDATE OR ABORT `images` SET `guid` = ?,`document_guid` = ?,`file_name` = ?,`file_length` = ?,`mime` = ?,`create_time` = ?,`update_time` = ?,`position` = ?,`rotation` = ?,`crop_points` = ?,`colored_file_name` = ?,`enhance_file_name` = ?,`show` = ?,`active` = ?,`scan_type` = ?,`filter_type` = ?,`filter_progress` = ?,`from_local` = ?,`raw_guid` = ?,`raw_hash` = ?,`raw_ext` = ?,`raw_uploaded` = ?,`raw_state` = ?,`colored_guid` = ?,`colored_file_length` = ?,`colored_mime` = ?,`colored_hash` = ?,`colored_ext` = ?,`colored_uploaded` = ?,`colored_state` = ? WHERE `guid` = ?";
      }

      // Positions 1 to 30 are bound exactly as in the insert adapter. Position 31 carries the guid
      // again for the WHERE clause.
      @Override
      public void bind(SupportSQLiteStatement stmt, Image value) {
        if (value.getGuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGuid());
        }
        if (value.getDocumentGuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDocumentGuid());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileName());
        }
        stmt.bindLong(4, value.getFileLength());
        if (value.getMime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMime());
        }
        stmt.bindLong(6, value.getCreateTime());
        stmt.bindLong(7, value.getUpdateTime());
        stmt.bindLong(8, value.getPosition());
        stmt.bindLong(9, value.getRotation());
        if (value.getCropPoints() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCropPoints());
        }
        if (value.getColoredFileName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getColoredFileName());
        }
        if (value.getEnhanceFileName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getEnhanceFileName());
        }
        if (value.getShow() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getShow());
        }
        stmt.bindLong(14, value.getActive());
        stmt.bindLong(15, value.getScanType());
        stmt.bindLong(16, value.getFilterType());
        stmt.bindLong(17, value.getFilterProgress());
        final int _tmp;
        // from_local again becomes 1 or 0, matching the insert adapter, so a row written by either
        // path reads back the same.
        _tmp = value.getFromLocal() ? 1 : 0;
        stmt.bindLong(18, _tmp);
        if (value.getRawGuid() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getRawGuid());
        }
        if (value.getRawHash() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getRawHash());
        }
        if (value.getRawExt() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getRawExt());
        }
        stmt.bindLong(22, value.getRawUploaded());
        stmt.bindLong(23, value.getRawState());
        if (value.getColoredGuid() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getColoredGuid());
        }
        stmt.bindLong(25, value.getColoredFileLength());
        if (value.getColoredMime() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getColoredMime());
        }
        if (value.getColoredHash() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getColoredHash());
        }
        if (value.getColoredExt() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getColoredExt());
        }
        stmt.bindLong(29, value.getColoredUploaded());
        stmt.bindLong(30, value.getColoredState());
        // The 31st placeholder is the WHERE guid. With a null guid no row matches, and the update
        // changes nothing without raising an error.
        if (value.getGuid() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getGuid());
        }
      }
    };
    // A statement without a bind method of its own. deleteImageInDoc binds its only argument by
    // hand after acquiring it.
    this.__preparedStmtOfDeleteImageInDoc = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Uses LIKE rather than =, so % and _ inside the argument act as wildcards, and SQLite's
        // default LIKE compares ASCII letters without regard to case. A plain guid therefore
        // deletes every row of that document, including rows whose stored document_guid differs
        // only in letter case.
        final String _query = "DELETE FROM images where document_guid LIKE ?";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list because nothing in this class uses a type converter. Every field is
   * bound and read as a String, long, int or boolean.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Runs the single insert inside its own transaction. If the adapter throws,
   * setTransactionSuccessful is skipped and endTransaction rolls the write back.
   */
  @Override
  public void insert(final Image image) {
    // Throws if this thread is inside a suspending, coroutine-based Room transaction, where this
    // blocking call must not run. The check runs before any transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfImage.insert(image);
      // Must come after the write and before endTransaction. Without this call, endTransaction
      // discards the insert.
      __db.setTransactionSuccessful();
    } finally {
      // Sits in the finally block so that an exception still closes the transaction, rather than
      // leaving it open on the connection.
      __db.endTransaction();
    }
  }

  /**
   * All images are written in one transaction, so either every row is stored or, on any failure,
   * none are. An empty list commits a transaction with no writes.
   */
  @Override
  public void insertList(final List<Image> images) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfImage.insert(images);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row whose guid equals image's guid. If no such row exists, nothing changes and no
   * error is raised.
   */
  @Override
  public void delete(final Image image) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows removed, and delete drops that count, so callers cannot
      // tell whether anything was deleted.
      __deletionAdapterOfImage.handle(image);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes each image by guid within one transaction. Guids that are not stored simply match
   * nothing, and a failure on any row rolls back the rows already deleted.
   */
  @Override
  public void deleteList(final List<Image> images) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfImage.handleMultiple(images);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites the stored row whose guid equals image's guid. If that guid is not stored, nothing
   * changes and no error is raised, so update never creates a row the way insert does.
   */
  @Override
  public void update(final Image image) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfImage.handle(image);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handleMultiple runs the update once per image inside one transaction, so the rewrites land
   * together or not at all.
   */
  @Override
  public void update(final List<Image> images) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfImage.handleMultiple(images);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes every row whose document_guid matches documentGuid under LIKE. A null argument binds
   * NULL, which matches no row.
   */
  @Override
  public void deleteImageInDoc(final String documentGuid) {
    __db.assertNotSuspendingTransaction();
    // Borrowed before the transaction begins and handed back in the finally block below, so that
    // the next call can reuse the same compiled statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteImageInDoc.acquire();
    // Index 1 is the only placeholder in the DELETE.
    int _argIndex = 1;
    if (documentGuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, documentGuid);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed, and this method discards it.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction but still inside the finally block, so the statement goes
      // back even when the delete throws.
      __preparedStmtOfDeleteImageInDoc.release(_stmt);
    }
  }

  /**
   * Returns every row whose guid matches guid under LIKE, as a new list. The list is empty when
   * nothing matches or guid is null. Because LIKE is used, one call can return several rows, for
   * example when the argument contains % or _.
   */
  @Override
  public List<Image> loadImageByGuid(final String guid) {
    final String _sql = "SELECT * FROM images where guid LIKE ?";
    // Takes a pooled query with room for one argument. It is given back in the finally block once
    // every row has been read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (guid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, guid);
    }
    // The check runs after binding but before the query, so a call from inside a suspending
    // transaction throws without touching the database.
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor as SQLite returns it rather than a copy, and the null cancellation
    // signal means the query cannot be cancelled once it starts.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, and reused for every row.
      // getColumnIndexOrThrow throws if any of these thirty names is missing from the result, so a
      // schema mismatch fails here and not partway through a row.
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfDocumentGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "document_guid");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFileLength = CursorUtil.getColumnIndexOrThrow(_cursor, "file_length");
      final int _cursorIndexOfMime = CursorUtil.getColumnIndexOrThrow(_cursor, "mime");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
      final int _cursorIndexOfCropPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "crop_points");
      final int _cursorIndexOfColoredFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_file_name");
      final int _cursorIndexOfEnhanceFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "enhance_file_name");
      final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "show");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfScanType = CursorUtil.getColumnIndexOrThrow(_cursor, "scan_type");
      final int _cursorIndexOfFilterType = CursorUtil.getColumnIndexOrThrow(_cursor, "filter_type");
      final int _cursorIndexOfFilterProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "filter_progress");
      final int _cursorIndexOfFromLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "from_local");
      final int _cursorIndexOfRawGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_guid");
      final int _cursorIndexOfRawHash = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_hash");
      final int _cursorIndexOfRawExt = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_ext");
      final int _cursorIndexOfRawUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_uploaded");
      final int _cursorIndexOfRawState = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_state");
      final int _cursorIndexOfColoredGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_guid");
      final int _cursorIndexOfColoredFileLength = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_file_length");
      final int _cursorIndexOfColoredMime = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_mime");
      final int _cursorIndexOfColoredHash = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_hash");
      final int _cursorIndexOfColoredExt = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_ext");
      final int _cursorIndexOfColoredUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_uploaded");
      final int _cursorIndexOfColoredState = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_state");
      // Sized from the row count, which equals the number of Images the loop will add.
      final List<Image> _result = new ArrayList<Image>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once. An empty
      // result skips the loop and returns an empty list, never null.
      while(_cursor.moveToNext()) {
        final Image _item;
        final String _tmpGuid;
        // Each String column checks isNull first, so a stored NULL becomes a null field on the
        // Image.
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _tmpGuid = null;
        } else {
          _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
        }
        final String _tmpDocumentGuid;
        if (_cursor.isNull(_cursorIndexOfDocumentGuid)) {
          _tmpDocumentGuid = null;
        } else {
          _tmpDocumentGuid = _cursor.getString(_cursorIndexOfDocumentGuid);
        }
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        // Numeric columns are read into primitives without an isNull check, because the matching
        // Image fields are primitives.
        final long _tmpFileLength;
        _tmpFileLength = _cursor.getLong(_cursorIndexOfFileLength);
        final String _tmpMime;
        if (_cursor.isNull(_cursorIndexOfMime)) {
          _tmpMime = null;
        } else {
          _tmpMime = _cursor.getString(_cursorIndexOfMime);
        }
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        final int _tmpRotation;
        _tmpRotation = _cursor.getInt(_cursorIndexOfRotation);
        final String _tmpCropPoints;
        if (_cursor.isNull(_cursorIndexOfCropPoints)) {
          _tmpCropPoints = null;
        } else {
          _tmpCropPoints = _cursor.getString(_cursorIndexOfCropPoints);
        }
        final String _tmpColoredFileName;
        if (_cursor.isNull(_cursorIndexOfColoredFileName)) {
          _tmpColoredFileName = null;
        } else {
          _tmpColoredFileName = _cursor.getString(_cursorIndexOfColoredFileName);
        }
        final String _tmpEnhanceFileName;
        if (_cursor.isNull(_cursorIndexOfEnhanceFileName)) {
          _tmpEnhanceFileName = null;
        } else {
          _tmpEnhanceFileName = _cursor.getString(_cursorIndexOfEnhanceFileName);
        }
        final String _tmpShow;
        if (_cursor.isNull(_cursorIndexOfShow)) {
          _tmpShow = null;
        } else {
          _tmpShow = _cursor.getString(_cursorIndexOfShow);
        }
        final int _tmpActive;
        _tmpActive = _cursor.getInt(_cursorIndexOfActive);
        final int _tmpScanType;
        _tmpScanType = _cursor.getInt(_cursorIndexOfScanType);
        final int _tmpFilterType;
        _tmpFilterType = _cursor.getInt(_cursorIndexOfFilterType);
        final int _tmpFilterProgress;
        _tmpFilterProgress = _cursor.getInt(_cursorIndexOfFilterProgress);
        final boolean _tmpFromLocal;
        // from_local comes back as an int and is compared with zero. A stored 1 gives true, 0
        // gives false, and any other nonzero value also gives true.
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFromLocal);
        _tmpFromLocal = _tmp != 0;
        final String _tmpRawGuid;
        if (_cursor.isNull(_cursorIndexOfRawGuid)) {
          _tmpRawGuid = null;
        } else {
          _tmpRawGuid = _cursor.getString(_cursorIndexOfRawGuid);
        }
        final String _tmpRawHash;
        if (_cursor.isNull(_cursorIndexOfRawHash)) {
          _tmpRawHash = null;
        } else {
          _tmpRawHash = _cursor.getString(_cursorIndexOfRawHash);
        }
        final String _tmpRawExt;
        if (_cursor.isNull(_cursorIndexOfRawExt)) {
          _tmpRawExt = null;
        } else {
          _tmpRawExt = _cursor.getString(_cursorIndexOfRawExt);
        }
        final int _tmpRawUploaded;
        _tmpRawUploaded = _cursor.getInt(_cursorIndexOfRawUploaded);
        final int _tmpRawState;
        _tmpRawState = _cursor.getInt(_cursorIndexOfRawState);
        final String _tmpColoredGuid;
        if (_cursor.isNull(_cursorIndexOfColoredGuid)) {
          _tmpColoredGuid = null;
        } else {
          _tmpColoredGuid = _cursor.getString(_cursorIndexOfColoredGuid);
        }
        final long _tmpColoredFileLength;
        _tmpColoredFileLength = _cursor.getLong(_cursorIndexOfColoredFileLength);
        final String _tmpColoredMime;
        if (_cursor.isNull(_cursorIndexOfColoredMime)) {
          _tmpColoredMime = null;
        } else {
          _tmpColoredMime = _cursor.getString(_cursorIndexOfColoredMime);
        }
        final String _tmpColoredHash;
        if (_cursor.isNull(_cursorIndexOfColoredHash)) {
          _tmpColoredHash = null;
        } else {
          _tmpColoredHash = _cursor.getString(_cursorIndexOfColoredHash);
        }
        final String _tmpColoredExt;
        if (_cursor.isNull(_cursorIndexOfColoredExt)) {
          _tmpColoredExt = null;
        } else {
          _tmpColoredExt = _cursor.getString(_cursorIndexOfColoredExt);
        }
        final int _tmpColoredUploaded;
        _tmpColoredUploaded = _cursor.getInt(_cursorIndexOfColoredUploaded);
        final int _tmpColoredState;
        _tmpColoredState = _cursor.getInt(_cursorIndexOfColoredState);
        // The arguments follow the table's column order, the same order the insert adapter binds
        // in. Swapping two arguments of the same type, such as fileName and mime, would still
        // compile but would mix those fields on every loaded Image.
        _item = new Image(_tmpGuid,_tmpDocumentGuid,_tmpFileName,_tmpFileLength,_tmpMime,_tmpCreateTime,_tmpUpdateTime,_tmpPosition,_tmpRotation,_tmpCropPoints,_tmpColoredFileName,_tmpEnhanceFileName,_tmpShow,_tmpActive,_tmpScanType,_tmpFilterType,_tmpFilterProgress,_tmpFromLocal,_tmpRawGuid,_tmpRawHash,_tmpRawExt,_tmpRawUploaded,_tmpRawState,_tmpColoredGuid,_tmpColoredFileLength,_tmpColoredMime,_tmpColoredHash,_tmpColoredExt,_tmpColoredUploaded,_tmpColoredState);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query both happen in the finally block, so each is
      // given back even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns a list holding at most one Image: the row with the smallest position among the rows
   * whose document_guid matches. For positions 2, 0 and 5 under one document, the row with
   * position 0 is returned. Rows with equal positions have no defined order, so which of them
   * comes back is not fixed.
   */
  @Override
  public List<Image> loadFirstImagesByDocumentGuid(final String docGuid) {
    // ORDER BY position sorts in ascending order, and LIMIT 1 keeps only the first row. If the
    // argument matches several documents under LIKE, the smallest position across all of them
    // wins.
    final String _sql = "SELECT * FROM images where document_guid LIKE ? ORDER BY position LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (docGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, docGuid);
    }
    // Guards against use inside a suspending transaction, as every read here does, before the
    // query runs.
    __db.assertNotSuspendingTransaction();
    // Runs the query on the calling thread, so the call blocks until SQLite returns the cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Even for a single row, all thirty column indexes are resolved by name before reading, so a
      // missing column throws before any Image is built.
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfDocumentGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "document_guid");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFileLength = CursorUtil.getColumnIndexOrThrow(_cursor, "file_length");
      final int _cursorIndexOfMime = CursorUtil.getColumnIndexOrThrow(_cursor, "mime");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
      final int _cursorIndexOfCropPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "crop_points");
      final int _cursorIndexOfColoredFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_file_name");
      final int _cursorIndexOfEnhanceFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "enhance_file_name");
      final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "show");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfScanType = CursorUtil.getColumnIndexOrThrow(_cursor, "scan_type");
      final int _cursorIndexOfFilterType = CursorUtil.getColumnIndexOrThrow(_cursor, "filter_type");
      final int _cursorIndexOfFilterProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "filter_progress");
      final int _cursorIndexOfFromLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "from_local");
      final int _cursorIndexOfRawGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_guid");
      final int _cursorIndexOfRawHash = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_hash");
      final int _cursorIndexOfRawExt = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_ext");
      final int _cursorIndexOfRawUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_uploaded");
      final int _cursorIndexOfRawState = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_state");
      final int _cursorIndexOfColoredGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_guid");
      final int _cursorIndexOfColoredFileLength = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_file_length");
      final int _cursorIndexOfColoredMime = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_mime");
      final int _cursorIndexOfColoredHash = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_hash");
      final int _cursorIndexOfColoredExt = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_ext");
      final int _cursorIndexOfColoredUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_uploaded");
      final int _cursorIndexOfColoredState = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_state");
      // Because of LIMIT 1, the count here is 0 or 1, so the list never holds more than one
      // element.
      final List<Image> _result = new ArrayList<Image>(_cursor.getCount());
      // Runs at most once, because the query returns at most one row.
      while(_cursor.moveToNext()) {
        final Image _item;
        final String _tmpGuid;
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _tmpGuid = null;
        } else {
          _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
        }
        final String _tmpDocumentGuid;
        if (_cursor.isNull(_cursorIndexOfDocumentGuid)) {
          _tmpDocumentGuid = null;
        } else {
          _tmpDocumentGuid = _cursor.getString(_cursorIndexOfDocumentGuid);
        }
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        final long _tmpFileLength;
        _tmpFileLength = _cursor.getLong(_cursorIndexOfFileLength);
        final String _tmpMime;
        if (_cursor.isNull(_cursorIndexOfMime)) {
          _tmpMime = null;
        } else {
          _tmpMime = _cursor.getString(_cursorIndexOfMime);
        }
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        final int _tmpRotation;
        _tmpRotation = _cursor.getInt(_cursorIndexOfRotation);
        final String _tmpCropPoints;
        if (_cursor.isNull(_cursorIndexOfCropPoints)) {
          _tmpCropPoints = null;
        } else {
          _tmpCropPoints = _cursor.getString(_cursorIndexOfCropPoints);
        }
        final String _tmpColoredFileName;
        if (_cursor.isNull(_cursorIndexOfColoredFileName)) {
          _tmpColoredFileName = null;
        } else {
          _tmpColoredFileName = _cursor.getString(_cursorIndexOfColoredFileName);
        }
        final String _tmpEnhanceFileName;
        if (_cursor.isNull(_cursorIndexOfEnhanceFileName)) {
          _tmpEnhanceFileName = null;
        } else {
          _tmpEnhanceFileName = _cursor.getString(_cursorIndexOfEnhanceFileName);
        }
        final String _tmpShow;
        if (_cursor.isNull(_cursorIndexOfShow)) {
          _tmpShow = null;
        } else {
          _tmpShow = _cursor.getString(_cursorIndexOfShow);
        }
        final int _tmpActive;
        _tmpActive = _cursor.getInt(_cursorIndexOfActive);
        final int _tmpScanType;
        _tmpScanType = _cursor.getInt(_cursorIndexOfScanType);
        final int _tmpFilterType;
        _tmpFilterType = _cursor.getInt(_cursorIndexOfFilterType);
        final int _tmpFilterProgress;
        _tmpFilterProgress = _cursor.getInt(_cursorIndexOfFilterProgress);
        // The same nonzero test as the other readers turns from_local back into a boolean.
        final boolean _tmpFromLocal;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFromLocal);
        _tmpFromLocal = _tmp != 0;
        final String _tmpRawGuid;
        if (_cursor.isNull(_cursorIndexOfRawGuid)) {
          _tmpRawGuid = null;
        } else {
          _tmpRawGuid = _cursor.getString(_cursorIndexOfRawGuid);
        }
        final String _tmpRawHash;
        if (_cursor.isNull(_cursorIndexOfRawHash)) {
          _tmpRawHash = null;
        } else {
          _tmpRawHash = _cursor.getString(_cursorIndexOfRawHash);
        }
        final String _tmpRawExt;
        if (_cursor.isNull(_cursorIndexOfRawExt)) {
          _tmpRawExt = null;
        } else {
          _tmpRawExt = _cursor.getString(_cursorIndexOfRawExt);
        }
        final int _tmpRawUploaded;
        _tmpRawUploaded = _cursor.getInt(_cursorIndexOfRawUploaded);
        final int _tmpRawState;
        _tmpRawState = _cursor.getInt(_cursorIndexOfRawState);
        final String _tmpColoredGuid;
        if (_cursor.isNull(_cursorIndexOfColoredGuid)) {
          _tmpColoredGuid = null;
        } else {
          _tmpColoredGuid = _cursor.getString(_cursorIndexOfColoredGuid);
        }
        final long _tmpColoredFileLength;
        _tmpColoredFileLength = _cursor.getLong(_cursorIndexOfColoredFileLength);
        final String _tmpColoredMime;
        if (_cursor.isNull(_cursorIndexOfColoredMime)) {
          _tmpColoredMime = null;
        } else {
          _tmpColoredMime = _cursor.getString(_cursorIndexOfColoredMime);
        }
        final String _tmpColoredHash;
        if (_cursor.isNull(_cursorIndexOfColoredHash)) {
          _tmpColoredHash = null;
        } else {
          _tmpColoredHash = _cursor.getString(_cursorIndexOfColoredHash);
        }
        final String _tmpColoredExt;
        if (_cursor.isNull(_cursorIndexOfColoredExt)) {
          _tmpColoredExt = null;
        } else {
          _tmpColoredExt = _cursor.getString(_cursorIndexOfColoredExt);
        }
        final int _tmpColoredUploaded;
        _tmpColoredUploaded = _cursor.getInt(_cursorIndexOfColoredUploaded);
        final int _tmpColoredState;
        _tmpColoredState = _cursor.getInt(_cursorIndexOfColoredState);
        // Builds the single Image with the same thirty-argument constructor the other readers use,
        // so all of them produce Images that look alike.
        _item = new Image(_tmpGuid,_tmpDocumentGuid,_tmpFileName,_tmpFileLength,_tmpMime,_tmpCreateTime,_tmpUpdateTime,_tmpPosition,_tmpRotation,_tmpCropPoints,_tmpColoredFileName,_tmpEnhanceFileName,_tmpShow,_tmpActive,_tmpScanType,_tmpFilterType,_tmpFilterProgress,_tmpFromLocal,_tmpRawGuid,_tmpRawHash,_tmpRawExt,_tmpRawUploaded,_tmpRawState,_tmpColoredGuid,_tmpColoredFileLength,_tmpColoredMime,_tmpColoredHash,_tmpColoredExt,_tmpColoredUploaded,_tmpColoredState);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Releases the cursor and the pooled query even when the method returns early or throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row of the matching document, sorted by position from lowest to highest. For
   * positions 3, 1 and 2 the list holds them in the order 1, 2, 3. The list is empty when nothing
   * matches or docGuid is null, and the caller's thread blocks until every row is read.
   */
  @Override
  public List<Image> loadImagesByDocumentGuidSync(final String docGuid) {
    // This matches the previous method's query without LIMIT 1, so its first element, when
    // present, is the Image that method would return.
    final String _sql = "SELECT * FROM images where document_guid LIKE ? ORDER BY position";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (docGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, docGuid);
    }
    // Checked after binding, so a forbidden call fails before any row is read.
    __db.assertNotSuspendingTransaction();
    // The whole ordered result is read into memory before returning, so large documents produce
    // one Image per row in a single list.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up from the result of SELECT *, so they follow the table's actual
      // column layout rather than any fixed number.
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfDocumentGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "document_guid");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFileLength = CursorUtil.getColumnIndexOrThrow(_cursor, "file_length");
      final int _cursorIndexOfMime = CursorUtil.getColumnIndexOrThrow(_cursor, "mime");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
      final int _cursorIndexOfCropPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "crop_points");
      final int _cursorIndexOfColoredFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_file_name");
      final int _cursorIndexOfEnhanceFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "enhance_file_name");
      final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "show");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfScanType = CursorUtil.getColumnIndexOrThrow(_cursor, "scan_type");
      final int _cursorIndexOfFilterType = CursorUtil.getColumnIndexOrThrow(_cursor, "filter_type");
      final int _cursorIndexOfFilterProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "filter_progress");
      final int _cursorIndexOfFromLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "from_local");
      final int _cursorIndexOfRawGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_guid");
      final int _cursorIndexOfRawHash = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_hash");
      final int _cursorIndexOfRawExt = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_ext");
      final int _cursorIndexOfRawUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_uploaded");
      final int _cursorIndexOfRawState = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_state");
      final int _cursorIndexOfColoredGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_guid");
      final int _cursorIndexOfColoredFileLength = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_file_length");
      final int _cursorIndexOfColoredMime = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_mime");
      final int _cursorIndexOfColoredHash = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_hash");
      final int _cursorIndexOfColoredExt = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_ext");
      final int _cursorIndexOfColoredUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_uploaded");
      final int _cursorIndexOfColoredState = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_state");
      // Sized for every matched row, because there is no LIMIT.
      final List<Image> _result = new ArrayList<Image>(_cursor.getCount());
      // Rows arrive in position order, and appending keeps that order in the returned list.
      while(_cursor.moveToNext()) {
        final Image _item;
        final String _tmpGuid;
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _tmpGuid = null;
        } else {
          _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
        }
        final String _tmpDocumentGuid;
        if (_cursor.isNull(_cursorIndexOfDocumentGuid)) {
          _tmpDocumentGuid = null;
        } else {
          _tmpDocumentGuid = _cursor.getString(_cursorIndexOfDocumentGuid);
        }
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        final long _tmpFileLength;
        _tmpFileLength = _cursor.getLong(_cursorIndexOfFileLength);
        final String _tmpMime;
        if (_cursor.isNull(_cursorIndexOfMime)) {
          _tmpMime = null;
        } else {
          _tmpMime = _cursor.getString(_cursorIndexOfMime);
        }
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        final int _tmpRotation;
        _tmpRotation = _cursor.getInt(_cursorIndexOfRotation);
        final String _tmpCropPoints;
        if (_cursor.isNull(_cursorIndexOfCropPoints)) {
          _tmpCropPoints = null;
        } else {
          _tmpCropPoints = _cursor.getString(_cursorIndexOfCropPoints);
        }
        final String _tmpColoredFileName;
        if (_cursor.isNull(_cursorIndexOfColoredFileName)) {
          _tmpColoredFileName = null;
        } else {
          _tmpColoredFileName = _cursor.getString(_cursorIndexOfColoredFileName);
        }
        final String _tmpEnhanceFileName;
        if (_cursor.isNull(_cursorIndexOfEnhanceFileName)) {
          _tmpEnhanceFileName = null;
        } else {
          _tmpEnhanceFileName = _cursor.getString(_cursorIndexOfEnhanceFileName);
        }
        final String _tmpShow;
        if (_cursor.isNull(_cursorIndexOfShow)) {
          _tmpShow = null;
        } else {
          _tmpShow = _cursor.getString(_cursorIndexOfShow);
        }
        final int _tmpActive;
        _tmpActive = _cursor.getInt(_cursorIndexOfActive);
        final int _tmpScanType;
        _tmpScanType = _cursor.getInt(_cursorIndexOfScanType);
        final int _tmpFilterType;
        _tmpFilterType = _cursor.getInt(_cursorIndexOfFilterType);
        final int _tmpFilterProgress;
        _tmpFilterProgress = _cursor.getInt(_cursorIndexOfFilterProgress);
        // from_local is read as an int and then tested against zero.
        final boolean _tmpFromLocal;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFromLocal);
        _tmpFromLocal = _tmp != 0;
        final String _tmpRawGuid;
        if (_cursor.isNull(_cursorIndexOfRawGuid)) {
          _tmpRawGuid = null;
        } else {
          _tmpRawGuid = _cursor.getString(_cursorIndexOfRawGuid);
        }
        final String _tmpRawHash;
        if (_cursor.isNull(_cursorIndexOfRawHash)) {
          _tmpRawHash = null;
        } else {
          _tmpRawHash = _cursor.getString(_cursorIndexOfRawHash);
        }
        final String _tmpRawExt;
        if (_cursor.isNull(_cursorIndexOfRawExt)) {
          _tmpRawExt = null;
        } else {
          _tmpRawExt = _cursor.getString(_cursorIndexOfRawExt);
        }
        final int _tmpRawUploaded;
        _tmpRawUploaded = _cursor.getInt(_cursorIndexOfRawUploaded);
        final int _tmpRawState;
        _tmpRawState = _cursor.getInt(_cursorIndexOfRawState);
        final String _tmpColoredGuid;
        if (_cursor.isNull(_cursorIndexOfColoredGuid)) {
          _tmpColoredGuid = null;
        } else {
          _tmpColoredGuid = _cursor.getString(_cursorIndexOfColoredGuid);
        }
        final long _tmpColoredFileLength;
        _tmpColoredFileLength = _cursor.getLong(_cursorIndexOfColoredFileLength);
        final String _tmpColoredMime;
        if (_cursor.isNull(_cursorIndexOfColoredMime)) {
          _tmpColoredMime = null;
        } else {
          _tmpColoredMime = _cursor.getString(_cursorIndexOfColoredMime);
        }
        final String _tmpColoredHash;
        if (_cursor.isNull(_cursorIndexOfColoredHash)) {
          _tmpColoredHash = null;
        } else {
          _tmpColoredHash = _cursor.getString(_cursorIndexOfColoredHash);
        }
        final String _tmpColoredExt;
        if (_cursor.isNull(_cursorIndexOfColoredExt)) {
          _tmpColoredExt = null;
        } else {
          _tmpColoredExt = _cursor.getString(_cursorIndexOfColoredExt);
        }
        final int _tmpColoredUploaded;
        _tmpColoredUploaded = _cursor.getInt(_cursorIndexOfColoredUploaded);
        final int _tmpColoredState;
        _tmpColoredState = _cursor.getInt(_cursorIndexOfColoredState);
        // Each row becomes a new Image. Two rows never share an object, even when they hold the
        // same values.
        _item = new Image(_tmpGuid,_tmpDocumentGuid,_tmpFileName,_tmpFileLength,_tmpMime,_tmpCreateTime,_tmpUpdateTime,_tmpPosition,_tmpRotation,_tmpCropPoints,_tmpColoredFileName,_tmpEnhanceFileName,_tmpShow,_tmpActive,_tmpScanType,_tmpFilterType,_tmpFilterProgress,_tmpFromLocal,_tmpRawGuid,_tmpRawHash,_tmpRawExt,_tmpRawUploaded,_tmpRawState,_tmpColoredGuid,_tmpColoredFileLength,_tmpColoredMime,_tmpColoredHash,_tmpColoredExt,_tmpColoredUploaded,_tmpColoredState);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both resources are given back in the finally block, whatever happened while reading rows.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds rows by colored_guid rather than guid. A row whose colored_guid is NULL never matches,
   * since NULL LIKE anything is not true. A null argument likewise returns an empty list.
   */
  @Override
  public List<Image> loadImageByColoredGuid(final String coloredGuid) {
    // LIKE rules apply here as well: % and _ in coloredGuid act as wildcards, and ASCII case is
    // ignored.
    final String _sql = "SELECT * FROM images where colored_guid LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (coloredGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, coloredGuid);
    }
    // Same guard as the other reads; it is checked before the query reaches the database.
    __db.assertNotSuspendingTransaction();
    // Executes the lookup on the calling thread, with no cursor copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The column lookups repeat per call, since each call gets its own cursor.
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfDocumentGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "document_guid");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFileLength = CursorUtil.getColumnIndexOrThrow(_cursor, "file_length");
      final int _cursorIndexOfMime = CursorUtil.getColumnIndexOrThrow(_cursor, "mime");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
      final int _cursorIndexOfCropPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "crop_points");
      final int _cursorIndexOfColoredFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_file_name");
      final int _cursorIndexOfEnhanceFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "enhance_file_name");
      final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "show");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfScanType = CursorUtil.getColumnIndexOrThrow(_cursor, "scan_type");
      final int _cursorIndexOfFilterType = CursorUtil.getColumnIndexOrThrow(_cursor, "filter_type");
      final int _cursorIndexOfFilterProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "filter_progress");
      final int _cursorIndexOfFromLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "from_local");
      final int _cursorIndexOfRawGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_guid");
      final int _cursorIndexOfRawHash = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_hash");
      final int _cursorIndexOfRawExt = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_ext");
      final int _cursorIndexOfRawUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_uploaded");
      final int _cursorIndexOfRawState = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_state");
      final int _cursorIndexOfColoredGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_guid");
      final int _cursorIndexOfColoredFileLength = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_file_length");
      final int _cursorIndexOfColoredMime = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_mime");
      final int _cursorIndexOfColoredHash = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_hash");
      final int _cursorIndexOfColoredExt = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_ext");
      final int _cursorIndexOfColoredUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_uploaded");
      final int _cursorIndexOfColoredState = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_state");
      // Sized from the row count, which may exceed one when several rows share a colored_guid or
      // when the pattern matches more than one.
      final List<Image> _result = new ArrayList<Image>(_cursor.getCount());
      // Every matched row becomes an Image, in the order SQLite returns them. The query has no
      // ORDER BY, so that order is not fixed.
      while(_cursor.moveToNext()) {
        final Image _item;
        final String _tmpGuid;
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _tmpGuid = null;
        } else {
          _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
        }
        final String _tmpDocumentGuid;
        if (_cursor.isNull(_cursorIndexOfDocumentGuid)) {
          _tmpDocumentGuid = null;
        } else {
          _tmpDocumentGuid = _cursor.getString(_cursorIndexOfDocumentGuid);
        }
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        final long _tmpFileLength;
        _tmpFileLength = _cursor.getLong(_cursorIndexOfFileLength);
        final String _tmpMime;
        if (_cursor.isNull(_cursorIndexOfMime)) {
          _tmpMime = null;
        } else {
          _tmpMime = _cursor.getString(_cursorIndexOfMime);
        }
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        final int _tmpRotation;
        _tmpRotation = _cursor.getInt(_cursorIndexOfRotation);
        final String _tmpCropPoints;
        if (_cursor.isNull(_cursorIndexOfCropPoints)) {
          _tmpCropPoints = null;
        } else {
          _tmpCropPoints = _cursor.getString(_cursorIndexOfCropPoints);
        }
        final String _tmpColoredFileName;
        if (_cursor.isNull(_cursorIndexOfColoredFileName)) {
          _tmpColoredFileName = null;
        } else {
          _tmpColoredFileName = _cursor.getString(_cursorIndexOfColoredFileName);
        }
        final String _tmpEnhanceFileName;
        if (_cursor.isNull(_cursorIndexOfEnhanceFileName)) {
          _tmpEnhanceFileName = null;
        } else {
          _tmpEnhanceFileName = _cursor.getString(_cursorIndexOfEnhanceFileName);
        }
        final String _tmpShow;
        if (_cursor.isNull(_cursorIndexOfShow)) {
          _tmpShow = null;
        } else {
          _tmpShow = _cursor.getString(_cursorIndexOfShow);
        }
        final int _tmpActive;
        _tmpActive = _cursor.getInt(_cursorIndexOfActive);
        final int _tmpScanType;
        _tmpScanType = _cursor.getInt(_cursorIndexOfScanType);
        final int _tmpFilterType;
        _tmpFilterType = _cursor.getInt(_cursorIndexOfFilterType);
        final int _tmpFilterProgress;
        _tmpFilterProgress = _cursor.getInt(_cursorIndexOfFilterProgress);
        // Any nonzero from_local value reads as true.
        final boolean _tmpFromLocal;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFromLocal);
        _tmpFromLocal = _tmp != 0;
        final String _tmpRawGuid;
        if (_cursor.isNull(_cursorIndexOfRawGuid)) {
          _tmpRawGuid = null;
        } else {
          _tmpRawGuid = _cursor.getString(_cursorIndexOfRawGuid);
        }
        final String _tmpRawHash;
        if (_cursor.isNull(_cursorIndexOfRawHash)) {
          _tmpRawHash = null;
        } else {
          _tmpRawHash = _cursor.getString(_cursorIndexOfRawHash);
        }
        final String _tmpRawExt;
        if (_cursor.isNull(_cursorIndexOfRawExt)) {
          _tmpRawExt = null;
        } else {
          _tmpRawExt = _cursor.getString(_cursorIndexOfRawExt);
        }
        final int _tmpRawUploaded;
        _tmpRawUploaded = _cursor.getInt(_cursorIndexOfRawUploaded);
        final int _tmpRawState;
        _tmpRawState = _cursor.getInt(_cursorIndexOfRawState);
        final String _tmpColoredGuid;
        if (_cursor.isNull(_cursorIndexOfColoredGuid)) {
          _tmpColoredGuid = null;
        } else {
          _tmpColoredGuid = _cursor.getString(_cursorIndexOfColoredGuid);
        }
        final long _tmpColoredFileLength;
        _tmpColoredFileLength = _cursor.getLong(_cursorIndexOfColoredFileLength);
        final String _tmpColoredMime;
        if (_cursor.isNull(_cursorIndexOfColoredMime)) {
          _tmpColoredMime = null;
        } else {
          _tmpColoredMime = _cursor.getString(_cursorIndexOfColoredMime);
        }
        final String _tmpColoredHash;
        if (_cursor.isNull(_cursorIndexOfColoredHash)) {
          _tmpColoredHash = null;
        } else {
          _tmpColoredHash = _cursor.getString(_cursorIndexOfColoredHash);
        }
        final String _tmpColoredExt;
        if (_cursor.isNull(_cursorIndexOfColoredExt)) {
          _tmpColoredExt = null;
        } else {
          _tmpColoredExt = _cursor.getString(_cursorIndexOfColoredExt);
        }
        final int _tmpColoredUploaded;
        _tmpColoredUploaded = _cursor.getInt(_cursorIndexOfColoredUploaded);
        final int _tmpColoredState;
        _tmpColoredState = _cursor.getInt(_cursorIndexOfColoredState);
        // Builds the Image from all thirty values read above. Fields the row stored as NULL stay
        // null when they are Strings.
        _item = new Image(_tmpGuid,_tmpDocumentGuid,_tmpFileName,_tmpFileLength,_tmpMime,_tmpCreateTime,_tmpUpdateTime,_tmpPosition,_tmpRotation,_tmpCropPoints,_tmpColoredFileName,_tmpEnhanceFileName,_tmpShow,_tmpActive,_tmpScanType,_tmpFilterType,_tmpFilterProgress,_tmpFromLocal,_tmpRawGuid,_tmpRawHash,_tmpRawExt,_tmpRawUploaded,_tmpRawState,_tmpColoredGuid,_tmpColoredFileLength,_tmpColoredMime,_tmpColoredHash,_tmpColoredExt,_tmpColoredUploaded,_tmpColoredState);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released in the finally block, so a failure while
      // reading rows leaks neither.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Works like loadImageByColoredGuid but matches on raw_guid. Rows with a NULL raw_guid never
   * match, and a null argument returns an empty list.
   */
  @Override
  public List<Image> loadImageByRawGuid(final String rawGuid) {
    // The same LIKE rules apply to rawGuid: % and _ act as wildcards, and ASCII case is ignored.
    final String _sql = "SELECT * FROM images where raw_guid LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (rawGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, rawGuid);
    }
    // Checked before the query runs, as in every other method here.
    __db.assertNotSuspendingTransaction();
    // Runs synchronously on the caller's thread and returns the cursor as is.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // A missing column throws here, before the loop starts, instead of producing a partly filled
      // Image.
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfDocumentGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "document_guid");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFileLength = CursorUtil.getColumnIndexOrThrow(_cursor, "file_length");
      final int _cursorIndexOfMime = CursorUtil.getColumnIndexOrThrow(_cursor, "mime");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
      final int _cursorIndexOfCropPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "crop_points");
      final int _cursorIndexOfColoredFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_file_name");
      final int _cursorIndexOfEnhanceFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "enhance_file_name");
      final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "show");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfScanType = CursorUtil.getColumnIndexOrThrow(_cursor, "scan_type");
      final int _cursorIndexOfFilterType = CursorUtil.getColumnIndexOrThrow(_cursor, "filter_type");
      final int _cursorIndexOfFilterProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "filter_progress");
      final int _cursorIndexOfFromLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "from_local");
      final int _cursorIndexOfRawGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_guid");
      final int _cursorIndexOfRawHash = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_hash");
      final int _cursorIndexOfRawExt = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_ext");
      final int _cursorIndexOfRawUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_uploaded");
      final int _cursorIndexOfRawState = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_state");
      final int _cursorIndexOfColoredGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_guid");
      final int _cursorIndexOfColoredFileLength = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_file_length");
      final int _cursorIndexOfColoredMime = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_mime");
      final int _cursorIndexOfColoredHash = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_hash");
      final int _cursorIndexOfColoredExt = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_ext");
      final int _cursorIndexOfColoredUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_uploaded");
      final int _cursorIndexOfColoredState = CursorUtil.getColumnIndexOrThrow(_cursor, "colored_state");
      // Sized from the number of matched rows. It stays empty when none match.
      final List<Image> _result = new ArrayList<Image>(_cursor.getCount());
      // The query has no ORDER BY, so the list follows whatever order SQLite returns the matching
      // rows in.
      while(_cursor.moveToNext()) {
        final Image _item;
        final String _tmpGuid;
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _tmpGuid = null;
        } else {
          _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
        }
        final String _tmpDocumentGuid;
        if (_cursor.isNull(_cursorIndexOfDocumentGuid)) {
          _tmpDocumentGuid = null;
        } else {
          _tmpDocumentGuid = _cursor.getString(_cursorIndexOfDocumentGuid);
        }
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        final long _tmpFileLength;
        _tmpFileLength = _cursor.getLong(_cursorIndexOfFileLength);
        final String _tmpMime;
        if (_cursor.isNull(_cursorIndexOfMime)) {
          _tmpMime = null;
        } else {
          _tmpMime = _cursor.getString(_cursorIndexOfMime);
        }
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        final int _tmpRotation;
        _tmpRotation = _cursor.getInt(_cursorIndexOfRotation);
        final String _tmpCropPoints;
        if (_cursor.isNull(_cursorIndexOfCropPoints)) {
          _tmpCropPoints = null;
        } else {
          _tmpCropPoints = _cursor.getString(_cursorIndexOfCropPoints);
        }
        final String _tmpColoredFileName;
        if (_cursor.isNull(_cursorIndexOfColoredFileName)) {
          _tmpColoredFileName = null;
        } else {
          _tmpColoredFileName = _cursor.getString(_cursorIndexOfColoredFileName);
        }
        final String _tmpEnhanceFileName;
        if (_cursor.isNull(_cursorIndexOfEnhanceFileName)) {
          _tmpEnhanceFileName = null;
        } else {
          _tmpEnhanceFileName = _cursor.getString(_cursorIndexOfEnhanceFileName);
        }
        final String _tmpShow;
        if (_cursor.isNull(_cursorIndexOfShow)) {
          _tmpShow = null;
        } else {
          _tmpShow = _cursor.getString(_cursorIndexOfShow);
        }
        final int _tmpActive;
        _tmpActive = _cursor.getInt(_cursorIndexOfActive);
        final int _tmpScanType;
        _tmpScanType = _cursor.getInt(_cursorIndexOfScanType);
        final int _tmpFilterType;
        _tmpFilterType = _cursor.getInt(_cursorIndexOfFilterType);
        final int _tmpFilterProgress;
        _tmpFilterProgress = _cursor.getInt(_cursorIndexOfFilterProgress);
        // from_local is decoded with the same nonzero test used by every reader in this class.
        final boolean _tmpFromLocal;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFromLocal);
        _tmpFromLocal = _tmp != 0;
        final String _tmpRawGuid;
        if (_cursor.isNull(_cursorIndexOfRawGuid)) {
          _tmpRawGuid = null;
        } else {
          _tmpRawGuid = _cursor.getString(_cursorIndexOfRawGuid);
        }
        final String _tmpRawHash;
        if (_cursor.isNull(_cursorIndexOfRawHash)) {
          _tmpRawHash = null;
        } else {
          _tmpRawHash = _cursor.getString(_cursorIndexOfRawHash);
        }
        final String _tmpRawExt;
        if (_cursor.isNull(_cursorIndexOfRawExt)) {
          _tmpRawExt = null;
        } else {
          _tmpRawExt = _cursor.getString(_cursorIndexOfRawExt);
        }
        final int _tmpRawUploaded;
        _tmpRawUploaded = _cursor.getInt(_cursorIndexOfRawUploaded);
        final int _tmpRawState;
        _tmpRawState = _cursor.getInt(_cursorIndexOfRawState);
        final String _tmpColoredGuid;
        if (_cursor.isNull(_cursorIndexOfColoredGuid)) {
          _tmpColoredGuid = null;
        } else {
          _tmpColoredGuid = _cursor.getString(_cursorIndexOfColoredGuid);
        }
        final long _tmpColoredFileLength;
        _tmpColoredFileLength = _cursor.getLong(_cursorIndexOfColoredFileLength);
        final String _tmpColoredMime;
        if (_cursor.isNull(_cursorIndexOfColoredMime)) {
          _tmpColoredMime = null;
        } else {
          _tmpColoredMime = _cursor.getString(_cursorIndexOfColoredMime);
        }
        final String _tmpColoredHash;
        if (_cursor.isNull(_cursorIndexOfColoredHash)) {
          _tmpColoredHash = null;
        } else {
          _tmpColoredHash = _cursor.getString(_cursorIndexOfColoredHash);
        }
        final String _tmpColoredExt;
        if (_cursor.isNull(_cursorIndexOfColoredExt)) {
          _tmpColoredExt = null;
        } else {
          _tmpColoredExt = _cursor.getString(_cursorIndexOfColoredExt);
        }
        final int _tmpColoredUploaded;
        _tmpColoredUploaded = _cursor.getInt(_cursorIndexOfColoredUploaded);
        final int _tmpColoredState;
        _tmpColoredState = _cursor.getInt(_cursorIndexOfColoredState);
        // Constructor arguments follow the column order used by the insert and update adapters, so
        // a row written by them reads back field for field.
        _item = new Image(_tmpGuid,_tmpDocumentGuid,_tmpFileName,_tmpFileLength,_tmpMime,_tmpCreateTime,_tmpUpdateTime,_tmpPosition,_tmpRotation,_tmpCropPoints,_tmpColoredFileName,_tmpEnhanceFileName,_tmpShow,_tmpActive,_tmpScanType,_tmpFilterType,_tmpFilterProgress,_tmpFromLocal,_tmpRawGuid,_tmpRawHash,_tmpRawExt,_tmpRawUploaded,_tmpRawState,_tmpColoredGuid,_tmpColoredFileLength,_tmpColoredMime,_tmpColoredHash,_tmpColoredExt,_tmpColoredUploaded,_tmpColoredState);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Resources are given back in the finally block even when building an Image throws.
      _cursor.close();
      _statement.release();
    }
  }
}
