package com.evernote.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;

import java.io.FileNotFoundException;

/**
 * Where the app keeps its files: the external root, the data path (internal or external), the
 * per-user directories under it, and the temp, trash and unsaved-note directories.
 */
public interface NoteFileStore {

    /** The app's directory on external storage. */
    String getRootDirectory() throws FileNotFoundException;

    /** The "Shared" directory under the temp tree of the given user (0 for none). */
    String getResourceFilePath(int uid, boolean makedirs) throws FileNotFoundException;

    /** The trash directory under the external root. */
    String getNoteDirectory(boolean create) throws FileNotFoundException;

    /** The user's directory under the data path. */
    @NonNull
    String getResourceDirectory(int uid, boolean create) throws FileNotFoundException;

    boolean deleteUserDirectory(int uid) throws FileNotFoundException;

    String getExternalDirectory(Context context) throws FileNotFoundException;

    /** The temp directory under the external root. */
    String getTempDirectory() throws FileNotFoundException;

    /** The directory of unsaved notes under the data path. */
    String getCacheRootDirectory() throws FileNotFoundException;

    String getUnsavedNoteDirectory(String guid, boolean create) throws FileNotFoundException;

    void initialize(Context context);

    void migrateStorage(boolean useInternalStorage, Account2 account) throws FileNotFoundException;

    /** True when the data path is on internal storage. */
    boolean isStorageAvailable() throws FileNotFoundException;

    /** The trash directory under the internal files directory. */
    String getThumbnailDirectory(boolean create) throws FileNotFoundException;

    /** The external temp directory of the given user (0 for none). */
    String getResourceTypeDirectory(int uid) throws FileNotFoundException;

    /** The temp directory of the given user under the data path (0: the external temp directory). */
    String getRecoDirectory(int uid) throws FileNotFoundException;

    /** The internal files directory. */
    String getStorageStatus();

    /** The data path. */
    @NonNull
    String getSearchIndexDirectory() throws FileNotFoundException;

    String getLogDirectory(Context context);
}
