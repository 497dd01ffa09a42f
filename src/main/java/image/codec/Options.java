package image.codec;

import com.bumptech.glide.load.Key;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.bumptech.glide.util.CachedHashCodeArrayMap;

import java.security.MessageDigest;

/**
 * A convenience class for passing multiple {@link Option}s.
 */
public final class Options implements Key {
    /**
     * Keys compare by Option key only. Setting a second Option with an equal key replaces the
     * earlier value.
     */
    private final ArrayMap<Option<?>, Object> values = new CachedHashCodeArrayMap<>();

    @SuppressWarnings("unchecked")
    private static <T> void updateKey(
            @NonNull Option<T> option, @NonNull Object value, @NonNull MessageDigest md) {
        option.update((T) value, md);
    }

    /**
     * Returns the value set for the given {@link Option}, or the {@link Option}'s default value if
     * no value has been set for it.
     *
     * @param option The {@link Option} to retrieve the current value for.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(@NonNull Option<T> option) {
        // An explicitly stored value wins over the option's default. The default is used only when
        // no entry exists.
        return values.containsKey(option) ? (T) values.get(option) : option.getValue();
    }

    public void putAll(@NonNull Options options) {
        // Entries from the other Options overwrite any entries here that have an equal key.
        values.putAll((SimpleArrayMap<Option<?>, Object>) options.values);
    }

    @NonNull
    public <T> Options set(@NonNull Option<T> option, @NonNull T value) {
        values.put(option, value);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            Options other = (Options) o;
            return values.equals(other.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{" + "values=" + values + '}';
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Walks the entries in the map's own index order, not in insertion order.
        for (int i = 0; i < values.size(); i++) {
            Option<?> key = values.keyAt(i);
            Object value = values.valueAt(i);
            // Each option writes its own key bytes and value through its updater.
            updateKey(key, value, messageDigest);
        }
    }
}
