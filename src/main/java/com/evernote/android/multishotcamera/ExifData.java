package com.evernote.android.multishotcamera;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;

import com.evernote.android.multishotcamera.magic.image.ImageType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import logging2.TagLogger;

/**
 * The EXIF data of one JPEG file.
 */
public class ExifData {

    private static final String[] LOCATION_TAGS = {
            ExifInterface.TAG_GPS_LATITUDE,
            ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE,
            ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP,
            ExifInterface.TAG_GPS_DATESTAMP,
            ExifInterface.TAG_GPS_PROCESSING_METHOD,
    };

    /**
     * Tags carried over to a processed copy of the image. The orientation is not among them: the
     * processed image is already upright.
     */
    private static final String[] COPIED_TAGS = {
            ExifInterface.TAG_DATETIME,
            ExifInterface.TAG_DATETIME_ORIGINAL,
            ExifInterface.TAG_DATETIME_DIGITIZED,
            ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL,
            ExifInterface.TAG_FLASH,
            ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_EXPOSURE_TIME,
            ExifInterface.TAG_F_NUMBER,
            ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_GPS_LATITUDE,
            ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE,
            ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP,
            ExifInterface.TAG_GPS_DATESTAMP,
            ExifInterface.TAG_GPS_PROCESSING_METHOD,
    };

    /**
     * The rotation in degrees (0, 90, 180 or 270) that the JPEG's EXIF orientation asks for; 0 when
     * the data holds none or cannot be read.
     */
    public static int getOrientation(byte[] jpeg) {
        if (jpeg == null) {
            return 0;
        }
        try {
            return new ExifInterface(new ByteArrayInputStream(jpeg)).getRotationDegrees();
        } catch (IOException e) {
            TagLogger.warn(e, "Couldn't read the exif orientation");
            return 0;
        }
    }

    private final File mFile;

    public ExifData(@NonNull File file) {
        mFile = file;
    }

    /**
     * Removes the location tags from the file. Returns true when the file held some and was
     * rewritten.
     */
    public boolean eraseLocationAttributes() throws IOException {
        ExifInterface exif = new ExifInterface(mFile.getAbsolutePath());
        boolean changed = false;
        for (String tag : LOCATION_TAGS) {
            if (exif.getAttribute(tag) != null) {
                exif.setAttribute(tag, null);
                changed = true;
            }
        }
        if (changed) {
            exif.saveAttributes();
        }
        return changed;
    }

    /**
     * Copies this file's EXIF tags onto the JPEG at {@code path}, a processed copy of this image in
     * the given mode, marked upright. Returns the tags written.
     */
    @NonNull
    public Map<String, String> writeExif(@NonNull String path, @NonNull ImageType imageMode) {
        Map<String, String> written = new LinkedHashMap<>();
        try {
            ExifInterface source = new ExifInterface(mFile.getAbsolutePath());
            ExifInterface target = new ExifInterface(path);
            for (String tag : COPIED_TAGS) {
                String value = source.getAttribute(tag);
                if (value != null) {
                    target.setAttribute(tag, value);
                    written.put(tag, value);
                }
            }
            String orientation = String.valueOf(ExifInterface.ORIENTATION_NORMAL);
            target.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            written.put(ExifInterface.TAG_ORIENTATION, orientation);
            target.saveAttributes();
        } catch (IOException e) {
            TagLogger.warn(e, "Couldn't write exif data for mode %s", imageMode);
            written.clear();
        }
        return written;
    }
}
