/*
 * An Encoder of Glide resources that also reports which EncodeStrategy to use for a given set of
 * Options.
 */
package image.codec;

import com.bumptech.glide.load.EncodeStrategy;
import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

/**
 * 编码资源的 {@link Encoder} 的接口，它还公开了设置编码策略的每个编码器方法。
 *
 * @param <T> 此编码器的数据类型。
 */
public interface ResourceEncoderProvider<T> extends Encoder<Resource<T>> {
    @NonNull
    EncodeStrategy getEncodeStrategy(@NonNull Options options);
}
