/*
 * Enumerates the image modes the camera can produce, each carrying a scan mode and output format
 * for page-cam processing plus a label string and icon for display. Entries are built either from
 * a PageCamDocType, which supplies scan mode and output format, or directly with ScanMode.AUTO and
 * ImageFormat2.DEFAULT. Static helpers choose which modes a build offers, map a doc type back to
 * its mode, and remove modes from the full list. Parcels carry only the ordinal, so reordering the
 * constants changes what a parceled value decodes to.
 */
package com.evernote.android.multishotcamera.magic.image;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.pagecam.ImageFormat2;
import com.evernote.android.pagecam.PageCamDocType;
import com.evernote.android.pagecam.ScanMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import logger.ReleaseType;

/**
 * Centralized list of image types to use.
 */
public enum ImageType implements Parcelable {
    RAW(ScanMode.AUTO, ImageFormat2.DEFAULT, R.string.amsc_mode_raw, R.drawable.amsc_vd_mode_photo_image),
    /**
     * A -1 label resource means there is no string resource; getLabel then falls back to fixed
     * text for SCANNER and PHOTO_TRANSFORMED.
     */
    SCANNER(PageCamDocType.SCANNER, -1, R.drawable.amsc_vd_mode_photo_image),
    PHOTO(PageCamDocType.PHOTO, R.string.amsc_mode_photo, R.drawable.amsc_vd_mode_photo_image),
    DOCUMENT(PageCamDocType.DOCUMENT, R.string.amsc_mode_document, R.drawable.amsc_vd_mode_document_image),
    COLOR_DOCUMENT(PageCamDocType.COLOR_DOCUMENT, R.string.amsc_mode_color_document, R.drawable.amsc_vd_mode_colored_document_image),
    POST_IT(PageCamDocType.POST_IT, R.string.amsc_mode_post_it, R.drawable.amsc_vd_mode_post_it_image),
    BUSINESS_CARD(PageCamDocType.BUSINESS_CARD, R.string.amsc_mode_business_card, R.drawable.amsc_vd_mode_business_card_image),
    PHOTO_TRANSFORMED(PageCamDocType.PHOTO_TRANSFORMED, -1, R.drawable.amsc_vd_mode_photo_image),
    PROCESSING(ScanMode.AUTO, ImageFormat2.DEFAULT, R.string.amsc_mode_processing, R.drawable.amsc_vd_mode_photo_image);


    /**
     * PROD_MODES is the production list, and CI_MODES adds SCANNER, PHOTO_TRANSFORMED and RAW;
     * neither includes PROCESSING.
     */
    private static final ImageType[] PROD_MODES = {PHOTO, DOCUMENT, COLOR_DOCUMENT, POST_IT, BUSINESS_CARD};
    private static final ImageType[] CI_MODES = {PHOTO, DOCUMENT, COLOR_DOCUMENT, POST_IT, BUSINESS_CARD, SCANNER, PHOTO_TRANSFORMED, RAW};

    @NonNull
    public static ImageType[] forReleaseType(ReleaseType releaseType) {
        // Only DEV and CI change the result; any other release type gets PROD_MODES.
        return forReleaseType(releaseType == ReleaseType.DEV, releaseType == ReleaseType.CI);
    }

    @NonNull
    public static ImageType[] forReleaseType(boolean isDevBuild, boolean isReleaseCandidateBuild) {
        // The dev flag wins over the release-candidate flag: if both are true, every constant,
        // including PROCESSING, is returned.
        if (isDevBuild) {
            return values();
        }

        if (isReleaseCandidateBuild) {
            return CI_MODES;
        }

        return PROD_MODES;
    }

    @NonNull
    public static ImageType fromDocType(@NonNull PageCamDocType docType) {
        switch (docType) {
            case PHOTO:
                return PHOTO;

            case DOCUMENT:
                return DOCUMENT;

            case COLOR_DOCUMENT:
                return COLOR_DOCUMENT;

            case POST_IT:
                return POST_IT;

            case BUSINESS_CARD:
                return BUSINESS_CARD;

            case SCANNER:
                return SCANNER;

            case PHOTO_TRANSFORMED:
                return PHOTO_TRANSFORMED;

            // RAW and PROCESSING have no doc type, so any doc type not listed above throws instead
            // of mapping.
            default:
                throw new IllegalStateException("Missing case " + docType);
        }
    }

    /**
     * Copies all constants in declaration order and removes each given one; a type passed twice is
     * simply not found the second time. Example: subValues(RAW, PROCESSING) yields the seven
     * remaining types.
     */
    public static ImageType[] subValues(ImageType... imageTypes) {
        List<ImageType> values = new ArrayList<>(Arrays.asList(values()));

        for (ImageType imageType : imageTypes) {
            values.remove(imageType);
        }

        return values.toArray(new ImageType[values.size()]);
    }

    public static final Creator<ImageType> CREATOR = new Creator<ImageType>() {
        @Override
        public ImageType createFromParcel(Parcel source) {
            // Reads back the ordinal written by writeToParcel; an int outside the constants' range
            // throws ArrayIndexOutOfBoundsException.
            return ImageType.values()[source.readInt()];
        }

        @Override
        public ImageType[] newArray(int size) {
            return new ImageType[size];
        }
    };

    private final ScanMode mPageCamMode;

    private final ImageFormat2 mOutputFormat;

    @StringRes
    private final int mStringRes;

    @DrawableRes
    private final int mIconRes;

    /**
     * Takes scan mode and output format from the doc type, so these entries follow
     * PageCamDocType's settings.
     */
    ImageType(final PageCamDocType docType, @StringRes final int stringRes, @DrawableRes final int iconRes) {
        this(docType.getPageCamMode(), docType.getOutputFormat(), stringRes, iconRes);
    }

    ImageType(final ScanMode pageCamMode, final ImageFormat2 imageFormat, @StringRes final int stringRes, @DrawableRes final int iconRes) {
        mPageCamMode = pageCamMode;
        mOutputFormat = imageFormat;
        mStringRes = stringRes;
        mIconRes = iconRes;
    }

    @DrawableRes
    public int getIconRes() {
        return mIconRes;
    }

    public CharSequence getLabel(Context context) {
        // Negative resource ids mark entries without a string resource; any such entry other than
        // the two checked here shows its constant name.
        if (mStringRes < 0) {
            if (this == SCANNER) {
                return "Scanner";
            } else if (this == PHOTO_TRANSFORMED) {
                return "Photo trans";
            }
            return name();
        }

        return context.getString(mStringRes);
    }

    public ImageFormat2 getOutputFormat() {
        return mOutputFormat;
    }

    public ScanMode getPageCamMode() {
        return mPageCamMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
