package com.evernote.android.multishotcamera.magic.image;

import com.evernote.android.bitmap.BitmapHelper;
import com.evernote.android.bitmap.ImageWrapper;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.bitmap.cache.BitmapHelperProvider;
import com.evernote.android.multishotcamera.util.MagicFileHelper;
import com.evernote.android.pagecam.PageCamPostIt;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import logging2.TagLogger;

/**
 * Instances of this class represent one captured image, including its image mode, tags, rotations and further fields.
 * <p/>
 * The image mode selects the corresponding image file; the rotations of the other image modes are stored
 * on the same image.
 */
public class MagicImage implements BitmapHelperProvider<MagicCacheKey> {

    /**
     * Field has no equals, so map lookups compare by identity; only these constants work as keys.
     */
    public static final Field<Boolean> DELETED = new Field<>(Boolean.class, "DELETED");
    public static final Field<Boolean> MAGIC_MODE = new Field<>(Boolean.class, "MAGIC_MODE");
    public static final Field<Boolean> AUTO_CAPTURE = new Field<>(Boolean.class, "AUTO_CAPTURE");
    public static final Field<ImageType> IMAGE_MODE = new Field<>(ImageType.class, "IMAGE_MODE");
    public static final Field<ImageType> DETECTED_MODE = new Field<>(ImageType.class, "DETECTED_MODE");
    public static final Field<MagicTag[]> TAGS = new Field<>(MagicTag[].class, "TAGS");
    public static final Field<PageCamPostIt> POST_IT_DATA = new Field<>(PageCamPostIt.class, "POST_IT_DATA_2");
    public static final Field<SparseIntArray> ROTATIONS = new Field<>(SparseIntArray.class, "ROTATIONS");

    /**
     * Timestamp, also used as ID.
     */
    private final long mTimeStamp;

    /**
     * Folder where all files for this images are stored.
     */
    private final File mStorageDir;

    /**
     * The values of all fields.
     */
    private final Map<Field, Object> mFields;

    /**
     * List of tags - same content as the TAGS field, but sorted and not as array.
     */
    private List<MagicTag> mTagList;

    /**
     * Starts in RAW mode with no tags and no rotations; the other fields are absent, so the
     * boolean getters return false and the nullable ones return null.
     */
    MagicImage(final long timeStamp, final File tempStorageDir) {
        mTimeStamp = timeStamp;
        mStorageDir = tempStorageDir;

        mFields = new HashMap<>();

        setField(IMAGE_MODE, ImageType.RAW);
        setField(TAGS, MagicTag.EMPTY);
        setField(ROTATIONS, new SparseIntArray());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MagicImage that = (MagicImage) o;

        // Identity is the timestamp alone, so an editor copy equals its original.
        return mTimeStamp == that.mTimeStamp;

    }

    @Override
    public int hashCode() {
        return (int) (mTimeStamp ^ (mTimeStamp >>> 32));
    }

    @Nullable
    public ImageType getDetectedMode() {
        return getField(DETECTED_MODE);
    }

    public long getId() {
        return mTimeStamp;
    }

    public ImageType getImageMode() {
        return getField(IMAGE_MODE);
    }

    public PageCamPostIt getPostItData() {
        return getField(POST_IT_DATA);
    }

    /**
     * @return The byte array of the raw image file or {@code null} if it does not exist.
     */
    @Nullable
    public byte[] getRawImage() {
        // Always loads the RAW file at rotation 0 through the bitmap cache, with this image as the
        // loader.
        ImageWrapper decodedImage = MagicBitmapCache.instance().getCachedBitmaps().getImageWrapper(MagicCacheKey.from(this, ImageType.RAW, 0), true, this);
        return decodedImage != null ? decodedImage.getData() : null;
    }

    public int getRotation() {
        return getRotation(getImageMode());
    }

    SparseIntArray getRotations() {
        return getField(ROTATIONS);
    }

    public MagicTag[] getTags() {
        return getField(TAGS);
    }

    @NonNull
    public List<MagicTag> getTagsAsList() {
        // Built lazily and reset to null by the tag setters. Sorting the Arrays.asList view also
        // reorders the TAGS array itself, and MagicTag must be Comparable.
        if (mTagList == null) {
            MagicTag[] tags = getTags();
            if (tags == null || tags.length == 0) {
                mTagList = Collections.emptyList();
            } else {
                mTagList = Arrays.asList(tags);
            }

            Collections.sort(mTagList);
            mTagList = Collections.unmodifiableList(mTagList);
        }

        return mTagList;
    }

