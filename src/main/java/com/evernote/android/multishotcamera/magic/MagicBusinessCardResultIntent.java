/*
 * Describes what a business-card screen reports back, as a Parcelable wrapper around a Bundle: an
 * optional change of image mode and a flag to keep the camera open. The sender fills a Builder and
 * turns the result into an Intent with createIntent. The receiver rebuilds it with wrap. Missing
 * keys fall back to defaults: the mode becomes the given type, or BUSINESS_CARD, and keep-open
 * becomes false.
 */
package com.evernote.android.multishotcamera.magic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.magic.image.ImageType;

public final class MagicBusinessCardResultIntent implements Parcelable {

    public static final String CHANGED_MODE = "CHANGED_MODE";

    public static final String KEEP_CAMERA_OPEN = "KEEP_CAMERA_OPEN";

    @Deprecated
    public static MagicBusinessCardResultIntent create(@Nullable ImageType changeImageMode) {
        return new Builder().setChangeImageMode(changeImageMode).build();
    }

    public static final Creator<MagicBusinessCardResultIntent> CREATOR = new Creator<MagicBusinessCardResultIntent>() {
        @Override
        public MagicBusinessCardResultIntent createFromParcel(Parcel source) {
            return new MagicBusinessCardResultIntent(source.readBundle(getClass().getClassLoader()));
        }

        @Override
        public MagicBusinessCardResultIntent[] newArray(int size) {
            return new MagicBusinessCardResultIntent[size];
        }
    };

    private final Bundle mBundle;

    /**
     * A null intent or missing extras yields an empty bundle, so both getters return their
     * defaults.
     */
    public static MagicBusinessCardResultIntent wrap(@Nullable Intent intent) {
        return new MagicBusinessCardResultIntent(intent == null ? null : intent.getExtras());
    }

    public Intent createIntent() {
        // Copies the bundle's entries into a new Intent, ready to pass back as a result.
        return new Intent().putExtras(mBundle);
    }

    public ImageType getChangedMode() {
        return getChangedMode(ImageType.BUSINESS_CARD);
    }

    public boolean isKeepCameraOpen() {
        return mBundle.getBoolean(KEEP_CAMERA_OPEN, false);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(mBundle);
    }

    private MagicBusinessCardResultIntent(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        mBundle = bundle;
    }

    /**
     * With nothing stored, getChangedMode() returns BUSINESS_CARD and getChangedMode(t) returns t.
     */
    public ImageType getChangedMode(ImageType originalImageType) {
        ImageType imageType = mBundle.getParcelable(CHANGED_MODE);
        return imageType != null ? imageType : originalImageType;
    }

    public static class Builder {

        private final Bundle mBundle;

        public Builder() {
            mBundle = new Bundle();
        }

        public MagicBusinessCardResultIntent build() {
            // Hands over the builder's own bundle rather than a copy, so setter calls made after
            // build also change the built object.
            return new MagicBusinessCardResultIntent(mBundle);
        }

        public Builder setChangeImageMode(ImageType type) {
            // A null type removes the key, so readers fall back to their original mode.
            if (type != null) {
                mBundle.putParcelable(CHANGED_MODE, type);
            } else {
                mBundle.remove(CHANGED_MODE);
            }
            return this;
        }

        public Builder setKeepCameraOpen(boolean keepOpen) {
            mBundle.putBoolean(KEEP_CAMERA_OPEN, keepOpen);
            return this;
        }
    }
}
