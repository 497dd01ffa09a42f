package image.codec;

import com.bumptech.glide.load.Key;
import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

/**
 * Extends Key2 so each transformation feeds the disk cache key. MultiTransformation relies on its
 * equals, hashCode and updateDiskCacheKey.
 */
public interface Transformation2<T> extends Key {
    /**
     * Returns a {@link Resource} containing the transformed resource data.
     *
     * @param context The context.
     * @param resource The {@link Resource} containing the resource to be transformed.
     * @param outWidth The ideal width of the transformed resource.
     * @param outHeight The ideal height of the transformed resource.
     */
    @NonNull
    Resource<T> transform(
            @NonNull Context context, @NonNull Resource<T> resource, int outWidth, int outHeight);
}
