/*
 * Holds one process-wide repository over a MagicDatabase and exposes its image and document DAOs,
 * which are fetched once at construction.
 */
package com.evernote.android.multishotcamera.http

class MagicRepository(db: MagicDatabase) {

    private val database: MagicDatabase = db

    val imageDao: ImageDao = db.imageDao()

    val documentDao: DocumentDao = database.documentDao()

    companion object {
        @Volatile
        private var sInstance: MagicRepository? = null

        // Double-checked locking: the volatile field is read once without the lock, then again
        // inside it, so only the first call's database is used and later arguments are ignored.
        public fun getInstance(database: MagicDatabase) =
                sInstance ?: synchronized(MagicRepository::class.java) {
                    sInstance ?: MagicRepository(database).also { sInstance = it }
                }
    }
}
