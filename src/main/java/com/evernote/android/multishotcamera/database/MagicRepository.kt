/*
 * Holds the two DAOs of one MagicDatabase behind a lazily created, double-checked singleton. Once
 * the first instance exists, the database passed to later getInstance calls is ignored.
 */
package com.evernote.android.multishotcamera.database

class MagicRepository(db: MagicDatabase) {

    private val database: MagicDatabase = db
    val imageDao: ImageDao = db.imageDao()
    val documentDao: DocumentDao = database.documentDao()

    companion object{
        @Volatile
        private var sInstance: MagicRepository? = null

        fun getInstance(database:MagicDatabase): MagicRepository {
            if (sInstance==null){
                synchronized(MagicRepository::class.java){
                    if (sInstance==null){
                        sInstance = MagicRepository(database)
                    }
                }
            }
            return sInstance!!
        }
    }
}
