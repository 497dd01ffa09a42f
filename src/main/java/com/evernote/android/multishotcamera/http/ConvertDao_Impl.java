/*
 * Stores and reads Convert records in the `converts` SQLite table through a Room database. The
 * constructor builds three statement adapters that bind a Convert's seventeen fields to SQL
 * placeholders: insert-or-replace, delete by guid, and update-or-replace by guid. The write
 * methods run those adapters inside a transaction on the shared db. The read methods bind one
 * argument to a pooled RoomSQLiteQuery, walk the cursor to rebuild each Convert from its columns,
 * then close the cursor and release the query. Each DAO method is synchronous and first asserts
 * that the thread is not inside a suspending transaction.
 */
package com.evernote.android.multishotcamera.http;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evernote.android.multishotcamera.database.Convert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements ConvertDao against one RoomDatabase. Apart from the three adapters, which are built
 * once and reused on every call, it holds no state, so a single instance serves all reads and
 * writes for the table.
 */
public final class ConvertDao_Impl implements ConvertDao {
  /**
   * Every method goes through this one database, for transactions and for queries alike. The
   * adapters are built against the same instance, so their writes join the transactions opened
   * here.
   */
  private final RoomDatabase db;

  /**
   * Runs the INSERT OR REPLACE statement below. Both insert and insertList use it, one row per
   * bound Convert.
   */
  private final EntityInsertionAdapter<Convert> __insertionAdapterOfConvert;

  /**
   * Deletes by guid only. The other sixteen fields of the passed Convert are ignored.
   */
  private final EntityDeletionOrUpdateAdapter<Convert> __deletionAdapterOfConvert;

  /**
   * Rewrites every column of the row whose guid matches the passed Convert.
   */
  private final EntityDeletionOrUpdateAdapter<Convert> __updateAdapterOfConvert;

