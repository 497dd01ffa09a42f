/*
 * Builds bitmap cache keys for a captured image from its id, image type, rotation and bitmap mode
 * (default or tray variant). Factory methods take the current mode and rotation of a MagicImage or
 * override them, and every one goes through init. Init also looks up the image's position from
 * MagicImageManager. Equality and hash use id, type, rotation and bitmap mode but not the
 * position, which only appears in toString.
 */
package com.evernote.android.multishotcamera.magic.image;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.bitmap.cache.CacheKey;

public final class MagicCacheKey extends CacheKey {

    public enum BitmapMode {
        DEFAULT,
        TRAY
    }

    /**
     * Package-visible so MagicCacheKeyFactory can copy them into another key.
     */
    long mId;
    ImageType mImageType;
    int mRotation;
    /**
     * Position reported by the manager, or -1 when no image is found for the id; it is not part of
     * equality.
     */
    int mPosition;
    BitmapMode mBitmapMode;

    public static MagicCacheKey from(MagicImage magicImage) {
        ImageType imageType = magicImage.getImageMode();
        int rotation = magicImage.getRotation();
        return MagicCacheKey.from(magicImage, imageType, rotation);
    }

    public static MagicCacheKey from(MagicImage magicImage, ImageType imageType, int rotation) {
        return MagicCacheKey.from(magicImage, imageType, rotation, BitmapMode.DEFAULT);
    }

    public static MagicCacheKey from(MagicImage magicImage, ImageType imageType, int rotation, BitmapMode bitmapMode) {
        MagicCacheKey magicCacheKey = new MagicCacheKey();
        magicCacheKey.init(magicImage.getId(), imageType, rotation, bitmapMode, magicImage);
        return magicCacheKey;
    }

    public static MagicCacheKey fromTray(MagicImage magicImage) {
        ImageType imageType = magicImage.getImageMode();
        int rotation = magicImage.getRotation();
        return MagicCacheKey.from(magicImage, imageType, rotation, BitmapMode.TRAY);
    }

    /**
     * Keys the unrotated file of the current mode: for an image in DOCUMENT mode rotated 90, this
     * gives DOCUMENT with rotation 0.
     */
    public static MagicCacheKey fromZeroRotation(MagicImage magicImage) {
        ImageType imageType = magicImage.getImageMode();
        int rotation = 0;
        return MagicCacheKey.from(magicImage, imageType, rotation, BitmapMode.DEFAULT);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MagicCacheKey cacheKey = (MagicCacheKey) o;

        if (mId != cacheKey.mId) {
            return false;
        }
        if (mRotation != cacheKey.mRotation) {
            return false;
        }
        if (mImageType != cacheKey.mImageType) {
            return false;
        }
        return mBitmapMode == cacheKey.mBitmapMode;
    }

    public long getId() {
        return mId;
    }

    public ImageType getImageMode() {
        return mImageType;
    }

    public int getRotation() {
        return mRotation;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR-ing its high and low halves, then mixes in the
        // other equality fields with the factor 31.
        int result = (int) (mId ^ (mId >>> 32));
        result = 31 * result + (mImageType != null ? mImageType.hashCode() : 0);
        result = 31 * result + mRotation;
        result = 31 * result + (mBitmapMode != null ? mBitmapMode.hashCode() : 0);
        return result;
    }

    /**
     * Public and mutating so pooled keys can be refilled; every field used by equals and hashCode
     * is overwritten here.
     */
    public void init(long id, @NonNull ImageType imageMode, int rotation, @NonNull BitmapMode bitmapMode, @Nullable MagicImage magicImage) {
        mId = id;
        mImageType = imageMode;
        mRotation = rotation;
        mBitmapMode = bitmapMode;

        // Without an image, resolves it by id through the manager; if that lookup also returns
        // null, the position falls back to -1.
        if (magicImage == null) {
            magicImage = MagicImageManager.Companion.instance().getImageById(id);
        }

        if (magicImage != null) {
            mPosition = MagicImageManager.Companion.instance().getPosition(magicImage, true);
        } else {
            mPosition = -1;
        }
    }

    @Override
    public String toString() {
        return "CacheKey{" +
                "mPosition=" + mPosition +
                ", mId=" + mId +
                ", mImageMode=" + mImageType +
                ", mRotation=" + mRotation +
                ", mBitmapMode=" + mBitmapMode +
                '}';
    }
}