    public boolean hasRawFile() {
        return MagicFileHelper.getFileIfExists(ImageType.RAW, 0, getId()) != null;
    }

    public boolean isAutoCapture() {
        Boolean isAutoCapture = getField(AUTO_CAPTURE);
        return isAutoCapture != null && isAutoCapture;
    }

    public boolean isDeleted() {
        Boolean isDeleted = getField(DELETED);
        return isDeleted != null && isDeleted;
    }

    public boolean isMagicMode() {
        Boolean isMagicMode = getField(MAGIC_MODE);
        return isMagicMode != null && isMagicMode;
    }

    public MagicImageResult toMagicImageResult() {
        return toMagicImageResult(getImageMode());
    }

    public MagicImageResult toMagicImageResult(ImageType imageType) {
        return new MagicImageResult(this, imageType);
    }

    @Override
    public BitmapHelper getBitmapHelper(MagicCacheKey key) {
        // The file is chosen by the key's mode and rotation. A missing file or a read or decode
        // failure is logged and yields null.
        File file = MagicFileHelper.getFileIfExists(key.getImageMode(), key.getRotation(), getId());
        if (file == null) {
            TagLogger.error("File null, can't read data, mode %s, rotation %d", key.getImageMode(), key.getRotation());
            return null;
        }
        try {
            byte[] bytes = MagicFileHelper.readFile(file);
            return BitmapHelper.fromBytes(bytes);
        } catch (Exception e) {
            TagLogger.error(e);
        }
        return null;
    }

    /**
     * Get the rotation for a specific image type.
     *
     * @param imageMode The image type.
     * @return The rotation of this image on the image type.
     */
    public int getRotation(@NonNull ImageType imageMode) {
        // Rotations are keyed by ImageType ordinal; a mode with no entry counts as 0.
        return getRotations().get(imageMode.ordinal(), 0);
    }

    public Editor edit() {
        return new Editor();
    }

    /**
     * @param field The field to get.
     * @param <T>   Field type.
     * @return The entry of the hash map.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    private <T> T getField(Field<T> field) {
        return (T) mFields.get(field);
    }

    private <T> void setField(Field<T> field, @Nullable T value) {
        mFields.put(field, value);
    }

    /**
     * Used to copy in the editor.
     *
     * @return A copy of this image.
     */
    MagicImage copy() {
        // Same timestamp and storage dir, so the copy keeps the id and equals this image.
        MagicImage copy = new MagicImage(mTimeStamp, mStorageDir);
        copy.setField(DELETED, isDeleted());
        copy.setField(MAGIC_MODE, isMagicMode());
        copy.setField(AUTO_CAPTURE, isAutoCapture());
        copy.setField(IMAGE_MODE, getImageMode());
        copy.setField(DETECTED_MODE, getDetectedMode());
        copy.setField(TAGS, getTags());
        copy.setField(POST_IT_DATA, getPostItData());
        copy.setField(ROTATIONS, getRotations().clone());
        return copy;
    }

    /**
     * Contains all information of a field of the object with its value type.
     *
     * @see Field#toString() for the field names.
     */
    public static final class Field<T> {
        private final Class<T> mType;
        private final String mName;

        @Override
        public String toString() {
            return mName;
        }

        /**
         * Private, so the constants above are the only fields.
         */
        private Field(Class<T> type, String name) {
            mType = type;
            mName = name;
        }
    }

    /**
     * Editor for a MagicImage - be sure to apply all changes.
     */
    public final class Editor {

        private final MagicImage mCopy;
        /**
         * Only fields recorded here are passed on as changed when applying.
         */
        private final Set<Field<?>> mChangedFields;

        private Editor() {
            // Edits go to a copy; apply hands that copy to MagicImageManager.
            mCopy = copy();
            mChangedFields = new HashSet<>();
        }

        /**
         * @param isAutoCapture A flag if the image was automatically captured.
         */
        public Editor setAutoCapture(boolean isAutoCapture) {
            mCopy.setField(AUTO_CAPTURE, isAutoCapture);
            mChangedFields.add(AUTO_CAPTURE);
            return this;
        }

