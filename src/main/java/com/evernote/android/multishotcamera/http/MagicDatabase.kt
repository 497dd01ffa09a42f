/*
 * Room database with the documents, images and converts tables at schema version 7 and one DAO for
 * each table. The companion keeps a single instance: getDatabase builds it once with the migration
 * chain from version 1 to 7, and instance() returns it afterwards. getDatabase must therefore run
 * before instance() or insertFirstDocument. A LiveData flag turns true when the database file
 * already exists or is first created. The last migration adds cloud sync columns and also creates
 * one image row for each PDF or table document of the current user.
 */
package com.evernote.android.multishotcamera.http

import android.content.Context
import android.database.SQLException

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.evernote.android.multishotcamera.CloudSyncState
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.UploadState
import com.evernote.android.multishotcamera.convert.ConvertFileType
import com.evernote.android.multishotcamera.database.Convert
import com.evernote.android.multishotcamera.database.Document
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.util.ScannerUserUtil

import app.logging.LogForest

import java.util.ArrayList
import java.util.UUID

/**
 * Raising version needs a matching Migration added in getDatabase; with no migration path from the
 * installed version, Room throws when it opens the database.
 */
@Database(
    entities = [Document::class, Image::class, Convert::class],
    version = 7, exportSchema = true
)
abstract class MagicDatabase : RoomDatabase() {

    abstract fun documentDao(): DocumentDao

    abstract fun imageDao(): ImageDao

    abstract fun convertDao(): ConvertDao

