/*
 * Copies, reads, moves and writes note files while holding the note's edit lock from
 * EditLockManager. Each operation locks by note guid before touching the file and unlocks in a
 * finally block. Unlock failures are ignored everywhere except writeBytesFile, where they
 * propagate.
 */
package com.evernote.util;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.evernote.ui.helper.AppHelper;
import app.note.persist.EditLockManager;
import logging2.TagLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class UriFileUtils {

    protected static final TagLogger log = TagLogger.forClass(UriFileUtils.class);

    public static long copyUriToFile(Context ctx, String noteGuid, Uri uri, File dest) throws FileNotFoundException {
        // Opened before the try, so a FileNotFoundException here skips both the close and the lock
        // logic.
        ParcelFileDescriptor fd = ctx.getContentResolver().openFileDescriptor(uri, "r");
        try {
            // Locks only for app-owned URIs that come with a note guid; any other source is copied
            // without a lock.
            if (AppHelper.isEvernoteUri(uri) && noteGuid != null) {
                try {
                    EditLockManager.getInstance().lockEditing(noteGuid);
                    return FileUtils2.copyStreamToFile(new FileInputStream(fd.getFileDescriptor()), dest);
                } finally {
                    try {
                        EditLockManager.getInstance().unlockEditing2(noteGuid);
                    } catch (IOException e) {
                        // Ignore
                    }
                }
            } else {
                return FileUtils2.copyStreamToFile(new FileInputStream(fd.getFileDescriptor()), dest);
            }
        } finally {
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
    }

    public static byte[] readUriBytes(String noteGuid, Context ctx, Uri uri) {
        try {
            EditLockManager.getInstance().lockEditing(noteGuid);
            return FileUtils2.readUriBytes(ctx, uri);
        } catch (IOException e) {
            log.error("Unable to open uri: " + uri, e);
            return null;
        } finally {
            try {
                EditLockManager.getInstance().unlockEditing2(noteGuid);
            } catch (IOException e) {
                // Squash.
            }
        }
    }

    public static boolean copyFileTo(String noteGuid, File src, String destPath) throws IOException {
        // Checked before locking, so a null destination never takes the lock.
        if (destPath == null) {
            throw new IOException("Null destination path!");
        }

        try {
            EditLockManager.getInstance().lockEditing(noteGuid);
            return FileUtils2.moveFile2(src, new File(destPath));
        } finally {
            try {
                EditLockManager.getInstance().unlockEditing2(noteGuid);
            } catch (IOException e) {
                // Squash.
            }
        }
    }

    public static void writeTextFile(String noteGuid, String dest, final String contents) throws IOException {
        // getBytes uses the platform default charset.
        writeBytesFile(noteGuid, dest, contents.getBytes());
    }

    public static void writeBytesFile(String noteGuid, String dest, final byte[] content) throws IOException {
        try {
            EditLockManager.getInstance().lockEditing(noteGuid);
            FileUtils2.writeBytesToFile(dest, content);
        } finally {
            // Unlike the other methods, an IOException from unlocking propagates here and replaces
            // any exception thrown by the write.
            EditLockManager.getInstance().unlockEditing2(noteGuid);
        }
    }
}
