/*
 * Stores metadata for each MagicImage in a SharedPreferences store, with one entry per attribute
 * under a key made of the image id plus a fixed suffix such as "_rotation". saveImageInfo writes
 * all of an image's entries in one edit. restoreImageInfo rebuilds an image from those entries and
 * treats the "_deleted" entry as the sign that a record exists. The stored "_position" entries
 * drive sort, and updatePosition rewrites them after a reorder so the order survives a restart.
 * Every write goes through apply, so commits happen asynchronously.
 */
package com.evernote.android.multishotcamera.magic.image;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.evernote.android.pagecam.PageCamPostIt;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import logging2.TagLogger;

final class MagicImageInfoHelper {

    /**
     * Orders images by their saved position and reads it from the preferences on every comparison.
     * An image with no saved position counts as 0, so it sorts next to the image saved at position
     * 0.
     */
    private final Comparator<MagicImage> mSortPositionComparator = new Comparator<MagicImage>() {

        @Override
        public int compare(MagicImage image1, MagicImage image2) {
            int position1 = mPreferences.getInt(getKeyPosition(createKey(image1)), 0);
            int position2 = mPreferences.getInt(getKeyPosition(createKey(image2)), 0);
            return compareInt(position1, position2);
        }
    };

    private final SharedPreferences mPreferences;

