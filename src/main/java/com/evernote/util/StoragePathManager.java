package com.evernote.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.CacheCleaner;
import com.evernote.client.StorageMigrationJob;

import logging2.TagLogger;
import app.account.StorageMigrator;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Resolves the app's storage paths. Most getters build on the data path, which stays null until
 * applyDataPath() or migrateStorage() runs; until then they throw FileNotFoundException.
 */
public class StoragePathManager implements NoteFileStore {
    protected static final TagLogger LOG = TagLogger.forClass(StoragePathManager.class);


    /**
     * Cached path of the app's internal files directory.
     */
    private String filesDirPath;

    /**
     * The current root directory for user data.
     * This may be either internal or external storage.
     */
    private String dataPath;


    /**
     * Set only by getExternalDirectory() after a successful lookup and never cleared in this
     * class. Later calls return the first directory found, even if StorageMigrator would now
     * report another one.
     */
    private String cachedDataPath;

    /**
     * The last applied storage mode, true for internal storage.
     */
    private boolean internalStorage;

    /**
     * Returns the path for Evernote usage on the external storage area, creating it
     * if it doesn't exist yet.
     */

    @Override
    public String getRootDirectory() throws FileNotFoundException {
        return getExternalDirectory(Evernote.getAppContext());
    }

    /**
     * Both branches end in "/Shared" under the Temp tree, e.g. uid 7 gives
     * "<root>/Temp/users/7/Shared". getResourceTypeDirectory() always creates its own directory,
     * so the Temp parent exists even when makedirs is false.
     */
    @Override
    public String getResourceFilePath(final int uid, final boolean makedirs) throws FileNotFoundException {
        final String path;
        if (uid > 0) {
            // if we have a UID use the directory of that account.
            path = getResourceTypeDirectory(uid) + "/Shared";
        } else {
            // resources using no account.
            path = getResourceTypeDirectory(0) + "/Shared";
        }

        File f = new File(path);
        if (!f.isDirectory()) {
            if (makedirs) {
                LOG.info("Making evernote directory " + f);
                // The mkdirs() result is not checked, so the path is returned whether or not the
                // directory could be created.
                f.mkdirs();
            }
        }
        return path;
    }

    /**
     * Resolves through ServiceLocator.file() rather than this instance, so the path depends on
     * whichever store is registered. The result is that store's root plus "/.trash".
     */
    @Override
    public String getNoteDirectory(boolean create) throws FileNotFoundException {
        // use the .trash inside of the root evernote directory
        String path = ServiceLocator.file().getRootDirectory() + "/.trash";
        File f = new File(path);
        if (create) {
            if (!f.isDirectory()) {
                LOG.info("Making trash directory " + f);
                f.mkdirs();
            }
        }
        return path;
    }

    /**
     * Example: uid 42 gives "<dataPath>/user-42". The base comes from the registered store, so
     * this throws FileNotFoundException while that store has no data path.
     */
    @NonNull
    @Override
    public String getResourceDirectory(int uid, boolean create) throws FileNotFoundException {

        String uidPath = ServiceLocator.file().getSearchIndexDirectory() + "/user-" + String.valueOf(uid);

        if (create) {
            File impl = new File(uidPath);
            if (!impl.isDirectory()) {
                LOG.info("getUserPath= " + impl);
                impl.mkdirs();
            }
        }
        return uidPath;
    }

    /**
     * Delete this user's directory.
     *
     * @param uid the user id
     * @return always false
     */
    @Override
    public boolean deleteUserDirectory(final int uid) throws FileNotFoundException {
        // Logs at warn level with a short stack trace, so every deletion shows who asked for it.
        LOG.warn("deleteUserDirectory - DELETING THE USER DIRECTORY FOR " + uid + " " + SystemUtils.getStackTraceStringChecked(8, true));
        // create is false so that a missing directory is not created only to be deleted.
        FileUtils2.deleteFileOrDirectory(getResourceDirectory(uid, false));
        LOG.warn("deleteUserDirectory - DONE!");
        return false;
    }

