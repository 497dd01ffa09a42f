/*
 * Deletes temporary resource folders on a background thread. It first deletes every directory
 * passed to execute, whatever its age. It then deletes each UUID-named subfolder of the base
 * storage directory that was last modified before the cutoff. The cutoff is fixed when the task is
 * constructed, not when it runs.
 */
package com.evernote.markup.tasks;

import android.content.Context;
import android.os.AsyncTask;

import app.data.ResourceInfo;
import app.modules.StoreModule;
import app.storage.BaseStorage;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class DeleteUnneededFoldersTask extends AsyncTask<ResourceInfo, Void, Void> {

    private Context context;
    BaseStorage folderManager;
    private long cutoffTime;

    public DeleteUnneededFoldersTask(Context context) {
        StoreModule module = new StoreModule(context);

        this.folderManager = module.baseStorage();
        this.context = context;
        // folders older than one day
        this.cutoffTime = System.currentTimeMillis() - 86400000L;
    }

    /**
     * Does nothing when no storage manager is available or when the base directory is missing or
     * cannot be listed.
     */
    private void deleteAllOldFolders() throws IOException {

        if (this.folderManager == null)
            return;

        File baseDir = this.folderManager.getBaseDirectory();
        if (baseDir != null && baseDir.listFiles() != null) {
            for (File file : baseDir.listFiles())
            {
                if (file.isDirectory()) {
                    try {
                        if (file.lastModified() < this.cutoffTime) {
                            // only folders named by a UUID are deleted
                            UUID.fromString(file.getName());
                            this.deleteFiles(file);
                        }
                    } catch (IllegalArgumentException e) {
                        // not a UUID folder, keep it
                    }
                }
            }
        }
    }


    /**
     * Deletes the folder's direct entries and then the folder itself. File.delete signals failure
     * by returning false, and that result is ignored, so a nested non-empty directory stays and
     * leaves its parent in place as well.
     */
    private void deleteFiles(File folder)
    {
        if (folder != null) {
            if (folder.isDirectory()) {
                for (File file : folder.listFiles()) {
                    file.delete();
                }

                folder.delete();
            } else {
                folder.delete();
            }
        }
    }

    @Override
    protected Void doInBackground(ResourceInfo... params) {

        if (params == null)
            return null;

        // Null entries and entries without a directory are skipped.
        for (ResourceInfo info : params) {
            if (info != null) {
                File folder = info.getExternalStorageDirectory();
                if (folder != null) {
                    this.deleteFiles(folder);
                }
            }
        }

        try {
            this.deleteAllOldFolders();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
