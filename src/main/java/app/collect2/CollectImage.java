/*
 * Each instance wraps one media item and the ImageManager that owns it. Mode, title and screenshot
 * flag live in a map keyed by the typed Key2 constants, while rotations are kept per mode in a
 * separate EnumMap. A Builder works on a copy made when it is created and records which keys it
 * changed; commit passes that copy and the key set to updateImage. It returns the copy if the
 * manager accepts it, and the unchanged original otherwise. Equality and hashing use only the item
 * id, and bitmap and title lookups are delegated to the ImageManager.
 */
package app.collect2;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.evernote.android.bitmap.BitmapHelper;
import com.evernote.android.bitmap.cache.BitmapHelperProvider;
import com.evernote.android.collect.image.CollectImageMode;
import com.evernote.android.media.processor.MediaProcessorItem;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A media item with its note title, image mode, screenshot flag and per-mode rotations. Changes are
 * collected in a {@link Builder} and only take effect once the {@link ImageManager} accepts them.
 */
public class CollectImage implements BitmapHelperProvider<CollectCacheKey> {

    private final MediaProcessorItem item;
    private final ImageManager processor;

    /**
     * get casts values back to the key's type; this holds because put accepts only a value of that
     * type for a given key.
     */
    private final Map<Key2<?>, Object> values;
    private final Map<CollectImageMode, Integer> rotations;

    public static final Key2<CollectImageMode> IMAGE_MODE_KEY = new Key2<>(CollectImageMode.class, "IMAGE_MODE");
    public static final Key2<String> NOTE_TITLE_KEY = new Key2<>(String.class, "NOTE_TITLE");
    public static final Key2<Boolean> IS_SCREENSHOT_KEY = new Key2<>(boolean.class, "IS_SCREENSHOT");
    public static final Key2<Integer> IMAGE_ROTATION_KEY = new Key2<>(Integer.class, "IMAGE_ROTATION");

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public CollectImage(@NonNull MediaProcessorItem item,
                        @NonNull ImageManager processor,
                        @NonNull String title,
                        @NonNull CollectImageMode imageMode,
                        boolean isScreenshot,
                        @NonNull Map<CollectImageMode, Integer> rotations) {
        this.item = item;
        this.processor = processor;

        values = new HashMap<>();

        put(IMAGE_MODE_KEY, imageMode);
        put(NOTE_TITLE_KEY, title);
        put(IS_SCREENSHOT_KEY, isScreenshot);

        // EnumMap's copy constructor needs either an EnumMap or a non-empty map, so an empty plain
        // map here throws IllegalArgumentException. The loop then gives every mode an entry,
        // defaulting to 0.
        this.rotations = new EnumMap<>(rotations);
        for (CollectImageMode mode : CollectImageMode.values()) {
            if (!this.rotations.containsKey(mode)) {
                this.rotations.put(mode, 0);
            }
        }
    }

    private <T> T get(Key2<T> key) {
        //noinspection unchecked
        return (T) values.get(key);
    }

    private <T> void put(Key2<T> key, T value) {
        values.put(key, value);
    }

    /**
     * Passes the live rotations map, but the constructor copies it into a new EnumMap, so a
     * Builder's pending image can change rotations without touching this one.
     */
    CollectImage copy() {
        return new CollectImage(item, processor, getTitle(), getMode(), isScreenshot(), getRotations());
    }

    /**
     * Two images are equal when their items share an id, whatever their title, mode or rotations,
     * so a pending copy equals its original.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        final CollectImage that = (CollectImage) obj;
        return item.getId() == that.item.getId();
    }

    public CollectImage.Builder newBuilder() {
        return new Builder();
    }

    /**
     * The cache key is not used; the helper depends only on this image.
     */
    @Override
    public BitmapHelper getBitmapHelper(CollectCacheKey cacheKey) {
        return processor.getImageUri(this);
    }

    @Override
    public int hashCode() {
        return item.getId();
    }

    public String describe() {
        return processor.resolveNoteTitle(this);
    }

    public int getId() {
        return item.getId();
    }

    public CollectImageMode getMode() {
        return get(IMAGE_MODE_KEY);
    }

    /**
     * Looks up the rotation stored for the current mode, so changing the mode can change the
     * result even when no rotation was touched.
     */
    public int getRotation() {
        final Integer rotation = rotations.get(getMode());
        return rotation != null ? rotation : 0;
    }

    public Map<CollectImageMode, Integer> getRotations() {
        return rotations;
    }

    public MediaProcessorItem getItem() {
        return item;
    }

    public String getTitle() {
        return get(NOTE_TITLE_KEY);
    }

    /**
     * Unboxes the stored flag; the constructor stores it for every instance, so it is not null.
     */
    public boolean isScreenshot() {
        return get(IS_SCREENSHOT_KEY);
    }

    @Override
    public String toString() {
        return "CollectImage{" +
                "mId=" + item.getId() +
                ", title=" + getTitle() +
                ", mode=" + getMode() +
                ", isScreenshot=" + isScreenshot() +
                ", rotation=" + getRotation() +
                ", decision=" + item.getDecision() +
                '}';
    }

    /**
     * Has no equals override, so map lookups match key objects by identity; the private
     * constructor means instances come only from code inside CollectImage.
     */
    public static final class Key2<T> {
        private final Class<T> type;
        private final String name;

        private Key2(Class<T> clz, String name) {
            this.type = clz;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public final class Builder {
        private final CollectImage pending;
        private final Set<CollectImage.Key2<?>> changedKeys;

        private Builder() {
            this.pending = copy();
            this.changedKeys = new HashSet<>();
        }

        /**
         * Same as commit(true).
         */
        public CollectImage build() {
            return commit(true);
        }

        /**
         * With no recorded changes, the manager is not called and this image is returned; if
         * updateImage returns false, the pending copy is dropped. Each call submits the same
         * pending copy with every key changed so far.
         */
        CollectImage commit(boolean deep) {
            if (!changedKeys.isEmpty()) {
                if (processor.updateImage(pending, deep, changedKeys)) {
                    return pending;
                }
            }
            return CollectImage.this;
        }

        public CollectImage.Builder setMode(CollectImageMode newImageMode) {
            // Checks the item's own screenshot flag, not the value stored under IS_SCREENSHOT_KEY.
            if (item.isScreenshot()) {
                // ignore attempts to modify the imagemode for screenshots
                return this;
            }

            if (newImageMode != pending.getMode()) {
                pending.put(IMAGE_MODE_KEY, newImageMode);
                changedKeys.add(IMAGE_MODE_KEY);
            }
            return this;
        }

        public CollectImage.Builder setRotation(int rotation) {
            // Writes under the pending copy's current mode, so calling setMode first sends the new
            // rotation to the new mode's entry.
            if (pending.getRotation() != rotation) {
                pending.rotations.put(pending.getMode(), rotation);
                changedKeys.add(IMAGE_ROTATION_KEY);
            }
            return this;
        }

        public CollectImage.Builder setTitle(@NonNull String newTitle) {
            // A title equal to the current one records no change, so build with nothing else
            // changed returns the original image.
            if (!newTitle.equals(pending.getTitle())) {
                pending.put(NOTE_TITLE_KEY, newTitle);
                changedKeys.add(NOTE_TITLE_KEY);
            }
            return this;
        }
    }
}