    /**
     * Returns the external directory, creating it and its .nomedia file if needed.
     * The path is cached after the first successful lookup.
     *
     * @param context the Android context creating the directory
     * @return returns the path to the external directory available
     */
    @Override
    public String getExternalDirectory(Context context) throws FileNotFoundException {
        // If we've supplied this already, return the cached path
        if (null != cachedDataPath) {
            return cachedDataPath;
        }
        // Tries getExternalDir() first and falls back to getExternalDirFile() only when it returns
        // null.
        File directory = StorageMigrator.getInstance().getExternalDir(context);
        if (directory == null) {
            directory = StorageMigrator.getInstance().getExternalDirFile(context);
        }
        if (directory == null) {
            // Nothing is cached on this path, so the next call tries both lookups again.
            throw new FileNotFoundException();
        }
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // Failures here are only logged inside createNoMediaFile() and never stop the lookup.
        createNoMediaFile(directory);
        String file = directory.getPath();
        // Cached only after the directory and .nomedia steps, so a thrown lookup never leaves a
        // value behind.
        cachedDataPath = file;
        return file;
    }

    /**
     * Creates the path for Evernote temporary usage under the root directory
     *
     * @return returns the path to the temp directory
     */
    @Override
    public String getTempDirectory() throws FileNotFoundException {
        // Same path as getResourceTypeDirectory(0): "<root>/Temp" on external storage, never per
        // user.
        return getRecoDirectory(0);
    }

    /**
     * Creates the path for Evernote where the unsaved note content is located before being saved
     * to the database.
     *
     * @return returns the path to the unsaved notes directory
     */
    @Override
    public String getCacheRootDirectory() throws FileNotFoundException {
        // Lives under the data path, so unsaved notes follow the internal or external mode set by
        // applyDataPath(). This directory is always created, whatever the caller's create flag.
        String unsavedNotesPath = getSearchIndexDirectory() + "/" + "unsaved_notes";
        File unsavedNotesDir = new File(unsavedNotesPath);
        if (!unsavedNotesDir.isDirectory()) {
            LOG.info("Making unsaved_notes direcory " + unsavedNotesDir);
            unsavedNotesDir.mkdirs();
        }

        return unsavedNotesPath;
    }

    /**
     * Returns the directory of one unsaved note, grouped under the first three characters
     * of its id.
     *
     * @param guid   the note id
     * @param create true to create the directory if it doesn't exist
     * @return returns the path to the unsaved note directory
     */
    @Override
    public String getUnsavedNoteDirectory(String guid, boolean create) throws FileNotFoundException {
        // guid must be at least three characters, or substring() throws
        // StringIndexOutOfBoundsException. Example: "abcdef" gives
        // "<dataPath>/unsaved_notes/abc/abcdef".
        String path = getCacheRootDirectory() + "/" + guid.substring(0, 3) + "/" + guid;
        if (create) {
            File dir = new File(path);
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
        }
        return path;
    }

    /**
     * Creates the .nomedia file in the external directory.
     *
     * @param context The Android context.
     */
    @Override
    public void initialize(Context context) {
        // Unlike getExternalDirectory(), this neither caches nor creates the directory. If it does
        // not exist yet, createNewFile() fails and the error is only logged.
        File directory = StorageMigrator.getInstance().getExternalDir(context);
        if (directory == null) {
            directory = StorageMigrator.getInstance().getExternalDirFile(context);
        }
        createNoMediaFile(directory);
    }

    /**
     * A null account passes null account info on to the migration job. Synchronized on the same
     * monitor as applyDataPath(), which it calls re-entrantly.
     */
    @Override
    public synchronized void migrateStorage(boolean useInternalStorage, Account2 account)
            throws FileNotFoundException {
        AppAccountInfo appAccountInfo = null;
        if (null != account) {
            appAccountInfo = account.getAccountInfo();
        }
        applyDataPath(Evernote.getAppContext(), useInternalStorage, appAccountInfo);
    }

    @Override
    public synchronized boolean isStorageAvailable() throws FileNotFoundException {
        // Throws until a data path has been applied. After that it returns the storage mode flag,
        // true for internal, not a free-space check.
        if (null == dataPath) {
            throw new FileNotFoundException();
        }
        return internalStorage;
    }

    /*
     * Create empty file named .nomedia on the targeted Evernote path
     * The .nomedia ensuring that Android gallery does not index media folders
     * inside of the evernote path
     */
    public void createNoMediaFile(@Nullable File dir) {
        // A null dir is allowed and does nothing.
        if (null == dir) {
            // Nothing to do
            return;
        }
        try {
            String path = dir.getPath();
            File nomedia = new File(path, ".nomedia");
            if (!nomedia.exists()) {
                nomedia.createNewFile();
            }
        } catch (Throwable thr) {
            // Any failure, including Errors, is only logged at verbose level. The caller gets no
            // signal.
            TagLogger.verbose(thr);
        }
    }

