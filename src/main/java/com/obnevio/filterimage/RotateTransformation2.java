/*
 * Glide bitmap transformation that turns each decoded image by the angle given to the constructor,
 * building a new bitmap through a rotation matrix.
 */
package com.obnevio.filterimage;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Rotates a bitmap by a fixed number of degrees.
 */
public class RotateTransformation2 extends BitmapTransformation {

    private float degrees = 0.0F;

    public RotateTransformation2(float degrees) {
        this.degrees = degrees;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The copy spans the whole source and ignores outWidth and outHeight. Filtering is on, so
        // rotated pixels are smoothed, and a 90 degree turn swaps width and height.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }
}
