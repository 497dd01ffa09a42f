/*
 * Moves app data from an old folder under the shared external storage root into the app-specific
 * external files directory, then rewrites each account's stored database path to match. The move
 * runs only when the first account's last database path lies under the old folder and external
 * storage is mounted. The old folder is then deleted on a background thread. Access goes through a
 * lazily created instance, and every failure is logged instead of thrown.
 */
package app.account;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.evernote.client.Account2;
import com.evernote.client.AccountUtils;
import com.evernote.client.AppAccountInfo;
import com.evernote.util.FileUtils2;

import java.io.File;
import java.util.List;

import logging2.TagLogger;

public class StorageMigrator {
    private static StorageMigrator instance;
    protected static final TagLogger logger = TagLogger.forTag(StorageMigrator.class.getSimpleName());

    public static synchronized StorageMigrator getInstance() {
        if (instance == null) {
            instance = new StorageMigrator();
        }
        return instance;
    }

    public File getExternalDir(Context context) {
        return context.getExternalFilesDir(null);
    }

    /**
     * Null when getExternalFilesDir returns null, for example when external storage is not
     * available.
     */
    public String getExternalDirPath(Context context) {
        File file = context.getExternalFilesDir(null);
        if (file != null) {
            return file.getPath();
        }
        return null;
    }

    public File getExternalDirFile(Context context) {
        // This variant dereferences getExternalFilesDir directly, so it throws where
        // getExternalDirPath would return null.
        return new File(context.getExternalFilesDir(null).getAbsolutePath());
    }

    public void migrateToExternalStorage(final Context context, Iterable<? extends Account2> iterable) {
        // Each logged time is cumulative nanoseconds since this point, not the length of a single
        // step.
        long lT = System.nanoTime();
        try {
            String old_path = Environment.getExternalStorageDirectory() + "/Evernote";
            List<AppAccountInfo> allUserInfos = AccountUtils.toUserInfos(iterable);
            // The first account alone decides whether migration happens; if it does, every
            // account's path is rewritten.
            if (!allUserInfos.isEmpty()) {
                AppAccountInfo accountInfo = allUserInfos.get(0);
                if (accountInfo != null) {
                    String dbFilePath = accountInfo.getLastDBFilePath();
                    if (!TextUtils.isEmpty(dbFilePath) && dbFilePath.startsWith(old_path)) {
                        logger.debug("MOVING FILES");
                        if ("mounted".equals(Environment.getExternalStorageState())) {
                            File oldDir = new File(old_path);
                            FileUtils2.moveDirectory(oldDir, getExternalDir(context));
                            logger.debug("MOVING FILES:: moveAllFiles took=" + (System.nanoTime() - lT));
                            for (AppAccountInfo account : allUserInfos) {
                                // String.replace swaps every occurrence of the old prefix for the
                                // new directory path.
                                account.setLastDBFilePath(account.getLastDBFilePath().replace(old_path, getExternalDirPath(context)));
                            }
                            logger.debug("MOVING FILES:: setLastDbFilePath took=" + (System.nanoTime() - lT));
                            // The thread is started without being joined, so the method can return
                            // before the old folder is gone.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    FileUtils2.deleteFileOrDirectory(oldDir);
                                }
                            }).start();
                            logger.debug("MOVING FILES:: delete took=" + (System.nanoTime() - lT));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.error("migrateToExternalStorePath()", ex);
        }
    }
}
