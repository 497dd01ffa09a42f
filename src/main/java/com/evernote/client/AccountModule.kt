/*
 * Provides static factory functions that derive per-account objects from an Account2: its writable
 * database, its note file cache and a user store client. Through @JvmStatic in the companion, Java
 * callers can use them as plain static methods.
 */
package com.evernote.client

import android.database.sqlite.SQLiteDatabase
import api.auth.UserStoreClient
import com.evernote.android.edam.HashUtil
import com.evernote.provider.NoteFileCache
import com.evernote.util.NoteFileStore
import java.io.File

abstract class AccountModule {

    companion object {

        @JvmStatic
        fun getDatabase(account: Account2): SQLiteDatabase = account.databaseHelper.writableDatabase

        @JvmStatic
        fun getFileHelper(account: Account2): NoteFileCache = account.noteProvider

        @JvmStatic
        fun getUserStoreClient2(account: Account2, fileSupport: NoteFileStore): UserStoreClient {
            // The client is built from the account's user store URL and a File for the file
            // store's temp directory.
            return HashUtil.createUserStoreClient(
                    account.getAccountInfo().userStoreUrl,
                    File(fileSupport.tempDirectory))
        }
    }
}
