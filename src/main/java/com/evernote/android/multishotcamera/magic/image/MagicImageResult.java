/*
 * Holds an immutable, parcelable snapshot of one captured page, served through ImageResult: id,
 * path of the final image file, modes, tags and post-it data. One constructor copies these from a
 * MagicImage and resolves the file for the chosen type through MagicFileHelper. The other
 * constructors build a result for a known path, with magic mode and auto capture set and the
 * detected mode equal to the image mode. Equality and hash use only the id.
 */
package com.evernote.android.multishotcamera.magic.image;

import android.os.Parcel;
import android.os.Parcelable;

import com.evernote.android.multishotcamera.util.MagicFileHelper;
import com.evernote.android.pagecam.PageCamPostIt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import logging2.TagLogger;

public class MagicImageResult implements ImageResult {

    private final long mId;
    private final String mImagePath;
    private final boolean mMagicMode;
    private final boolean mAutoCapture;
    private final ImageType mImageType;
    private final ImageType mDetectedMode;
    private final List<MagicTag> mMagicTags;
    private final PageCamPostIt mPostItData;

    MagicImageResult(MagicImage image, ImageType imageType) {
        mId = image.getId();
        mMagicMode = image.isMagicMode();
        mAutoCapture = image.isAutoCapture();
        mImageType = imageType;
        mDetectedMode = image.getDetectedMode();
        mMagicTags = image.getTagsAsList();
        mPostItData = image.getPostItData();

        // The file is looked up by the requested type and that type's rotation. If it does not
        // exist, the path stays null, and callers of getImagePath must handle that.
        File final_file = MagicFileHelper.getFileIfExists(imageType, image.getRotation(imageType), image.getId());
        if (final_file == null) {
            TagLogger.error("Final file is null");
            mImagePath = null;
        } else {
            mImagePath = final_file.getAbsolutePath();
        }
    }

    /**
     * This two-argument form defaults the mode to ImageType.BUSINESS_CARD.
     */
    MagicImageResult(long id, String imagePath) {
        this(id, imagePath, ImageType.BUSINESS_CARD);
    }

    /**
     * Builds a result of the given mode for a page's picture, with no tags or post-it data.
     */
    MagicImageResult(long id, String imagePath, ImageType imageType) {
        mId = id;
        mImagePath = imagePath;
        mMagicMode = true;
        mAutoCapture = true;
        mImageType = imageType;
        mDetectedMode = imageType;
        mMagicTags = null;
        mPostItData = null;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing the order on one side
     * alone garbles every field after the change.
     */
    private MagicImageResult(Parcel in) {
        mId = in.readLong();
        mImagePath = in.readString();
        mMagicMode = in.readByte() != 0;
        mAutoCapture = in.readByte() != 0;
        mImageType = in.readParcelable(ImageType.class.getClassLoader());
        mDetectedMode = in.readParcelable(ImageType.class.getClassLoader());

        mMagicTags = new ArrayList<>();
        in.readTypedList(mMagicTags, MagicTag.CREATOR);

        mPostItData = (PageCamPostIt) in.readSerializable();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MagicImageResult result = (MagicImageResult) o;
        return mId == result.mId;
    }

    @Override
    public ImageType getDetectedMode() {
        return mDetectedMode;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ImageType getImageMode() {
        return mImageType;
    }

    @Override
    public String getImagePath() {
        return mImagePath;
    }

    @Override
    public PageCamPostIt getPostItData() {
        return mPostItData;
    }

    @Override
    public List<MagicTag> getTags() {
        return mMagicTags;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of the id into the low ones, so results that are equal by id also
        // hash alike.
        return (int) (mId ^ (mId >>> 32));
    }

    @Override
    public boolean isAutoCapture() {
        return mAutoCapture;
    }

    @Override
    public boolean isMagicMode() {
        return mMagicMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mImagePath);
        dest.writeByte((byte) (mMagicMode ? 1 : 0));
        dest.writeByte((byte) (mAutoCapture ? 1 : 0));
        dest.writeParcelable(mImageType, flags);
        dest.writeParcelable(mDetectedMode, flags);
        dest.writeTypedList(mMagicTags);
        dest.writeSerializable(mPostItData);
    }

    public static final Parcelable.Creator<MagicImageResult> CREATOR = new Parcelable.Creator<MagicImageResult>() {
        @Override
        public MagicImageResult createFromParcel(Parcel in) {
            return new MagicImageResult(in);
        }

        @Override
        public MagicImageResult[] newArray(int size) {
            return new MagicImageResult[size];
        }
    };
}
