package image.codec;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * 将数据编码到文件中的接口。
 *
 * @param <T> 被编码数据的类型。
 */
public interface Encoder<T> {
    /**
     * 将数据编码到提供的文件中。
     *
     */
    boolean encode(@NonNull T data, @NonNull File file, @NonNull Options options);
}
