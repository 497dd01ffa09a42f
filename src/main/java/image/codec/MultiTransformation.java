package image.codec;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * 按顺序应用一组 {@link Transformation2} 的 {@link Transformation2}。
 *
 * @param <T> 被变换资源的类型
 */
public class MultiTransformation<T> implements Transformation2<T> {
    private final Collection<? extends Transformation2<T>> transformations;

    /**
     * Constructor for MultiTransformation.
     *
     * @param transformations A collection of transformations that will be applied in order to a
     *                        {@link Resource} containing a resource of type T.
     */
    @SafeVarargs
    public MultiTransformation(@NonNull Transformation2<T>... transformations) {
        // An empty list is rejected, so at least one transformation always runs on the input.
        if (transformations.length == 0) {
            throw new IllegalArgumentException(
                    "MultiTransformation must contain at least one Transformation");
        }
        // Arrays.asList keeps the varargs order, which is the order of application. Since list
        // equality is order-sensitive, equals and hashCode also depend on this order.
        this.transformations = Arrays.asList(transformations);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MultiTransformation) {
            MultiTransformation<?> other = (MultiTransformation<?>) o;
            return transformations.equals(other.transformations);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return transformations.hashCode();
    }

    @NonNull
    @Override
    public Resource<T> transform(
            @NonNull Context context, @NonNull Resource<T> resource, int outWidth, int outHeight) {
        Iterator<? extends Transformation2<T>> iterator = transformations.iterator();
        // Each step consumes the previous step's output. The caller's resource is never released
        // here.
        Resource<T> previous = resource;
        while (iterator.hasNext()) {
            Resource<T> transformed = iterator.next().transform(context, previous, outWidth, outHeight);
            // Release intermediate results that are neither the input nor the latest output.
            if (previous != null
                    && !previous.equals(resource)
                    && !previous.equals(transformed)) {
                previous.recycle();
            }

            previous = transformed;
        }

        return previous;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Each transformation writes to the digest in list order, so reordering them gives a
        // different cache key.
        for (Transformation2<T> transformation : transformations) {
            transformation.updateDiskCacheKey(messageDigest);
        }
    }
}
