/*
 * Copies one image file, or each file in a list, into the shared MediaStore images collection and
 * then runs an optional callback. executeTask first makes sure the Pictures/ScanAlbum folder
 * exists, then sends each file through saveToAlbum to insertImageToMediaStoreForAndroidQ. That
 * method builds the row with getContentValues, inserts it, streams the file's bytes into it and
 * then updates the row. A single path set by the constructor takes precedence over the list. A
 * null or empty input returns without running the callback. Any exception is printed rather than
 * thrown, and it stops the remaining files and skips the callback.
 */
package com.evernote.android.multishotcamera.magic.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.evernote.android.bitmap.ImageFormat2;
import com.evernote.android.multishotcamera.util.IoUtil;
import logging2.TagLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

import lib.async.task.core.BackgroundTask;

public class AddToAlbumTask extends BackgroundTask {

    /**
     * executeTask runs this only after every file has been handed to saveToAlbum. Null means no
     * callback is made.
     */
    private final Runnable mRunnable;
    private List<String> mResults;

    public AddToAlbumTask(List<String> results, Runnable runnable) {
        super();
        mResults = results;
        this.mRunnable = runnable;
    }

    /**
     * This is set only by the single-path constructor. When it is non-null, executeTask ignores
     * mResults.
     */
    private String filePath;

    public AddToAlbumTask(String path, Runnable runnable) {
        this.filePath = path;
        this.mRunnable = runnable;
    }

    public static final String DEFAULT_ALBUM_NAME = "ScanAlbum";

    /**
     * Resolves to a ScanAlbum folder under the public Pictures directory. mkdir in executeTask
     * creates only that last level, so the folder is made only when its parent already exists.
     */
    public static File getAlbumStorageDir() {
        // Get the directory for the user's public pictures directory.
        File file = new File(Environment.
                getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), DEFAULT_ALBUM_NAME);

        return file;
    }

    /**
     * Builds the column values shared by both insert methods. All three date columns get one
     * timestamp, orientation is fixed at 0, and the size is the file's current length. The bucket
     * name is the lowercased parent folder name, so /sdcard/Pictures/ScanAlbum/a.jpg gives
     * "scanalbum". The file must have a parent directory, because getParentFile is dereferenced
     * without a check.
     */
    private static ContentValues getContentValues(Location location, File imageFile) {
        long currentTimeMillis = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(imageFile));
        values.put(MediaStore.Images.Media.DATE_TAKEN, currentTimeMillis);
        values.put(MediaStore.Images.Media.DATE_ADDED, currentTimeMillis);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, currentTimeMillis);
        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        values.put(MediaStore.Images.Media.SIZE, imageFile.length());
        if (location != null) {
            // If the location is available, add location information to the
            // MediaStore.
            values.put(MediaStore.Images.Media.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.Media.LONGITUDE, location.getLongitude());
        }

        File parentFile = imageFile.getParentFile();
        String path = parentFile.toString().toLowerCase(Locale.US);
        String name = parentFile.getName().toLowerCase(Locale.US);
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
        return values;
    }

    /**
     * The check uses only the file's name, lowercased with Locale.US, so "Scan.PNG" is compared as
     * "scan.png". Any name that does not end with the PNG extension is labelled JPEG.
     */
    @NonNull
    private static String getMimeType(@NonNull File imageFile) {
        final String absolutePath = imageFile.getName();
        final String name = absolutePath.toLowerCase(Locale.US);
        if (name.endsWith(ImageFormat2.PNG.getExtension())) {
            return ImageFormat2.PNG.getMimeType();
        } else {
            return ImageFormat2.JPEG.getMimeType();
        }
    }

    private void insertImageToMediaStore(ContentResolver cr, Location location, File imageFile) {
        ContentValues values = getContentValues(location, imageFile);
        values.put(MediaStore.Images.ImageColumns.DATA, imageFile.getAbsolutePath());
        cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * On Android Q and later, the row is inserted with IS_PENDING=1 while its bytes are written,
     * and the final update sets it back to 0. Returns the inserted row's Uri, or null when the
     * insert gives none or throws before it returns. Errors are logged rather than thrown.
     */
    public static Uri insertImageToMediaStoreForAndroidQ(ContentResolver cr, Location location, File imageFile) {
        ContentValues contentValues = getContentValues(location, imageFile);

        Uri uri = null;
        OutputStream outputStream = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);
        }
        try {
            uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (uri != null) {
                outputStream = cr.openOutputStream(uri);
                if (outputStream != null) {
                    // The file's own bytes are written, so they match the row's type and keep the
                    // picture's metadata. The copy flushes and closes both streams.
                    IoUtil.copyStream(new FileInputStream(imageFile), outputStream);
                }
            }
            // The values are cleared so the update touches only IS_PENDING. Before Q, the update
            // runs with no values at all.
            contentValues.clear();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
            }
            if (uri != null) {
                cr.update(uri, contentValues, null, null);
            }
        } catch (Throwable e) {
            TagLogger.error(e, "Failed to write MediaStore");
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        TagLogger.debug("uri: %s", uri);
        return uri;
    }

    /**
     * Passes a null location, so rows made here never carry latitude or longitude.
     */
    private void saveToAlbum(File file, ContentResolver contentResolver, File album) {
        insertImageToMediaStoreForAndroidQ(contentResolver, null, file);
    }

    @Override
    protected void executeTask() {
        try {
            Context context = getApplicationContext();

            ContentResolver contentResolver = context.getContentResolver();
            File album = getAlbumStorageDir();
            if (!album.exists()) {
                album.mkdir();
            }
            // The single path is checked first, so a task built from a list always has a null
            // filePath and takes the loop.
            if (filePath != null) {
                saveToAlbum(new File(filePath), contentResolver, album);
            } else if (mResults != null && !mResults.isEmpty()) {
                for (String result : mResults) {
                    File file = new File(result);
                    saveToAlbum(file, contentResolver, album);
                }
            } else {
                // Returning here skips the callback, so callers get no signal when there was
                // nothing to add.
                return;
            }
            if (mRunnable != null) {
                mRunnable.run();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
