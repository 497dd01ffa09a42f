/*
 * Supplies the concrete database for three tables, documents, images and converts, each keyed by a
 * text guid. createOpenHelper builds a RoomOpenHelper delegate that creates, drops and validates
 * those tables and records a schema identity hash. It then passes that delegate to the open-helper
 * factory taken from the DatabaseConfiguration. createInvalidationTracker names the same three
 * tables so that change observers are notified, and clearAllTables empties them in one transaction
 * before compacting the file. The DAO accessors each lazily build one implementation that shares
 * this database instance. The CREATE statements, the expectations in onValidateSchema and the
 * table lists in the tracker and in clearAllTables must be kept in step.
 */
package com.evernote.android.multishotcamera.http;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MagicDatabase_Impl extends MagicDatabase {
  // Cached DAO instance, published once. It is volatile so that the unlocked null check in
  // documentDao sees a fully constructed object written inside the synchronized block.
  private volatile DocumentDao _documentDao;

  // Cached ConvertDao, volatile for the same unlocked read in convertDao.
  private volatile ConvertDao _convertDao;

  // Cached ImageDao, volatile for the same unlocked read in imageDao.
  private volatile ImageDao _imageDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper compares schema version 7 with the version stored in the file to decide
    // whether createAllTables or a migration path runs. Raising it needs a migration from the old
    // version, or destructive fallback configured on the builder.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      // Runs only for a brand-new database. Every column is NOT NULL and guid is the only primary
      // key, so inserting a second row with an existing guid fails unless the statement names a
      // conflict strategy.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `documents` (`guid` TEXT NOT NULL, `user_id` INTEGER NOT NULL, `title` TEXT NOT NULL, `count` INTEGER NOT NULL, `share_to` TEXT NOT NULL, `share_time` INTEGER NOT NULL, `scan_type` INTEGER NOT NULL, `local_save_days` INTEGER NOT NULL, `parent_guid` TEXT NOT NULL, `update_time` INTEGER NOT NULL, `from_local` INTEGER NOT NULL, `dirty` INTEGER NOT NULL, `active` INTEGER NOT NULL, `sync_state` INTEGER NOT NULL, PRIMARY KEY(`guid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `images` (`guid` TEXT NOT NULL, `document_guid` TEXT NOT NULL, `file_name` TEXT NOT NULL, `file_length` INTEGER NOT NULL, `mime` TEXT NOT NULL, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `position` INTEGER NOT NULL, `rotation` INTEGER NOT NULL, `crop_points` TEXT NOT NULL, `colored_file_name` TEXT NOT NULL, `enhance_file_name` TEXT NOT NULL, `show` TEXT NOT NULL, `active` INTEGER NOT NULL, `scan_type` INTEGER NOT NULL, `filter_type` INTEGER NOT NULL, `filter_progress` INTEGER NOT NULL, `from_local` INTEGER NOT NULL, `raw_guid` TEXT NOT NULL, `raw_hash` TEXT NOT NULL, `raw_ext` TEXT NOT NULL, `raw_uploaded` INTEGER NOT NULL, `raw_state` INTEGER NOT NULL, `colored_guid` TEXT NOT NULL, `colored_file_length` INTEGER NOT NULL, `colored_mime` TEXT NOT NULL, `colored_hash` TEXT NOT NULL, `colored_ext` TEXT NOT NULL, `colored_uploaded` INTEGER NOT NULL, `colored_state` INTEGER NOT NULL, PRIMARY KEY(`guid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `converts` (`guid` TEXT NOT NULL, `user_id` INTEGER NOT NULL, `file_name` TEXT NOT NULL, `file_type` INTEGER NOT NULL, `file_hash` TEXT NOT NULL, `file_size` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `from_local` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, `docx_state` INTEGER NOT NULL, `docx_file_name` TEXT NOT NULL, `docx_convert_time` INTEGER NOT NULL, `xlsx_state` INTEGER NOT NULL, `xlsx_file_name` TEXT NOT NULL, `xlsx_convert_time` INTEGER NOT NULL, `active` INTEGER NOT NULL, PRIMARY KEY(`guid`))");
        // room_master_table holds one row, id 42, whose identity_hash is the first hash passed at
        // the end of this constructor call. On later opens RoomOpenHelper reads it back and throws
        // if it matches neither hash, so any change to a CREATE statement means updating both
        // places.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '55280796035eb0ce6393094488f6b800')");
      }

      // Used when the database is rebuilt destructively. The three tables are dropped, and each
      // registered callback then gets onDestructiveMigration before RoomOpenHelper calls
      // createAllTables again.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `documents`");
        _db.execSQL("DROP TABLE IF EXISTS `images`");
        _db.execSQL("DROP TABLE IF EXISTS `converts`");
        // The callback list from the configuration may be absent, so it is checked before
        // iterating.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a fresh database and forwards to each registered callback in
      // list order.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // mDatabase and the invalidation tracker are set before any callback runs, so a callback's
      // onOpen can already query through this database with change tracking in place.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // DBUtil removes any Room FTS content-sync triggers before migrations run. This schema
      // declares no FTS tables, and createInvalidationTracker registers no shadow tables.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing is recreated after migrations, because no FTS triggers belong to this schema.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected shape of each table and compares it with what TableInfo.read finds in
      // the file. Tables are checked in the order documents, images, converts. The method returns
      // failure at the first mismatch, with both descriptions in the message, and returns success
      // only when all three match. RoomOpenHelper calls this after migrations, so a migration that
      // leaves a column nullable or gives it another type is caught here.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 14 is the number of documents columns. Each Column gets name, type, notNull
        // true, primary-key position (1 for guid, 0 for the rest) and no default value.
        final HashMap<String, TableInfo.Column> _columnsDocuments = new HashMap<String, TableInfo.Column>(14);
        _columnsDocuments.put("guid", new TableInfo.Column("guid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocuments.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocuments.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocuments.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocuments.put("share_to", new TableInfo.Column("share_to", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocuments.put("share_time", new TableInfo.Column("share_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocuments.put("scan_type", new TableInfo.Column("scan_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocuments.put("local_save_days", new TableInfo.Column("local_save_days", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocuments.put("parent_guid", new TableInfo.Column("parent_guid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocuments.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocuments.put("from_local", new TableInfo.Column("from_local", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocuments.put("dirty", new TableInfo.Column("dirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocuments.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocuments.put("sync_state", new TableInfo.Column("sync_state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets mean the expected table has no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDocuments = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDocuments = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDocuments = new TableInfo("documents", _columnsDocuments, _foreignKeysDocuments, _indicesDocuments);
        // Reads the live table's columns from the open database. A missing table yields no
        // columns, which fails the equals check below.
        final TableInfo _existingDocuments = TableInfo.read(_db, "documents");
        // A false result makes RoomOpenHelper throw, and the Expected/Found text built here names
        // what differed.
        if (! _infoDocuments.equals(_existingDocuments)) {
          return new RoomOpenHelper.ValidationResult(false, "documents(com.evernote.android.multishotcamera.database.Document).\n"
                  + " Expected:\n" + _infoDocuments + "\n"
                  + " Found:\n" + _existingDocuments);
        }
        // The 30 entries mirror the images CREATE statement. Order inside the map does not matter
        // because columns are compared by name.
        final HashMap<String, TableInfo.Column> _columnsImages = new HashMap<String, TableInfo.Column>(30);
        _columnsImages.put("guid", new TableInfo.Column("guid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("document_guid", new TableInfo.Column("document_guid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("file_name", new TableInfo.Column("file_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("file_length", new TableInfo.Column("file_length", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("mime", new TableInfo.Column("mime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("rotation", new TableInfo.Column("rotation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("crop_points", new TableInfo.Column("crop_points", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("colored_file_name", new TableInfo.Column("colored_file_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("enhance_file_name", new TableInfo.Column("enhance_file_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("show", new TableInfo.Column("show", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("scan_type", new TableInfo.Column("scan_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("filter_type", new TableInfo.Column("filter_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("filter_progress", new TableInfo.Column("filter_progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("from_local", new TableInfo.Column("from_local", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("raw_guid", new TableInfo.Column("raw_guid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("raw_hash", new TableInfo.Column("raw_hash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("raw_ext", new TableInfo.Column("raw_ext", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("raw_uploaded", new TableInfo.Column("raw_uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("raw_state", new TableInfo.Column("raw_state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("colored_guid", new TableInfo.Column("colored_guid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("colored_file_length", new TableInfo.Column("colored_file_length", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("colored_mime", new TableInfo.Column("colored_mime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("colored_hash", new TableInfo.Column("colored_hash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("colored_ext", new TableInfo.Column("colored_ext", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("colored_uploaded", new TableInfo.Column("colored_uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("colored_state", new TableInfo.Column("colored_state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Like documents, images is expected to carry no foreign keys or indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysImages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImages = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoImages = new TableInfo("images", _columnsImages, _foreignKeysImages, _indicesImages);
        final TableInfo _existingImages = TableInfo.read(_db, "images");
        if (! _infoImages.equals(_existingImages)) {
          return new RoomOpenHelper.ValidationResult(false, "images(com.evernote.android.multishotcamera.database.Image).\n"
                  + " Expected:\n" + _infoImages + "\n"
                  + " Found:\n" + _existingImages);
        }
        // The 17 converts columns; guid again has primary-key position 1 and the rest 0.
        final HashMap<String, TableInfo.Column> _columnsConverts = new HashMap<String, TableInfo.Column>(17);
        _columnsConverts.put("guid", new TableInfo.Column("guid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConverts.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConverts.put("file_name", new TableInfo.Column("file_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConverts.put("file_type", new TableInfo.Column("file_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConverts.put("file_hash", new TableInfo.Column("file_hash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConverts.put("file_size", new TableInfo.Column("file_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConverts.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConverts.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConverts.put("from_local", new TableInfo.Column("from_local", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConverts.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConverts.put("docx_state", new TableInfo.Column("docx_state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConverts.put("docx_file_name", new TableInfo.Column("docx_file_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConverts.put("docx_convert_time", new TableInfo.Column("docx_convert_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConverts.put("xlsx_state", new TableInfo.Column("xlsx_state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConverts.put("xlsx_file_name", new TableInfo.Column("xlsx_file_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConverts.put("xlsx_convert_time", new TableInfo.Column("xlsx_convert_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConverts.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConverts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConverts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConverts = new TableInfo("converts", _columnsConverts, _foreignKeysConverts, _indicesConverts);
        final TableInfo _existingConverts = TableInfo.read(_db, "converts");
        if (! _infoConverts.equals(_existingConverts)) {
          return new RoomOpenHelper.ValidationResult(false, "converts(com.evernote.android.multishotcamera.database.Convert).\n"
                  + " Expected:\n" + _infoConverts + "\n"
                  + " Found:\n" + _existingConverts);
        }
        // Reached only when all three tables matched, so the open proceeds.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "55280796035eb0ce6393094488f6b800", "a566935d6e53d928de2f36a91b9a777d");
    // Only the context, the file name and this callback are taken over. A null name gives an
    // in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration builds the helper. The file is not opened, and none of
    // the delegate methods run, until a readable or writable database is first requested.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views, so only writes to the three named tables invalidate
    // observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "documents","images","converts");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries,
    // because the deletes and the VACUUM below can block.
    super.assertNotMainThread();
    // Opening the writable database here may trigger the create, migrate and validate path above
    // on first use.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three DELETEs commit together. If one throws, setTransactionSuccessful is skipped and
      // endTransaction rolls them all back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `documents`");
      _db.execSQL("DELETE FROM `images`");
      _db.execSQL("DELETE FROM `converts`");
      super.setTransactionSuccessful();
    } finally {
      // The finally steps run even when a DELETE failed, after the transaction has ended.
      super.endTransaction();
      // The checkpoint first moves write-ahead-log pages into the main file so that the VACUUM
      // after it can shrink the file. The cursor is closed at once because only the side effect is
      // wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when this call was nested in
      // a caller's transaction. In that case the rows are still deleted, and only the compaction
      // is left out.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Room 2.2 has no getRequiredTypeConverters() to override; nothing calls this there.
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports. The three
    // entries match the three accessors below.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DocumentDao.class, DocumentDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ImageDao.class, ImageDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ConvertDao.class, ConvertDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Double-checked lazy creation: the fast path reads the volatile field without locking. The
  // recheck under the lock means concurrent first calls still share one instance built with this
  // database.
  @Override
  public DocumentDao documentDao() {
    if (_documentDao != null) {
      return _documentDao;
    } else {
      synchronized(this) {
        if(_documentDao == null) {
          _documentDao = new DocumentDao_Impl(this);
        }
        return _documentDao;
      }
    }
  }

  // Same double-checked pattern as documentDao, locking on this database object that all three
  // accessors share.
  @Override
  public ConvertDao convertDao() {
    if (_convertDao != null) {
      return _convertDao;
    } else {
      synchronized(this) {
        if(_convertDao == null) {
          _convertDao = new ConvertDao_Impl(this);
        }
        return _convertDao;
      }
    }
  }

  // Same double-checked pattern. The first call from any thread creates the single ImageDao_Impl
  // tied to this database.
  @Override
  public ImageDao imageDao() {
    if (_imageDao != null) {
      return _imageDao;
    } else {
      synchronized(this) {
        if(_imageDao == null) {
          _imageDao = new ImageDao_Impl(this);
        }
        return _imageDao;
      }
    }
  }
}
