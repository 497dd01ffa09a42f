/*
 * Builds one Room database over documents and images and hands it out through an instance held in
 * the companion. getDatabase must run before instance(), which throws IllegalStateException until
 * then; insertFirstDocument calls instance() on a new thread. When the schema is first created, a
 * callback posts true into a LiveData flag so observers can react.
 */
package com.evernote.android.multishotcamera.database

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database (entities = [Document::class, Image::class], version = 2, exportSchema = true)
abstract class MagicDatabase: RoomDatabase () {

    abstract fun documentDao (): DocumentDao
    abstract fun imageDao (): ImageDao

    companion object{
        private const val DATABASE_NAME = "yx_scannable.db"

        @Volatile
        private var INSTANCE: MagicDatabase? = null

        fun instance (): MagicDatabase {
            if (INSTANCE != null) {
                return INSTANCE!!
            } else {
                throw IllegalStateException("未初始化数据库")
            }
        }

        fun getDatabase (context: Context): MagicDatabase {
            // The built database is stored through also, so later calls return the volatile field
            // without taking the lock.
            return INSTANCE ?: synchronized(this) {
                // Registering MIGRATION_1_2 keeps existing rows on upgrade. A version change with
                // no registered migration drops and recreates the tables instead.
                Room.databaseBuilder(
                    context.applicationContext,
                    MagicDatabase::class.java,
                    DATABASE_NAME)
                    .fallbackToDestructiveMigration()
                    .addMigrations(MIGRATION_1_2)
                    .addCallback(object: RoomDatabase.Callback(){
                        override fun onCreate (db: SupportSQLiteDatabase) {
                            super.onCreate(db)
                            setDatabaseCreated()
                        }
                    })
                    .build()
                    .also {
                        INSTANCE = it
                    }
            }
        }

        /**
         * The insert runs on a new thread, off the caller's thread, so the caller gets no
         * completion signal and does not see any failure.
         */
        fun insertFirstDocument (document: Document) {
            val thread = Thread {
                run {
                    instance().documentDao().insert(document)
                }
            }
            thread.start()
        }

        private val isDatabaseCreated = MutableLiveData<Boolean>()

        private val MIGRATION_1_2: Migration = object: Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing documents get scan_type -1 and local_save_days 7. The NOT NULL columns
                // need these defaults for rows already present.
                database.execSQL("ALTER TABLE documents  ADD COLUMN scan_type INTEGER NOT NULL DEFAULT -1")
                database.execSQL("ALTER TABLE documents  ADD COLUMN local_save_days INTEGER NOT NULL DEFAULT 7")
            }
        }

        val databaseCreated: LiveData<Boolean>
            get() = isDatabaseCreated
        private fun updateDatabaseCreated(context: Context) {
            if (context.getDatabasePath(DATABASE_NAME).exists()) {
                setDatabaseCreated()
            }
        }

        private fun setDatabaseCreated() {
            // postValue lets this run from the thread that opens the database, which need not be
            // the main thread.
            isDatabaseCreated.postValue(true)
        }
    }

}