    companion object {

        /**
         * Changing this name makes Room open a new empty file instead of migrating the existing
         * one.
         */
        private const val DATABASE_NAME = "yx_scannable.db"

        /**
         * Volatile, so a thread that skips the synchronized block in getDatabase still sees the
         * fully built instance.
         */
        @Volatile private var INSTANCE: MagicDatabase? = null

        /**
         * This code only ever sets it to true, through postValue, so it can be set from Room's
         * background thread as well as from the caller's thread.
         */
        private val isDatabaseCreated = MutableLiveData<Boolean>()


        /**
         * Existing documents get scan_type -1 and local_save_days 7 from the column defaults;
         * SQLite requires a default to add a NOT NULL column.
         */
        private val migration_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE documents  ADD COLUMN scan_type INTEGER NOT NULL DEFAULT -1")
                //默认本地保存7天
                database.execSQL("ALTER TABLE documents  ADD COLUMN local_save_days INTEGER NOT NULL DEFAULT 7")
            }
        }

        /**
         * Creates only the converts table. The column names, types and NOT NULL flags must match
         * the Convert entity, or Room's schema check after migration fails.
         */
        private val migration_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                //3.添加convert表
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS converts " +
                            "(guid TEXT PRIMARY KEY NOT NULL," +
                            "user_id INTEGER NOT NULL," +
                            "file_name TEXT NOT NULL," +
                            "file_type INTEGER NOT NULL," +
                            "file_hash TEXT NOT NULL," +
                            "file_size INTEGER NOT NULL," +
                            "create_time INTEGER NOT NULL," +
                            "update_time INTEGER NOT NULL," +
                            "from_local INTEGER NOT NULL," +
                            "uploaded INTEGER NOT NULL," +
                            "docx_state INTEGER NOT NULL," +
                            "docx_file_name TEXT NOT NULL," +
                            "docx_convert_time INTEGER NOT NULL," +
                            "xlsx_state INTEGER NOT NULL," +
                            "xlsx_file_name TEXT NOT NULL," +
                            "xlsx_convert_time INTEGER NOT NULL," +
                            "active INTEGER NOT NULL" +
                            ")"
                )

            }
        }

        /**
         * The user id is joined into the DEFAULT clause, so every existing document takes the id
         * of whoever is logged in when the upgrade runs, and the column keeps that default
         * afterwards.
         */
        private val migration_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                //4.
                //documents表格userId字段添加
                database.execSQL("ALTER TABLE documents ADD COLUMN user_id INTEGER NOT NULL DEFAULT " + ScannerUserUtil.getUserId())
            }
        }

        /**
         * Existing images get scan_type -1, the same default that documents received in
         * migration_1_2.
         */
        private val migration_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                //5.
                //images表格scanType字段添加
                database.execSQL("ALTER TABLE images ADD COLUMN scan_type INTEGER NOT NULL DEFAULT -1")
            }
        }

        private val migration_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                //6.
                //images表格增加两个字段，filterType，和filterProgress
                database.execSQL("ALTER TABLE images ADD COLUMN filter_type INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE images ADD COLUMN filter_progress INTEGER NOT NULL DEFAULT 0")
            }
        }

        /**
         * Adds sync columns to both tables, then creates one image per PDF or table document. Rows
         * already present come out local (from_local 1), dirty and active, with empty guids and
         * hashes and zero upload and sync states.
         */
        private val migration_6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                //7. upgrade database
                // documents 增加<parent_guid,update_time,from_local,dirty,active,sync_state>
                database.execSQL("ALTER TABLE documents ADD COLUMN parent_guid TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE documents ADD COLUMN update_time INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE documents ADD COLUMN from_local INTEGER NOT NULL DEFAULT 1")
                database.execSQL("ALTER TABLE documents ADD COLUMN dirty INTEGER NOT NULL DEFAULT 1")
                database.execSQL("ALTER TABLE documents ADD COLUMN active INTEGER NOT NULL DEFAULT 1")
                database.execSQL("ALTER TABLE documents ADD COLUMN sync_state INTEGER NOT NULL DEFAULT 0")


                // images 要增加 <from_local,  raw_guid, raw_hash, raw_ext, raw_uploaded, raw_state,
                // colored_guid, colored_file_length, colored_mime, colored_hash, colored_ext, colored_uploaded, colored_state>

                database.execSQL("ALTER TABLE images ADD COLUMN from_local INTEGER NOT NULL DEFAULT 1")

                database.execSQL("ALTER TABLE images ADD COLUMN raw_guid TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE images ADD COLUMN raw_hash TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE images ADD COLUMN raw_ext TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE images ADD COLUMN raw_uploaded INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE images ADD COLUMN raw_state INTEGER NOT NULL DEFAULT 0")

                database.execSQL("ALTER TABLE images ADD COLUMN colored_guid TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE images ADD COLUMN colored_file_length INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE images ADD COLUMN colored_mime TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE images ADD COLUMN colored_hash TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE images ADD COLUMN colored_ext TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE images ADD COLUMN colored_uploaded INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE images ADD COLUMN colored_state INTEGER NOT NULL DEFAULT 0")

                // Any SQLException from the query or the inserts is logged and not rethrown, so
                // migrate returns normally instead of failing the upgrade.
                try {
                    // Only documents of the user logged in at upgrade time get an image; the id is
                    // written directly into the query text.
                    val userId = ScannerUserUtil.getUserId()

                    //为PDF和表格类型的document各创建一个Image
                    val cursor = database.query("SELECT * FROM documents where user_id = $userId AND (scan_type = ${PreviewInfo.pdfType} OR scan_type = ${PreviewInfo.tableOcrType})")
                    val updateDbUtil = UpdateDbUtil()
                    val allDoc = updateDbUtil.getAllDoc(cursor)
                    // With no matching documents the migration stops here, after all column
                    // changes have been applied.
                    if (allDoc.isEmpty())
                        return

                    val imageList = ArrayList<Image>(allDoc.size)
                    allDoc.forEach { doc ->

                        val image = Image().apply {
                            //create information
                            guid = UUID.randomUUID().toString()
                            // Links the new image to its document, which lets
                            // loadImagesByDocumentGuidSync find it.
                            documentGuid = doc.guid
                            //title -> file name
                            if (PreviewInfo.isPdfType(doc.scanType)) {
                                // Keeps the text after the last slash: the title "docs/report.pdf"
                                // gives "report.pdf", and a title with no slash is kept whole.
                                val name = doc.title.substringAfterLast("/")
                                fileName = name
                                //shareTime -> create time
                                createTime = doc.shareTime
                                //updateTime
                                updateTime = doc.updateTime
                                //active
                                active = doc.active
                                //scanType
                                scanType = doc.scanType
                                //from local
                                fromLocal = true
                                //raw ext
                                rawExt = "pdf"
                                //raw uploaded
                                rawUploaded = UploadState.LOCAL.id
                                //raw state
                                rawState = CloudSyncState.UN_SYNC.id
                            } else {
                                // Any document not of PDF type arrives here; the query selected
                                // only PDF and table documents. The two branches differ only in
                                // the file name and raw_ext.
                                fileName = doc.title + ConvertFileType.EXCEL.extension
                                //shareTime -> create time
                                createTime = doc.shareTime
                                //updateTime
                                updateTime = doc.updateTime
                                //active
                                active = doc.active
                                //scanType
                                scanType = doc.scanType
                                //from local
                                fromLocal = true
                                //raw ext
                                rawExt = "xlsx"
                                //raw uploaded
                                rawUploaded = UploadState.LOCAL.id
                                //raw state
                                rawState = CloudSyncState.UN_SYNC.id
                            }

                        }
                        imageList.add(image)
                    }

                    val timeStamp = System.currentTimeMillis()

                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "magic - database imageList $timeStamp")
                    }

                    // Inner try: a failing insert is logged, and endTransaction in finally always
                    // closes the transaction that beginTransactionNonExclusive opened.
                    try {
                        database.beginTransactionNonExclusive()

                        val sql = "INSERT OR REPLACE INTO `images` (" +
                                "`guid`,`document_guid`,`file_name`,`file_length`,`mime`,`create_time`,`update_time`,`position`," +
                                "`rotation`,`crop_points`,`colored_file_name`,`enhance_file_name`,`show`,`active`,`scan_type`," +
                                "`filter_type`,`filter_progress`,`from_local`,`raw_guid`,`raw_hash`,`raw_ext`,`raw_uploaded`,`raw_state`," +
                                "`colored_guid`,`colored_file_length`,`colored_mime`,`colored_hash`,`colored_ext`,`colored_uploaded`,`colored_state`" +
                                ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
                        // One compiled statement serves every image. Its thirty positional
                        // placeholders are bound again for each image by updateDbUtil.bind, so the
                        // column list and the binding order must agree.
                        val preparedStmt = database.compileStatement(sql)
                        preparedStmt.clearBindings()
                        // use closes the statement when the loop finishes or throws.
                        preparedStmt.use {
                            imageList.forEach { image ->
                                updateDbUtil.bind(preparedStmt, image)
                                // executeInsert returns the new row id, or -1 when no row was
                                // inserted; the value is only logged.
                                val executeInsert = preparedStmt.executeInsert()
                                if (LogForest.isLoggable(Log.INFO, null)) {
                                    LogForest.log(Log.INFO, null, null, "magic - database executeInsert result = $executeInsert")
                                }
                            }
                        }
                        // Marked successful only after every image has been inserted. If an insert
                        // throws, this line is skipped and endTransaction ends the transaction
                        // without success.
                        database.setTransactionSuccessful()

                        if (LogForest.isLoggable(Log.INFO, null)) {
                            LogForest.log(Log.INFO, null, null, "magic - database transactionSuccessful ${System.currentTimeMillis()}")
                        }
                    } catch (e: SQLException) {
                        if (LogForest.isLoggable(Log.ERROR, null)) {
                            LogForest.log(Log.ERROR, null, null, "magic - database transaction error $e")
                        }
                    } finally {
                        database.endTransaction()
                    }
                } catch (e: SQLException) {
                    if (LogForest.isLoggable(Log.ERROR, null)) {
                        LogForest.log(Log.ERROR, null, null, "magic - database error $e")
                    }
                }

            }
        }

        /**
         * Public, so other code can flag the database as ready too. postValue works from any
         * thread, and observers receive the value on the main thread.
         */
        fun setDatabaseCreated() {
            isDatabaseCreated.postValue(true)
        }

        /**
         * Covers a file left from an earlier run, because Room's onCreate callback fires only when
         * the file is first created.
         */
        private fun updateDatabaseCreated(context: Context) {
            if (context.getDatabasePath(DATABASE_NAME).exists()) {
                setDatabaseCreated()
            }

        }

        /**
         * Double-checked locking: the outer read skips the lock once the instance exists, and the
         * inner read stops two threads that both reach the lock from building two databases. Only
         * the application context is passed to Room.
         */
        fun getDatabase(context: Context): MagicDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room
                    .databaseBuilder(
                        context.applicationContext,
                        MagicDatabase::class.java,
                        DATABASE_NAME
                    )
                    .addMigrations(migration_1_2)
                    .addMigrations(migration_2_3)
                    .addMigrations(migration_3_4)
                    .addMigrations(migration_4_5)
                    .addMigrations(migration_5_6)
                    .addMigrations(migration_6_7)
                    .addCallback(object : RoomDatabase.Callback() {
                        // Room calls this on the first open of a new file, which happens on the
                        // first query, not inside build().
                        override fun onCreate(db: SupportSQLiteDatabase) {
                            super.onCreate(db)
                            setDatabaseCreated()
                        }
                    }).build()
                    .also {
                        INSTANCE = it
                        // Runs right after build and before any query, so it reports true only for
                        // a file already on disk; a new file is reported later by onCreate.
                        updateDatabaseCreated(context.applicationContext)
                    }
            }

        fun getDatabaseCreated(): LiveData<Boolean> {
            return isDatabaseCreated
        }

        /**
         * Inserts on a new thread because Room rejects queries on the main thread unless allowed,
         * and getDatabase does not allow them. If getDatabase has not run, instance() throws on
         * that new thread, not the caller's.
         */
        fun insertFirstDocument(document: Document) {
            Thread(Runnable { instance().documentDao().insert(document) }).start()
        }


        /**
         * Throws IllegalStateException when getDatabase has not been called yet, instead of
         * returning null.
         */
        fun instance(): MagicDatabase {
            if (INSTANCE == null)
                throw IllegalStateException("未初始化数据库")
            return INSTANCE!!
        }
    }

}
