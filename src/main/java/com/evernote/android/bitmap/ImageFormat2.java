package com.evernote.android.bitmap;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * The form image data is kept in: a compressed file format, or raw RGBA pixels (4 bytes a pixel,
 * as an ARGB_8888 bitmap holds them).
 */
public enum ImageFormat2 {
    JPEG("image/jpeg", ".jpg", Bitmap.CompressFormat.JPEG),
    PNG("image/png", ".png", Bitmap.CompressFormat.PNG),
    WEBP("image/webp", ".webp", Bitmap.CompressFormat.WEBP),
    GIF("image/gif", ".gif", null),
    BMP("image/bmp", ".bmp", null),
    RGBA("application/octet-stream", ".raw", null),
    /**
     * Compressed data whose format could not be recognised.
     */
    UNKNOWN("image/*", "", null);

    private final String mimeType;
    private final String extension;
    @Nullable
    private final Bitmap.CompressFormat compressFormat;

    ImageFormat2(String mimeType, String extension, @Nullable Bitmap.CompressFormat compressFormat) {
        this.mimeType = mimeType;
        this.extension = extension;
        this.compressFormat = compressFormat;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * The file extension, with its dot.
     */
    public String getExtension() {
        return extension;
    }

    public boolean isCompressed() {
        return this != RGBA;
    }

    /**
     * The format Bitmap.compress writes for this one, or null when Android can't write it.
     */
    @Nullable
    public Bitmap.CompressFormat getCompressFormat() {
        return compressFormat;
    }

    /**
     * Matches case-insensitively; returns null for null, an empty or an unknown mime type.
     */
    public static ImageFormat2 fromMimeType(@Nullable String mimeType) {
        if (mimeType == null || mimeType.isEmpty()) {
            return null;
        }
        String lowerCase = mimeType.toLowerCase(Locale.US);
        if (lowerCase.equals("image/jpg")) {
            return JPEG;
        }
        for (ImageFormat2 format : values()) {
            if (format != RGBA && format != UNKNOWN && format.mimeType.equals(lowerCase)) {
                return format;
            }
        }
        return null;
    }

    /**
     * Recognises compressed data by its first bytes; UNKNOWN when none matches.
     */
    public static ImageFormat2 detect(@Nullable byte[] data) {
        if (data == null || data.length < 4) {
            return UNKNOWN;
        }
        if ((data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8 && (data[2] & 0xFF) == 0xFF) {
            return JPEG;
        }
        if ((data[0] & 0xFF) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return PNG;
        }
        if (data[0] == 'G' && data[1] == 'I' && data[2] == 'F' && data[3] == '8') {
            return GIF;
        }
        if (data.length >= 12 && data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F'
                && data[8] == 'W' && data[9] == 'E' && data[10] == 'B' && data[11] == 'P') {
            return WEBP;
        }
        if (data[0] == 'B' && data[1] == 'M') {
            return BMP;
        }
        return UNKNOWN;
    }
}