    public MagicImageInfoHelper(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    /**
     * The key prefix is the id in decimal. For example, id 42 gives "42", and that image's
     * rotation entry is "42_rotation".
     */
    private String createKey(long id) {
        return String.valueOf(id);
    }

    private String createKey(MagicImage image) {
        return createKey(image.getId());
    }

    private String getKeyAutoCapture(String key) {
        return key + "_auto_capture";
    }

    private String getKeyDeleted(String key) {
        return key + "_deleted";
    }

    private String getKeyDetectedMode(String key) {
        return key + "_detected_mode";
    }

    private String getKeyImageMode(String key) {
        return key + "_image_mode";
    }

    private String getKeyMagicMode(String key) {
        return key + "_magic_mode";
    }

    private String getKeyPosition(String key) {
        return key + "_position";
    }

    private String getKeyPostIt(String key) {
        return key + "_post_it";
    }

    private String getKeyRotation(String key) {
        return key + "_rotation";
    }

    private String getKeyTags(String key) {
        return key + "_tags";
    }

    /**
     * Parses the "key,value,key,value" text from rotationToString back into a SparseIntArray.
     * Null, empty or odd-count input gives an empty array; for example, "0,90,1" splits into three
     * parts and yields nothing. A pair with a non-number is logged and skipped, and the other
     * pairs are kept.
     */
    private static SparseIntArray parseStringToRotation(String value) {
        SparseIntArray array = new SparseIntArray();
        if (TextUtils.isEmpty(value)) {
            return array;
        } else {
            String[] pairs = value.split(",");
            if (pairs.length == 0 || pairs.length % 2 == 1) {
                return array;
            }
            for (int i = 0; i < pairs.length; i += 2) {
                try {
                    array.put(Integer.parseInt(pairs[i]), Integer.parseInt(pairs[i + 1]));
                } catch (NumberFormatException e) {
                    TagLogger.error(e);
                }
            }
        }
        return array;
    }

    /**
     * Writes pairs from the highest key down, separated by commas with none trailing. For example,
     * 0→90 and 1→180 give "1,180,0,90", and null or empty input gives "". The reversed order does
     * no harm because parsing puts each pair back by its key.
     */
    private static String rotationToString(SparseIntArray rotations) {
        if (rotations == null || rotations.size() == 0) {
            return "";
        } else {
            StringBuilder result = new StringBuilder();
            for (int i = rotations.size() - 1; i >= 0; --i) {
                result.append(rotations.keyAt(i));
                result.append(',');
                result.append(rotations.valueAt(i));
                if (i > 0) {
                    result.append(',');
                }
            }
            return result.toString();
        }
    }

    /**
     * Returns -1, 0 or 1 as x is less than, equal to or greater than y. It compares instead of
     * subtracting, so extreme values cannot overflow.
     */
    private int compareInt(int x, int y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    /**
     * Removes every entry in these preferences, not only the keys built here, and does so
     * asynchronously.
     */
    public void clear() {
        mPreferences.edit().clear().apply();
    }

    /**
     * Returns null when no "_deleted" entry exists for the id, when the new image has no raw file,
     * or when anything throws, such as ImageType.valueOf on an unknown stored name. Booleans fall
     * back to the fresh image's own values. Mode, detected mode, tags and post-it are set only
     * when they were stored.
     */
    public MagicImage restoreImageInfo(long id, File originalImage) {
        try {
            String key = createKey(id);
            // saveImageInfo writes the "_deleted" entry for every image, so its presence means a
            // record was saved for this id.
            if (!mPreferences.contains(getKeyDeleted(key))) {
                return null;
            }

            MagicImage magicImage = new MagicImage(id, originalImage);
            if (!magicImage.hasRawFile()) {
                return null;
            }

            MagicImage.Editor editor = magicImage.edit()
                    .setDeleted(mPreferences.getBoolean(getKeyDeleted(key), magicImage.isDeleted()))
                    .setMagicMode(mPreferences.getBoolean(getKeyMagicMode(key), magicImage.isMagicMode()))
                    .setAutoCapture(mPreferences.getBoolean(getKeyAutoCapture(key), magicImage.isAutoCapture()))
                    .setRotations(parseStringToRotation(mPreferences.getString(getKeyRotation(key), null)));

            String modeString = mPreferences.getString(getKeyImageMode(key), null);
            if (!TextUtils.isEmpty(modeString)) {
                editor.setImageMode(ImageType.valueOf(modeString));
            }

            String detectedModeString = mPreferences.getString(getKeyDetectedMode(key), null);
            if (!TextUtils.isEmpty(detectedModeString)) {
                editor.setDetectedMode(ImageType.valueOf(detectedModeString));
            }

            Set<String> tags = mPreferences.getStringSet(getKeyTags(key), null);
            if (tags != null) {
                editor.setTags(MagicTag.fromStringSet(tags));
            }

            String postIt = mPreferences.getString(getKeyPostIt(key), null);
            if (!TextUtils.isEmpty(postIt)) {
                // An unknown post-it name is caught here rather than by the outer catch, so the
                // rest of the restored data is still returned.
                try {
                    editor.setPostItData(PageCamPostIt.valueOf(postIt));
                } catch (IllegalArgumentException ignore) {
                    // the post it is unknown, keep it empty
                }
            }

            return editor.getCopy();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Writes the image's attributes and its list position in a single edit. Mode, detected mode,
     * tags and post-it are written only when non-null, matching restoreImageInfo, which leaves
     * them unset when their entry is missing.
     */
    public void saveImageInfo(MagicImage image, int position) {
        String key = createKey(image);
        SharedPreferences.Editor editor = mPreferences.edit()
                .putBoolean(getKeyDeleted(key), image.isDeleted())
                .putBoolean(getKeyMagicMode(key), image.isMagicMode())
                .putBoolean(getKeyAutoCapture(key), image.isAutoCapture())
                .putInt(getKeyPosition(key), position)
                .putString(getKeyRotation(key), rotationToString(image.getRotations()));

        if (image.getImageMode() != null) {
            editor.putString(getKeyImageMode(key), image.getImageMode().toString());
        }

        if (image.getDetectedMode() != null) {
            editor.putString(getKeyDetectedMode(key), image.getDetectedMode().toString());
        }

        if (image.getTags() != null) {
            editor.putStringSet(getKeyTags(key), MagicTag.toStringSet(image.getTags()));
        }

        if (image.getPostItData() != null) {
            editor.putString(getKeyPostIt(key), image.getPostItData().toString());
        }

        editor.apply();
    }

    public void sort(List<MagicImage> rawImages) {
        Collections.sort(rawImages, mSortPositionComparator);
    }

    /**
     * After a move between startPosition and endPosition, only the indices between them change, so
     * only that range is rewritten, each with the image's current index. For example, moving from
     * 5 to 2 rewrites indices 2 through 5. The list must already be in its new order, and both
     * bounds must lie within it.
     */
    public void updatePosition(List<MagicImage> images, int startPosition, int endPosition) {
        int from = Math.min(startPosition, endPosition);
        int to = Math.max(startPosition, endPosition);

        SharedPreferences.Editor editor = mPreferences.edit();
        for (int i = from; i <= to; i++) {
            editor.putInt(getKeyPosition(createKey(images.get(i))), i);
        }
        editor.apply();
    }
}