  public ConvertDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfConvert = new EntityInsertionAdapter<Convert>(__db) {
      @Override
      public String createQuery() {
        // The seventeen columns are listed in the same order as the bind indices 1 to 17 below.
        // Reordering either side without the other silently writes values into the wrong columns.
        // Because of OR REPLACE, a row that conflicts on a unique key is removed and the new one
        // written in its place, so inserting an existing guid overwrites that record instead of
        // failing.
        return "INSERT OR REPLACE INTO `converts` (`guid`,`user_id`,`file_name`,`file_type`,`file_hash`,`file_size`,`create_time`,`update_time`,`from_local`,`uploaded`,`docx_state`,`docx_file_name`,`docx_convert_time`,`xlsx_state`,`xlsx_file_name`,`xlsx_convert_time`,`active`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Convert value) {
        // Each String field is checked for null and bound as SQL NULL, because bindString needs a
        // non-null value. Primitive fields cannot be null and are bound directly.
        if (value.getGuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGuid());
        }
        // Int getters such as userId and fileType widen to long for bindLong. The value is
        // unchanged, since every int fits in a long.
        stmt.bindLong(2, value.getUserId());
        if (value.getFileName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileName());
        }
        stmt.bindLong(4, value.getFileType());
        if (value.getFileHash() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFileHash());
        }
        stmt.bindLong(6, value.getFileSize());
        stmt.bindLong(7, value.getCreateTime());
        stmt.bindLong(8, value.getUpdateTime());
        // SQLite has no boolean type, so from_local and uploaded are stored as 1 for true and 0
        // for false. The readers below turn any non-zero value back into true.
        final int _tmp;
        _tmp = value.getFromLocal() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getUploaded() ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        stmt.bindLong(11, value.getDocxState());
        if (value.getDocxFileName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDocxFileName());
        }
        stmt.bindLong(13, value.getDocxConvertTime());
        stmt.bindLong(14, value.getXlsxState());
        if (value.getXlsxFileName() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getXlsxFileName());
        }
        stmt.bindLong(16, value.getXlsxConvertTime());
        // active is bound as a plain number, not as a 0/1 flag, so it may hold values other than 0
        // and 1.
        stmt.bindLong(17, value.getActive());
      }
    };
    // With a null guid the WHERE clause becomes `guid = NULL`, which matches no row in SQL, so
    // such a delete removes nothing.
    this.__deletionAdapterOfConvert = new EntityDeletionOrUpdateAdapter<Convert>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `converts` WHERE `guid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Convert value) {
        if (value.getGuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGuid());
        }
      }
    };
    // The update binds eighteen values. Indices 1 to 17 are the new column values and index 18 is
    // the guid in the WHERE clause.
    this.__updateAdapterOfConvert = new EntityDeletionOrUpdateAdapter<Convert>(__db) {
      @Override
      public String createQuery() {
        // The guid is both set and matched from the same object, so an update can never change a
        // row's guid. Moving a record to another guid needs a delete plus an insert. OR REPLACE
        // means that if the new values collide with another row's unique key, that other row is
        // removed.
        return "UPDATE OR REPLACE `converts` SET `guid` = ?,`user_id` = ?,`file_name` = ?,`file_type` = ?,`file_hash` = ?,`file_size` = ?,`create_time` = ?,`update_time` = ?,`from_local` = ?,`uploaded` = ?,`docx_state` = ?,`docx_file_name` = ?,`docx_convert_time` = ?,`xlsx_state` = ?,`xlsx_file_name` = ?,`xlsx_convert_time` = ?,`active` = ? WHERE `guid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Convert value) {
        if (value.getGuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGuid());
        }
        stmt.bindLong(2, value.getUserId());
        if (value.getFileName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileName());
        }
        stmt.bindLong(4, value.getFileType());
        if (value.getFileHash() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFileHash());
        }
        stmt.bindLong(6, value.getFileSize());
        stmt.bindLong(7, value.getCreateTime());
        stmt.bindLong(8, value.getUpdateTime());
        final int _tmp;
        _tmp = value.getFromLocal() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getUploaded() ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        stmt.bindLong(11, value.getDocxState());
        if (value.getDocxFileName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDocxFileName());
        }
        stmt.bindLong(13, value.getDocxConvertTime());
        stmt.bindLong(14, value.getXlsxState());
        if (value.getXlsxFileName() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getXlsxFileName());
        }
        stmt.bindLong(16, value.getXlsxConvertTime());
        stmt.bindLong(17, value.getActive());
        // Binds the key for the WHERE clause, repeating the value bound at index 1.
        if (value.getGuid() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getGuid());
        }
      }
    };
  }

  /**
   * Returns an empty list because every column maps straight to a String, int, long or boolean, so
   * no type converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * The adapter's affected-row count is dropped, so callers cannot tell whether a row existed.
   */
  @Override
  public void delete(final Convert convert) {
    db.assertNotSuspendingTransaction();
    // setTransactionSuccessful is only reached if handle returns normally. If it throws,
    // endTransaction in finally rolls back instead of committing.
    db.beginTransaction();
    try {
      __deletionAdapterOfConvert.handle(convert);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Writes one row through the insert-or-replace statement, so an existing record with the same
   * key is overwritten.
   */
  @Override
  public void insert(final Convert convert) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __insertionAdapterOfConvert.insert(convert);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Writes the whole list in one transaction. A failure partway rolls back the rows already
   * written. If two items share a key, the later one replaces the earlier. An empty list runs no
   * statement and commits an empty transaction.
   */
  @Override
  public void insertList(final List<Convert> converts) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __insertionAdapterOfConvert.insert(converts);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Has no ORDER BY, so rows come back in whatever order SQLite yields. Use
   * loadConvertsByUseridSync when order matters. With no matching rows the result is an empty
   * list, never null.
   */
  @Override
  public List<Convert> loadAllConverts(final int userId) {
    final String _sql = "SELECT * FROM converts where user_id = ?";
    // Takes a query object from Room's pool sized for one argument. It must be released in finally
    // so it can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    db.assertNotSuspendingTransaction();
    // false asks for the live cursor instead of a copy held in memory, and null means the query
    // cannot be cancelled.
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if a column is missing, for example when the table schema no longer matches.
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final int _cursorIndexOfFileHash = CursorUtil.getColumnIndexOrThrow(_cursor, "file_hash");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfFromLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "from_local");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final int _cursorIndexOfDocxState = CursorUtil.getColumnIndexOrThrow(_cursor, "docx_state");
      final int _cursorIndexOfDocxFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "docx_file_name");
      final int _cursorIndexOfDocxConvertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "docx_convert_time");
      final int _cursorIndexOfXlsxState = CursorUtil.getColumnIndexOrThrow(_cursor, "xlsx_state");
      final int _cursorIndexOfXlsxFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "xlsx_file_name");
      final int _cursorIndexOfXlsxConvertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "xlsx_convert_time");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      // The list is presized to the row count so it never grows while filling.
      final List<Convert> _result = new ArrayList<Convert>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Convert _item;
        final String _tmpGuid;
        // Text columns are checked for NULL so the field becomes Java null. Numeric columns are
        // read without a check because the Convert fields are primitives.
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _tmpGuid = null;
        } else {
          _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
        }
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        final int _tmpFileType;
        _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
        final String _tmpFileHash;
        if (_cursor.isNull(_cursorIndexOfFileHash)) {
          _tmpFileHash = null;
        } else {
          _tmpFileHash = _cursor.getString(_cursorIndexOfFileHash);
        }
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        final boolean _tmpFromLocal;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFromLocal);
        // Any non-zero stored value reads as true, for example 1 gives true and 0 gives false.
        _tmpFromLocal = _tmp != 0;
        final boolean _tmpUploaded;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfUploaded);
        _tmpUploaded = _tmp_1 != 0;
        final int _tmpDocxState;
        _tmpDocxState = _cursor.getInt(_cursorIndexOfDocxState);
        final String _tmpDocxFileName;
        if (_cursor.isNull(_cursorIndexOfDocxFileName)) {
          _tmpDocxFileName = null;
        } else {
          _tmpDocxFileName = _cursor.getString(_cursorIndexOfDocxFileName);
        }
        final long _tmpDocxConvertTime;
        _tmpDocxConvertTime = _cursor.getLong(_cursorIndexOfDocxConvertTime);
        final int _tmpXlsxState;
        _tmpXlsxState = _cursor.getInt(_cursorIndexOfXlsxState);
        final String _tmpXlsxFileName;
        if (_cursor.isNull(_cursorIndexOfXlsxFileName)) {
          _tmpXlsxFileName = null;
        } else {
          _tmpXlsxFileName = _cursor.getString(_cursorIndexOfXlsxFileName);
        }
        final long _tmpXlsxConvertTime;
        _tmpXlsxConvertTime = _cursor.getLong(_cursorIndexOfXlsxConvertTime);
        final int _tmpActive;
        _tmpActive = _cursor.getInt(_cursorIndexOfActive);
        // Arguments are positional and must follow the order of Convert's constructor parameters.
        // Swapping two values of the same type, such as createTime and updateTime, would still
        // compile.
        _item = new Convert(_tmpGuid,_tmpUserId,_tmpFileName,_tmpFileType,_tmpFileHash,_tmpFileSize,_tmpCreateTime,_tmpUpdateTime,_tmpFromLocal,_tmpUploaded,_tmpDocxState,_tmpDocxFileName,_tmpDocxConvertTime,_tmpXlsxState,_tmpXlsxFileName,_tmpXlsxConvertTime,_tmpActive);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, and both steps run even when reading
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Matches with LIKE, not =. In SQLite, LIKE ignores case for ASCII letters and treats % and _ in
   * the argument as wildcards, so "ab_d" also matches "ABCD". A null guid makes `LIKE NULL`, which
   * matches nothing, so the method returns null.
   */
  @Override
  public Convert loadConvertsByGuidSync(final String guid) {
    final String _sql = "SELECT * FROM converts where guid LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (guid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, guid);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final int _cursorIndexOfFileHash = CursorUtil.getColumnIndexOrThrow(_cursor, "file_hash");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfFromLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "from_local");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final int _cursorIndexOfDocxState = CursorUtil.getColumnIndexOrThrow(_cursor, "docx_state");
      final int _cursorIndexOfDocxFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "docx_file_name");
      final int _cursorIndexOfDocxConvertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "docx_convert_time");
      final int _cursorIndexOfXlsxState = CursorUtil.getColumnIndexOrThrow(_cursor, "xlsx_state");
      final int _cursorIndexOfXlsxFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "xlsx_file_name");
      final int _cursorIndexOfXlsxConvertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "xlsx_convert_time");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final Convert _result;
      // Only the first matching row is read, so if several rows match, which one is returned
      // depends on SQLite's order.
      if(_cursor.moveToFirst()) {
        final String _tmpGuid;
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _tmpGuid = null;
        } else {
          _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
        }
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        final int _tmpFileType;
        _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
        final String _tmpFileHash;
        if (_cursor.isNull(_cursorIndexOfFileHash)) {
          _tmpFileHash = null;
        } else {
          _tmpFileHash = _cursor.getString(_cursorIndexOfFileHash);
        }
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        final boolean _tmpFromLocal;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFromLocal);
        _tmpFromLocal = _tmp != 0;
        final boolean _tmpUploaded;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfUploaded);
        _tmpUploaded = _tmp_1 != 0;
        final int _tmpDocxState;
        _tmpDocxState = _cursor.getInt(_cursorIndexOfDocxState);
        final String _tmpDocxFileName;
        if (_cursor.isNull(_cursorIndexOfDocxFileName)) {
          _tmpDocxFileName = null;
        } else {
          _tmpDocxFileName = _cursor.getString(_cursorIndexOfDocxFileName);
        }
        final long _tmpDocxConvertTime;
        _tmpDocxConvertTime = _cursor.getLong(_cursorIndexOfDocxConvertTime);
        final int _tmpXlsxState;
        _tmpXlsxState = _cursor.getInt(_cursorIndexOfXlsxState);
        final String _tmpXlsxFileName;
        if (_cursor.isNull(_cursorIndexOfXlsxFileName)) {
          _tmpXlsxFileName = null;
        } else {
          _tmpXlsxFileName = _cursor.getString(_cursorIndexOfXlsxFileName);
        }
        final long _tmpXlsxConvertTime;
        _tmpXlsxConvertTime = _cursor.getLong(_cursorIndexOfXlsxConvertTime);
        final int _tmpActive;
        _tmpActive = _cursor.getInt(_cursorIndexOfActive);
        _result = new Convert(_tmpGuid,_tmpUserId,_tmpFileName,_tmpFileType,_tmpFileHash,_tmpFileSize,_tmpCreateTime,_tmpUpdateTime,_tmpFromLocal,_tmpUploaded,_tmpDocxState,_tmpDocxFileName,_tmpDocxConvertTime,_tmpXlsxState,_tmpXlsxFileName,_tmpXlsxConvertTime,_tmpActive);
      } else {
        // No matching row gives null rather than an exception, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Sorts first by from_local, so rows with 1 come before rows with 0, then by create_time newest
   * first. Example: rows (from_local 0, time 300), (1, 100), (1, 200) come back as (1, 200), (1,
   * 100), (0, 300).
   */
  @Override
  public List<Convert> loadConvertsByUseridSync(final int userId) {
    final String _sql = "SELECT * FROM converts where user_id = ? ORDER BY from_local DESC, create_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int userId widens to long for bindLong. Only rows whose user_id equals it exactly are
    // returned.
    _statement.bindLong(_argIndex, userId);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final int _cursorIndexOfFileHash = CursorUtil.getColumnIndexOrThrow(_cursor, "file_hash");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfFromLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "from_local");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final int _cursorIndexOfDocxState = CursorUtil.getColumnIndexOrThrow(_cursor, "docx_state");
      final int _cursorIndexOfDocxFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "docx_file_name");
      final int _cursorIndexOfDocxConvertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "docx_convert_time");
      final int _cursorIndexOfXlsxState = CursorUtil.getColumnIndexOrThrow(_cursor, "xlsx_state");
      final int _cursorIndexOfXlsxFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "xlsx_file_name");
      final int _cursorIndexOfXlsxConvertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "xlsx_convert_time");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      // Presized to the row count; an empty result yields an empty list, not null.
      final List<Convert> _result = new ArrayList<Convert>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Convert _item;
        final String _tmpGuid;
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _tmpGuid = null;
        } else {
          _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
        }
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        final int _tmpFileType;
        _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
        final String _tmpFileHash;
        if (_cursor.isNull(_cursorIndexOfFileHash)) {
          _tmpFileHash = null;
        } else {
          _tmpFileHash = _cursor.getString(_cursorIndexOfFileHash);
        }
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        final boolean _tmpFromLocal;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFromLocal);
        _tmpFromLocal = _tmp != 0;
        final boolean _tmpUploaded;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfUploaded);
        _tmpUploaded = _tmp_1 != 0;
        final int _tmpDocxState;
        _tmpDocxState = _cursor.getInt(_cursorIndexOfDocxState);
        final String _tmpDocxFileName;
        if (_cursor.isNull(_cursorIndexOfDocxFileName)) {
          _tmpDocxFileName = null;
        } else {
          _tmpDocxFileName = _cursor.getString(_cursorIndexOfDocxFileName);
        }
        final long _tmpDocxConvertTime;
        _tmpDocxConvertTime = _cursor.getLong(_cursorIndexOfDocxConvertTime);
        final int _tmpXlsxState;
        _tmpXlsxState = _cursor.getInt(_cursorIndexOfXlsxState);
        final String _tmpXlsxFileName;
        if (_cursor.isNull(_cursorIndexOfXlsxFileName)) {
          _tmpXlsxFileName = null;
        } else {
          _tmpXlsxFileName = _cursor.getString(_cursorIndexOfXlsxFileName);
        }
        final long _tmpXlsxConvertTime;
        _tmpXlsxConvertTime = _cursor.getLong(_cursorIndexOfXlsxConvertTime);
        final int _tmpActive;
        _tmpActive = _cursor.getInt(_cursorIndexOfActive);
        // Built with the same positional argument order as in the other two readers. All three
        // must change together if Convert's constructor does.
        _item = new Convert(_tmpGuid,_tmpUserId,_tmpFileName,_tmpFileType,_tmpFileHash,_tmpFileSize,_tmpCreateTime,_tmpUpdateTime,_tmpFromLocal,_tmpUploaded,_tmpDocxState,_tmpDocxFileName,_tmpDocxConvertTime,_tmpXlsxState,_tmpXlsxFileName,_tmpXlsxConvertTime,_tmpActive);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Updates only an existing row. If no row has the guid, nothing is written and no row is
   * inserted, and the discarded count gives no sign of it.
   */
  @Override
  public void update(final Convert convert) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __updateAdapterOfConvert.handle(convert);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Applies the update to each item inside one transaction, so a failure on any item rolls back
   * the ones already updated. An empty list commits without running a statement.
   */
  @Override
  public void update(final List<Convert> converts) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __updateAdapterOfConvert.handleMultiple(converts);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }
}
