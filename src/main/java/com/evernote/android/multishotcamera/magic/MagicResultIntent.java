package com.evernote.android.multishotcamera.magic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.magic.image.ImageType;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;

import java.util.ArrayList;

/**
 * Result of the camera for the screen that started it: whether the capture succeeded, the images
 * taken, a PDF made from them, or a request to open the album instead.
 */
public final class MagicResultIntent implements Parcelable {

    public static final String SUCCESS = "SUCCESS";

    public static final String IMAGE_RESULTS = "MAGIC_IMAGE_RESULTS";

    public static final String PDF_FILE_PATH = "PDF_FILE_PATH";

    public static final String OPEN_ALBUM = "OPEN_ALBUM";

    public static final Creator<MagicResultIntent> CREATOR = new Creator<MagicResultIntent>() {
        @Override
        public MagicResultIntent createFromParcel(Parcel source) {
            return new MagicResultIntent(source.readBundle(getClass().getClassLoader()));
        }

        @Override
        public MagicResultIntent[] newArray(int size) {
            return new MagicResultIntent[size];
        }
    };

    private final Bundle mBundle;

    public static MagicResultIntent create(boolean success, @Nullable ArrayList<MagicImageResult> imageResults) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(SUCCESS, success);
        if (imageResults != null) {
            bundle.putParcelableArrayList(IMAGE_RESULTS, imageResults);
        }
        return new MagicResultIntent(bundle);
    }

    /**
     * A null intent or missing extras gives an unsuccessful result without images.
     */
    public static MagicResultIntent wrap(@Nullable Intent intent) {
        return new MagicResultIntent(intent == null ? null : intent.getExtras());
    }

    private MagicResultIntent(@Nullable Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.setClassLoader(MagicImageResult.class.getClassLoader());
        mBundle = bundle;
    }

    public Intent createIntent() {
        return new Intent().putExtras(mBundle);
    }

    public boolean isSuccess() {
        return mBundle.getBoolean(SUCCESS, false);
    }

    @Nullable
    public ArrayList<MagicImageResult> getImageResults() {
        return mBundle.getParcelableArrayList(IMAGE_RESULTS);
    }

    @Nullable
    public String getPdfFilePath() {
        return mBundle.getString(PDF_FILE_PATH);
    }

    public MagicResultIntent setPdfFilePath(@Nullable String pdfFilePath) {
        mBundle.putString(PDF_FILE_PATH, pdfFilePath);
        return this;
    }

    public boolean isOpenAlbum() {
        return mBundle.getBoolean(OPEN_ALBUM, false);
    }

    public MagicResultIntent setOpenAlbum(boolean openAlbum) {
        mBundle.putBoolean(OPEN_ALBUM, openAlbum);
        return this;
    }

    /**
     * Whether the images are business cards: true when every image was taken in business card
     * mode (and there is at least one).
     */
    public boolean isBusinessCard() {
        ArrayList<MagicImageResult> images = getImageResults();
        if (images == null || images.isEmpty()) {
            return false;
        }
        for (MagicImageResult image : images) {
            if (image.getImageMode() != ImageType.BUSINESS_CARD) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(mBundle);
    }
}
