package com.evernote.android.bitmap;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image data read into memory together with what is known about it: format, size and the
 * rotation its EXIF data asks for. The bitmap caches keep these.
 */
public final class ImageWrapper {

    private final byte[] data;
    private final ImageFormat2 format;
    private final int width;
    private final int height;
    private final int rotation;

    ImageWrapper(@NonNull byte[] data, @NonNull ImageFormat2 format, int width, int height, int rotation) {
        this.data = data;
        this.format = format;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    /**
     * The bytes as held: the compressed file, or the RGBA pixels.
     */
    @NonNull
    public byte[] getData() {
        return data;
    }

    @NonNull
    public ImageFormat2 getFormat() {
        return format;
    }

    /**
     * Width in pixels, or 0 when compressed data could not be read.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Clockwise rotation in degrees (0, 90, 180 or 270) the image needs to show upright.
     */
    public int getRotation() {
        return rotation;
    }

    /**
     * A helper over the same bytes, for decoding bitmaps from them.
     */
    @NonNull
    public BitmapHelper getBitmapHelper() {
        if (format.isCompressed()) {
            return BitmapHelper.fromBytes(data, format);
        }
        return BitmapHelper.ofRgba(data, width, height);
    }

    /**
     * Writes the bytes as held to the file, replacing its content.
     */
    public void writeTo(@NonNull File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
