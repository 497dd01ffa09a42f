/*
 * Supplies MagicCacheKey instances to the bitmap cache's KeyFactory: it creates empty keys and
 * fills them either from an image's current mode and rotation in default bitmap mode or by copying
 * another key.
 */
package com.evernote.android.multishotcamera.magic.image;

import androidx.annotation.NonNull;

import com.evernote.android.bitmap.cache.KeyFactory;

class MagicCacheKeyFactory extends KeyFactory<MagicCacheKey, MagicImage> {

    @Override
    protected MagicCacheKey createKey() {
        return new MagicCacheKey();
    }

    @Override
    protected void prepareKey(@NonNull MagicImage magicImage, @NonNull MagicCacheKey magicCacheKey) {
        magicCacheKey.init(magicImage.getId(), magicImage.getImageMode(), magicImage.getRotation(), MagicCacheKey.BitmapMode.DEFAULT, magicImage);
    }

    @Override
    protected void prepareKey(@NonNull MagicCacheKey inKey, @NonNull MagicCacheKey outCacheKey) {
        // Passes null so init resolves the image and its position by id.
        outCacheKey.init(inKey.mId, inKey.mImageType, inKey.mRotation, inKey.mBitmapMode, null);
    }
}
