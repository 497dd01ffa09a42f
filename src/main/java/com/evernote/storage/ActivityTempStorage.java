/*
 * Keeps per-user scratch folders on disk where an activity can save and reload PNG bitmaps by key.
 * There is one instance per storage type, created lazily by getInstance4, and each instance wipes
 * its type's folder when it is created. A caller first gets a folder name from
 * createActivityFolder. It then passes that name with a key to saveBitmap and loadBitmap, which
 * both resolve it under the same per-user, per-type folder.
 */
package com.evernote.storage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evernote.util.FileUtils2;
import com.evernote.util.ServiceLocator;

import logging2.TagLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

public class ActivityTempStorage {

    protected static final TagLogger LOG = TagLogger.forTag(ActivityTempStorage.class.getSimpleName());

    /**
     * Filled lazily under the class lock in getInstance4, and holds at most one instance per
     * storage type because the EnumMap is keyed by the enum constant.
     */
    static Map<StorageType, ActivityTempStorage> sInstances = null;

    StorageType storageType = null;
    int userId = 0;
    /**
     * Shared by all activities and rotated modulo 3, so folder suffixes run 1, 2, 0, 1, and so on;
     * this gives at most three folders per activity class name.
     */
    int tempSlot = 1;

    public enum StorageType {
        MAIN("Main"),
        WIDGETS("Widgets");

        private final String mName;

        StorageType(String name) {
            this.mName = name;
        }

        String getName() {
            return mName;
        }
    }

    /**
     * Deletes whatever the folder for this user and type still holds before the instance takes it
     * over.
     */
    private ActivityTempStorage(int aUserId, StorageType aStorageType) {
        clearTempStorage(aUserId, aStorageType);
        userId = aUserId;
        storageType = aStorageType;
    }

    public static void clearTempStorage(int aUserId, StorageType aStorageType) {
        FileUtils2.asyncDeleteFileOrDir(getStorageFolder2(aUserId, aStorageType));
    }

    private File getTempFile(String name) {
        if (getStorageFolder2(userId, storageType) != null) {
            return new File(getStorageFolder2(userId, storageType), getTempFileName(name));
        } else {
            return null;
        }
    }

    private String getTempFileName(String name) {
        return "TempActivityStorage_" + name;
    }

    /**
     * Returns null for user id 0. The map is keyed only by storage type, so the user id matters
     * only on the first call for a type, and later calls return that instance whatever id they
     * pass.
     */
    public static synchronized ActivityTempStorage getInstance4(int aUserId, StorageType aStorageType) {
        if (aUserId == 0) {
            LOG.error("getInstance(): userId == 0");
            return null;
        }

        ActivityTempStorage instance = null;

        if (sInstances == null) {
            sInstances = new EnumMap<>(StorageType.class);
        } else {
            instance = sInstances.get(aStorageType);
        }

        if (instance == null) {
            instance = new ActivityTempStorage(aUserId, aStorageType);
            sInstances.put(aStorageType, instance);
        }

        return instance;
    }

    /**
     * Builds the user's resource directory plus TempStateStorage_ and the type name, for example
     * TempStateStorage_Widgets. It returns null for user id 0 or when the resource directory
     * lookup throws, and callers treat null as no storage.
     */
    private static File getStorageFolder2(int userId, StorageType aStorageType) {
        if (userId != 0) {
            try {
                return new File(ServiceLocator.file().
                    getResourceDirectory(userId, false), getStateFolderName(aStorageType));
            } catch (FileNotFoundException e) {
                LOG.error("getStorageFolder(): error: ", e);
            }
        } else {
            LOG.warn("getStorageFolder(): userId == 0");
        }
        return null;
    }

    private static String getStateFolderName(StorageType aStorageType) {
        return "TempStateStorage_" + aStorageType.getName();
    }

    public void clearTempFile(String name) {
        FileUtils2.asyncDeleteFileOrDir(getTempFile(name));
    }

    public String createActivityFolder(Activity activity) {
        // Example: with tempSlot at 1 for a class named X, the name is X_1 and tempSlot becomes 2,
        // so the fourth such call in a row reuses X_1. Old contents under the name are deleted
        // before the folder is made.
        String tempFolderName = activity.getClass().getSimpleName() + "_" + Integer.toString(tempSlot++ % 3);
        clearTempFile(tempFolderName);
        File folder = getTempFile(tempFolderName);
        if (folder != null) {
            if (!folder.exists()) {
                folder.mkdirs();
            }
            return tempFolderName;
        }
        return null;
    }

    public Bitmap loadBitmap(String tempFolderName, String key) {
        if (getTempFile(tempFolderName) != null) {
            // Reads key.png inside the named folder; decodeFile yields null when the file is
            // missing or cannot be decoded.
            return BitmapFactory.decodeFile(getTempFile(tempFolderName).getAbsolutePath() + "/" + key + ".png");
        }
        return null;
    }


    /**
     * Writes key.png into the named folder at PNG quality 100. It returns true only when compress
     * ran without throwing, and any exception is logged and gives false. The stream is flushed and
     * closed in finally whatever the outcome.
     */
    public boolean saveBitmap(String tempFolderName, String key, Bitmap bitmap) {
        boolean success = false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(getTempFile(tempFolderName), key + ".png"));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            success = true;
        } catch (Exception e) {
            LOG.error("writeBitmap error:", e);
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    LOG.error("writeBitmap closing error:", e);
                }
            }
        }
        return success;
    }
}
