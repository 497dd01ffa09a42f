package com.evernote.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.android.multishotcamera.ExifData;
import com.evernote.ui.helper.AppHelper;

import com.evernote.android.bitmap.ImageFormat2;
import logging2.TagLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageRotation {

    protected static final TagLogger LOG = TagLogger.forTag(ImageRotation.class.getSimpleName());

    private static final int[] orientations = new int[]{};

    // Returns true if marker found
    private static boolean startsWithBytes(InputStream stream, byte[] markerBytes) throws IOException {
        int currentByte;
        int currentByteCount = 0;

        while ((currentByte = stream.read()) != -1) {
            if ((currentByte & 255) == (markerBytes[currentByteCount] & 255)) {
                //The current byte matched the byte at the current position
                currentByteCount++;
                if (currentByteCount == markerBytes.length) {
                    //The whole marker has been read
                    return true;
                }
            } else {
                //The current byte did not match the byte at the current position
                //Start over
                currentByteCount = 0;
            }
        }
        return false;
    }

    /*
     * returns the rotation for the orientation index read from the image, 0 if none was found
     */
    public static int readOrientation(Context ctx, Uri imgUri) {
        InputStream stream = null;
        int orientationIndex = -1;
        try {
            stream = new BufferedInputStream(ctx.getContentResolver().openInputStream(imgUri), 8192);
            if (!startsWithBytes(stream, new byte[]{})) {
                return 0;
            }
            if (!startsWithBytes(stream, new byte[]{})) {
                return 0;
            }
            // 77 marks big-endian byte order
            boolean bigEndian = stream.read() == 77;
            stream.read();
            if (!startsWithBytes(stream, bigEndian ? new byte[]{} : new byte[]{})) {
                return 0;
            }
            int first = stream.read();
            int second = stream.read();
            orientationIndex = bigEndian ? first << 8 | second : first | second << 8;
            if (orientationIndex >= 0 && orientationIndex < orientations.length) {
                return orientations[orientationIndex];
            }
            return 0;
        } catch (Exception e) {
            LOG.error("error parsing jpeg, detected orientation index was " + orientationIndex, e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored2) {
                }
            }
        }
        return 0;
    }

    public static Uri rotateImage(Context ctx, Uri imageUri, int orientation) {

        if (orientation != 0) {

            // Rotate the image
            ImageProcessingServiceConnection connection = null;
            try {

                connection = ImageProcessingBinder.bindImageProcessingService(ctx);
                if (connection == null) {
                    return imageUri;
                }

                // Create a new temp file.
                File modImageFile = new File(ServiceLocator.file().getTempDirectory(), System.currentTimeMillis() + ".jpg");
                // Tell the ImageProcessingService to rotate!
                boolean success = connection.savePhoto(imageUri.toString(), modImageFile.getAbsolutePath(), orientation);
                if (success) {
                    imageUri = Uri.fromFile(modImageFile);
                }
            } catch (Exception e) {
                LOG.error("Error fixing image rotation", e);
                SystemUtils.reportException(e);
            } finally {
                if (connection != null) {
                    ImageProcessingBinder.unbindImageProcessingService(ctx, connection);
                }
            }
        }

        return imageUri;
    }

    public static Uri fixRotation(Context ctx, Uri imageUri) {
        int orientation = readOrientation(ctx, imageUri);
        return rotateImage(ctx, imageUri, orientation);
    }

    public static Uri eraseLocationAttributes2(Context ctx, Uri imageUri) {

        //the image is copied to a temporary file before attempting to erase the location attributes

        try {
            String lastPath = imageUri.getLastPathSegment();
            if (TextUtils.isEmpty(lastPath)) {
                lastPath = "tmp.jpg";
            } else {
                if (!lastPath.endsWith(".jpg") && !lastPath.endsWith(".jpeg")) {
                    lastPath += ImageFormat2.JPEG.getExtension();
                }
            }
            File destFile = AppHelper.createTempFile(lastPath);
            InputStream imageInputStream = ctx.getContentResolver().openInputStream(imageUri);
            FileUtils2.copyStreamToFile(imageInputStream, destFile);
            ExifData exifData = new ExifData(destFile);

            if (exifData.eraseLocationAttributes()) {
                //only update the image uri if exif data has changed and thus a new image has to be prepared for saving
                LOG.debug("eraseLocationAttributes - removed attributes");
                return Uri.fromFile(destFile);
            }

            LOG.debug("eraseLocationAttributes - no changes made");
            //No need to keep the temporary file if it hasn't been altered
            FileUtils2.deleteFile(destFile.getAbsolutePath());
        } catch (Exception e) {
            LOG.error("eraseLocationAttributes - couldn't erase location attributes", e);
        }

        //either erasing failed (original file kept unmodified) or the file has been not been modified (thus no need to return the temporary file)
        return imageUri;
    }
}