    /**
     * Applies the provided data path to Evernote's data directory.
     *
     * @param context             the application context
     * @param useInternalStorage  true if we want to use internal storage for user data
     * @param appAccountInfo the account info passed on to the storage migration job
     * @throws java.io.FileNotFoundException - If there is not a place to store data
     */
    public synchronized void applyDataPath(Context context, boolean useInternalStorage, AppAccountInfo appAccountInfo)
            throws FileNotFoundException {
        // Set before getRootDirectory() can throw. If it throws, this flag already holds the new
        // mode while dataPath keeps its previous value.
        internalStorage = useInternalStorage;
        if (useInternalStorage) {
            // Reads getFilesDir() directly and does not use the filesDirPath cache.
            dataPath = context.getFilesDir().getPath();
        } else {
            dataPath = getRootDirectory();
        }
        LOG.debug("setEvernoteDataPath = " + dataPath + SystemUtils.getStackTraceStringChecked(8, true));

        // Reached only after dataPath was updated. If getRootDirectory() threw, neither the
        // migration job nor CacheCleaner is touched.
        StorageMigrationJob.setupMigrateService(appAccountInfo);
        CacheCleaner.forceLoadPersistedState();
    }

    /**
     * The base is getStorageStatus(), which is the internal files directory. So this ".trash" is
     * on internal storage in either mode, resolved through the registered store.
     */
    @Override
    public String getThumbnailDirectory(boolean create) throws FileNotFoundException {
        // use the .trash inside of the current Evernote directory
        String path = ServiceLocator.file().getStorageStatus() + "/.trash";
        File f = new File(path);
        if (create) {
            if (!f.isDirectory()) {
                LOG.info("Making trash directory " + f);
                f.mkdirs();
            }
        }
        return path;
    }

    /**
     * Example: uid 7 gives "<root>/Temp/users/7"; 0 or a negative uid gives "<root>/Temp". Always
     * created, always on external storage.
     */
    @Override
    public String getResourceTypeDirectory(int uid) throws FileNotFoundException {
        final String path;
        if (uid > 0) {
            // we have a UID so we need to build something under the Temp
            path = getRootDirectory() + "/Temp/users/" + uid;
        } else {
            // using directory in external APP area, under the Temp directory
            path = getRootDirectory() + "/Temp";
        }

        File f = new File(path);
        if (!f.isDirectory()) {
            LOG.info("Making Evernote directory " + f);
            f.mkdirs();
        }
        return path;
    }

    /**
     * uid > 0 puts Temp under the per-user data directory, e.g. "<dataPath>/user-7/Temp".
     * getResourceDirectory() is called with create false, but mkdirs() below creates the parents
     * too.
     */
    @Override
    public String getRecoDirectory(int uid) throws FileNotFoundException {
        final String path;
        if (uid > 0) {
            // if we have a UID we need Temp to be derived from the userPath
            path = getResourceDirectory(uid, false) + "/Temp";
        } else {
            // using directory in external APP area
            path = getRootDirectory() + "/Temp";
        }
        File f = new File(path);
        if (!f.isDirectory()) {
            LOG.info("Making evernote directory " + f);
            f.mkdirs();
        }
        return path;
    }

    /**
     * Returns the internal files directory path, never throws, and does not depend on the data
     * path.
     */
    @Override
    public String getStorageStatus() {
        return getLogDirectory(Evernote.getAppContext());
    }

    @NonNull
    @Override
    public String getSearchIndexDirectory() throws FileNotFoundException {
        // Still null here means neither applyDataPath() nor migrateStorage() has run.
        if (null == dataPath) {
            throw new FileNotFoundException();
        }
        return dataPath;
    }

    /**
     * The cache is not synchronized. The context of the first call decides the cached value.
     */
    @Override
    public String getLogDirectory(Context context) {
        // use the files directory in the application area, cached after the first call
        if (null != filesDirPath) {
            return filesDirPath;
        }
        filesDirPath = context.getFilesDir().getPath();
        return filesDirPath;
    }
}
