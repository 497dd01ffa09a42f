package image.codec;

import com.bumptech.glide.load.Key;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.MessageDigest;

import com.bumptech.glide.util.Preconditions;

/**
 * A class for encapsulating a single Option (a Key-Value pair) along with the logic to
 * uniquely represent the pair in memory and on disk.
 *
 * @param <T> The type of object the Option will generate keys for.
 */
public final class Option<T> {
    /**
     * Shared by memory() and disk() options, so their values add nothing to the cache key.
     */
    private static final CacheKeyUpdater<Object> NO_OP_UPDATER =
            new CacheKeyUpdater<Object>() {
                @Override
                public void update(
                        @NonNull byte[] keyBytes, @NonNull Object value, @NonNull MessageDigest messageDigest) {
                    // Do nothing.
                }
            };

    private final T value;
    private final CacheKeyUpdater<T> updater;
    /**
     * Filled lazily and volatile, so other threads see the array once it is set. A race only
     * encodes the same bytes twice.
     */
    private volatile byte[] keyBytes;
    private final String key;

    @NonNull
    public static <T> Option<T> of(@NonNull String key,
                                   @Nullable T value,
                                   @NonNull CacheKeyUpdater<T> updater) {
        return new Option<>(key, value, updater);
    }

    @NonNull
    public static <T> Option<T> memory(@NonNull String key, @NonNull T value) {
        // Memory options carry a default value but write nothing to the disk cache key.
        return new Option<>(key, value, Option.<T>emptyUpdater());
    }

    @NonNull
    public static <T> Option<T> disk(@NonNull String key) {
        // Disk options have no default, so Options.get returns null for them until a value is set.
        return new Option<>(key, null, Option.<T>emptyUpdater());
    }

    @NonNull
    @SuppressWarnings("unchecked")
    private static <T> CacheKeyUpdater<T> emptyUpdater() {
        // This cast only holds because NO_OP_UPDATER never uses its value argument.
        return (CacheKeyUpdater<T>) NO_OP_UPDATER;
    }

    private Option(@NonNull String key, @Nullable T value, @NonNull CacheKeyUpdater<T> updater) {
        // A null or empty key is rejected because the key alone decides identity.
        this.key = Preconditions.checkNotEmpty(key);
        this.value = value;
        this.updater = Preconditions.checkNotNull(updater);
    }

    @NonNull
    private byte[] getKeyBytes() {
        if (keyBytes == null) {
            keyBytes = key.getBytes(Key.CHARSET);
        }
        return keyBytes;
    }

    @Nullable
    public T getValue() {
        return value;
    }

    public void update(@NonNull T value, @NonNull MessageDigest messageDigest) {
        updater.update(getKeyBytes(), value, messageDigest);
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object o) {
        // Only the key is compared. Two options with the same key but different values or updaters
        // are the same entry in Options.
        if (o instanceof Option) {
            Option<?> other = (Option<?>) o;
            return key.equals(other.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "Option{"
                + "key='"
                + key
                + '\''
                + '}';
    }

    /**
     * An interface for writing any data that should be used to uniquely identify this {@link
     * Option} to the given {@link MessageDigest}.
     *
     * @param <T> The type of object contained in the implementing {@link Option}.
     */
    public interface CacheKeyUpdater<T> {
        /**
         * Writes any data that could uniquely identify this option to the given {@link MessageDigest}.
         *
         * @param keyBytes      The bytes identifying this {@link Option}'s key.
         * @param value         The value of this {@link Option}.
         * @param messageDigest The {@link MessageDigest} to add data identifying this {@link Option}
         *                      to.
         */
        void update(@NonNull byte[] keyBytes, @NonNull T value, @NonNull MessageDigest messageDigest);
    }
}
