package image.codec;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

/**
 * Decodes data of type T into a resource.
 *
 * @param <T> The type of the data that this decoder can decode resources from.
 * @param <Z> The type of resource that this decoder will decode data to.
 */
public interface ResourceDecoder<T, Z> {

    /**
     * Returns true if this decoder is capable of decoding the given source, false otherwise.
     *
     * @param source  The data to be decoded.
     * @param options Additional options that may affect how the data is decoded.
     */
    boolean handles(@NonNull T source, @NonNull Options options) throws IOException;

    /**
     * Decodes a resource of type Z from the given data of type T.
     *
     * @param source          The data to decode from.
     * @param requestedWidth  The requested width in pixels of the desired resource.
     * @param requestedHeight The requested height in pixels of the desired resource.
     * @param options         Additional options that may affect how the resource is decoded.
     */
    @Nullable
    Resource<Z> decode(@NonNull T source, int requestedWidth, int requestedHeight, @NonNull Options options)
            throws IOException;
}