        /**
         * @param isDeleted Flag for deletion of this image.
         */
        Editor setDeleted(boolean isDeleted) {
            mCopy.setField(DELETED, isDeleted);
            mChangedFields.add(DELETED);
            return this;
        }

        /**
         * @param imageMode The detected imageMode as a suggestion.
         */
        public Editor setDetectedMode(ImageType imageMode) {
            mCopy.setField(DETECTED_MODE, imageMode);
            mChangedFields.add(DETECTED_MODE);
            return this;
        }

        /**
         * @param imageMode The current image mode.
         */
        public Editor setImageMode(ImageType imageMode) {
            mCopy.setField(IMAGE_MODE, imageMode);
            mChangedFields.add(IMAGE_MODE);
            return this;
        }

        /**
         * @param isMagicMode Flag for the magic mode of the image.
         */
        public Editor setMagicMode(boolean isMagicMode) {
            mCopy.setField(MAGIC_MODE, isMagicMode);
            mChangedFields.add(MAGIC_MODE);
            return this;
        }

        /**
         * @param postItData The post it data.
         */
        public Editor setPostItData(PageCamPostIt postItData) {
            mCopy.setField(POST_IT_DATA, postItData);
            mChangedFields.add(POST_IT_DATA);
            return this;
        }

        /**
         * @param degree The rotation for the current image mode, reduced to a multiple of 90.
         */
        public Editor setRotation(int degree) {
            ImageType imageType = mCopy.getImageMode();
            return setRotation(imageType, degree);
        }

        public Editor setRotation(ImageType imageType, int degree) {
            // Integer division truncates toward zero and % keeps the sign: 450 gives 90, 135 gives
            // 90, -450 gives -90.
            degree %= 360;
            int iX = degree / 90;
            degree = iX * 90;

            SparseIntArray rotations = mCopy.getField(ROTATIONS);
            rotations.put(imageType.ordinal(), degree);
            return setRotations(rotations);
        }

        /**
         * @param rotations The rotations, keyed by the ordinal of the image mode.
         */
        Editor setRotations(SparseIntArray rotations) {
            mCopy.setField(ROTATIONS, rotations);
            mChangedFields.add(ROTATIONS);
            return this;
        }

        /**
         * @param tags Set the tags.
         */
        public Editor setTags(MagicTag... tags) {
            // Null becomes the empty tag array. Duplicates are dropped through a HashSet, which
            // loses the order; getTagsAsList sorts again.
            if (tags == null) {
                tags = MagicTag.EMPTY;
            } else if (tags.length > 1) {
                HashSet<MagicTag> hashSet = new HashSet<>(Arrays.asList(tags));
                List<MagicTag> tmpList = new ArrayList<>(hashSet);
                tags = tmpList.toArray(new MagicTag[tmpList.size()]);
            }

            mCopy.setField(TAGS, tags);
            // Drops the cached sorted list so it is rebuilt from the new array.
            mCopy.mTagList = null;
            mChangedFields.add(TAGS);

            return this;
        }

        /**
         * @param tags Add Tags
         */
        public Editor addTags(MagicTag... tags) {
            // Merges the new tags with the existing ones; a null or empty argument changes nothing
            // and records no change.
            if (tags != null && tags.length > 0) {
                final HashSet<MagicTag> tempSet = new HashSet<>(Arrays.asList(tags));
                tempSet.addAll(mCopy.getTagsAsList());
                tags = new ArrayList<>(tempSet).toArray(new MagicTag[tempSet.size()]);
                mCopy.setField(TAGS, tags);
                mCopy.mTagList = null;
                mChangedFields.add(TAGS);
            }
            return this;
        }

        /**
         * @see #apply(boolean)
         */
        public MagicImage apply() {
            return apply(true);
        }

        /**
         * Apply all changes.
         *
         * @return The edited copy if the update succeeded, else this image.
         */
        MagicImage apply(boolean saveField) {
            // When the manager rejects the update, the copy is discarded and this unchanged image
            // is returned.
            return MagicImageManager.Companion.instance().update(mCopy, saveField, mChangedFields) ? mCopy : MagicImage.this;
        }

        MagicImage getCopy() {
            return mCopy;
        }

    }
}
